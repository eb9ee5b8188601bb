package app.ui.handlers;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import jp.quasatro.util.IOUtil;

import app.tracking.MixiUtils;
import tkmv.ui.DetailActivity;

/**
 * Suspend lambda that writes the activity's responseText to fileName in the app files directory.
 * The log marks it as kept for rotation.
 */
public final class SaveResponseCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final DetailActivity activity;
    public final String fileName;

    public SaveResponseCoroutine(DetailActivity detailActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = detailActivity;
        this.fileName = str;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((SaveResponseCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Copies both activity and fileName, so every run writes the same file.
        return new SaveResponseCoroutine(this.activity, this.fileName, continuation);
    }

    /**
     * There is no suspension point. The write finishes within this call and the lambda returns
     * Unit.
     */
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        MixiUtils.throwIfFailure(obj);
        IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory(this.activity, this.fileName, this.activity.responseText);
        this.activity.getLogger().dd("response file saved for rotation");
        return Unit.INSTANCE;
    }
}
