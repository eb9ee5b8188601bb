package app.ui.handlers;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.tracking.MixiUtils;
import tkmv.ui.DetailActivity;

/**
 * Suspend lambda that converts the activity's responseText into view HTML. Its result is the HTML
 * string.
 */
public final class LoadInitialPageCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super String>, Object> {
    public final DetailActivity activity;

    public LoadInitialPageCoroutine(DetailActivity detailActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = detailActivity;
    }

    /**
     * Creates a fresh instance for the given continuation and runs it at once. The scope argument
     * is not kept.
     */
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super String> continuation) {
        return ((LoadInitialPageCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return new LoadInitialPageCoroutine(this.activity, continuation);
    }

    /**
     * There is no suspension point, so this completes in one call and never returns
     * COROUTINE_SUSPENDED.
     */
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        MixiUtils.throwIfFailure(obj);
        DetailActivity detailActivity = this.activity;
        detailActivity.getLogger().dd("loadInitialPageFromResponseTextOrUrl: parse start");
        String convertToViewHtml = detailActivity.convertToViewHtml(detailActivity.responseText);
        detailActivity.getLogger().dd("loadInitialPageFromResponseTextOrUrl: parse done");
        return convertToViewHtml;
    }
}
