/*
 * Coroutine body that deletes numbered temporary files photoN.jpg for N from 0 through lastIndex,
 * turning each name into a path with AppSetupUtils.getFilePath and logging each deletion. create
 * builds a fresh instance with the same activity and bound. invoke runs it and returns Unit.
 * Missing files are skipped, and a negative lastIndex deletes nothing.
 */
package app.compose;

import java.io.File;

import app.base.BaseActivity;
import app.keymap.AppSetupUtils;

import jp.quasatro.util.MyLog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;


public final class TempImageCleaner extends SuspendLambda implements Function2<Object, Object, Object> {

	public TempImageCleaner(BaseActivity activity, int lastIndex, Continuation con) {
		super(2, con);
		this.activity = activity;
		this.lastIndex = lastIndex;
	}

	@Override
	public final Continuation create(Object obj, Continuation con) {
		return new TempImageCleaner(this.activity, this.lastIndex, con);
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		TempImageCleaner con = (TempImageCleaner) create((CoroutineScope) obj, (Continuation) obj2);
		Unit localUnit = Unit.INSTANCE;
		// The body never suspends, so it runs to the end inside this call.
		con.invokeSuspend(localUnit);
		return localUnit;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(obj);
		MyLog.dd("start");
		int lastIndex = this.lastIndex;
		// deletes photo0.jpg .. photo{lastIndex}.jpg
		if (lastIndex >= 0) {
			int fileIndex = 0;
			while (true) {
				String string = "photo" + fileIndex + ".jpg";
				String path = AppSetupUtils.INSTANCE.getFilePath(this.activity, string);
				File inputStream = new File(path);
				// Only files that exist are deleted and logged. delete's return value is not
				// checked, so the log line follows whenever the file was present.
				if (inputStream.exists()) {
					inputStream.delete();
					MyLog.d(" delete image file[" + string + "]");
				}
				// The equality test after the body makes the range inclusive: lastIndex 2 removes
				// photo0.jpg, photo1.jpg and photo2.jpg.
				if (fileIndex == lastIndex) {
					break;
				}
				fileIndex++;
			}
		}
		MyLog.dd("done");
		return Unit.INSTANCE;
	}

	public final BaseActivity activity;
	/**
	 * Inclusive upper bound of the file numbers; a value below 0 means no files.
	 */
	public final int lastIndex;

}
