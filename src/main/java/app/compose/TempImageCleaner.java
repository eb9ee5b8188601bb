package app.compose;

import java.io.File;

import app.base.BaseActivity;
import app.handlers.CleanupState;
import app.storage.FileUtils;

import jp.quasatro.util.MyLog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import tkmv.compose.PhotoUploadActivity;

/**
 * Coroutine body that deletes numbered temporary photo files from internal storage. It never
 * suspends.
 */
public final class TempImageCleaner extends SuspendLambda implements Function2 {

	public TempImageCleaner(CleanupState cleanupState, Continuation con) {
		super(2, con);
		this.request = cleanupState;
	}

	@Override
	public final Continuation create(Object obj, Continuation con) {
		return new TempImageCleaner(this.request, con);
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		// The body's result is dropped and Unit is always returned.
		TempImageCleaner con = (TempImageCleaner) create((CoroutineScope) obj, (Continuation) obj2);
		Unit localUnit = Unit.INSTANCE;
		con.invokeSuspend(localUnit);
		return localUnit;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure(obj);
		MyLog.dd("start");
		CleanupState cleanupState = this.request;
		int lastIndex = cleanupState.lastIndex;
		// deletes photo0.jpg .. photo{lastIndex}.jpg
		if (lastIndex >= 0) {
			int fileIndex = 0;
			while (true) {
				String string = A3.t0_2.h("photo", fileIndex, ".jpg");
				int code = PhotoUploadActivity.DEFAULT_CODE;
				String path = FileUtils.getInternalFilePath((BaseActivity) cleanupState.activity, string);
				File inputStream = new File(path);
				// Missing files are skipped silently, so running the cleanup twice is harmless.
				if (inputStream.exists()) {
					inputStream.delete();
					MyLog.d(" delete image file[" + string + "]");
				}
				// Checking before incrementing makes lastIndex inclusive, and the loop stops
				// without overflow even at Integer.MAX_VALUE.
				if (fileIndex == lastIndex) {
					break;
				}
				fileIndex++;
			}
		}
		MyLog.dd("done");
		return Unit.INSTANCE;
	}

	public final CleanupState request;
}
