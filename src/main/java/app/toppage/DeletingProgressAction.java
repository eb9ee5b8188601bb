/*
 * A Kotlin suspend lambda that shows the repository's progress dialog, with a deleting message, on
 * its primary activity. invoke builds a fresh copy through create and runs it at once with Unit.
 * create copies only the owner, since the lambda keeps no other state.
 */
package app.toppage;

import app.io.MessageRepository;
import app.viewer.MainActivityBase;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeletingProgressAction extends SuspendLambda implements Function2<Object, Continuation<? super Unit>, Object> {

    public final MessageRepository owner;

    public DeletingProgressAction(MessageRepository taskHolder, Continuation completion) {
        super(2, completion);
        this.owner = taskHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new DeletingProgressAction(this.owner, completion);
    }

    @Override
    public final Object invoke(Object obj, Continuation<? super Unit> obj2) {
        return ((DeletingProgressAction) create((CoroutineScope) obj, obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, before the dialog is shown.
        ResultKt.throwOnFailure(obj);
        MessageRepository taskHolder = this.owner;
        // primary must be a MainActivityBase, or the cast throws.
        return taskHolder.getProgressDialog().show((MainActivityBase) taskHolder.primary, "削除しています");
    }
}
