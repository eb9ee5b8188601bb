/*
 * A suspend lambda that passes a progress message and code to a fetch session's callback. create
 * copies owner, message and code into a fresh task for the new continuation, and invoke builds one
 * and runs it at once. invokeSuspend takes the session lock, checks that the session is not
 * finished and has a callback, then logs and forwards the message.
 */
package app.fetch;

import app.tracking.MixiUtils;
import app.viewer.ProgressMessageSink;

import scopes.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import basics.Unit;
import continuations.Continuation;
import suspension.CoroutineSingletons;
import jp.quasatro.util.MyLog;
import functions.SuspendFunction2;

public final class NotifyTask extends SuspendLambda implements SuspendFunction2 {
    public final int code;
    public final FetchSession owner;
    public final String message;

    public NotifyTask(FetchSession owner, String message, int code, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.message = message;
        this.code = code;
    }

    public Continuation create(Object value, Continuation continuation) {
        String message = this.message;
        int code = this.code;
        return new NotifyTask(owner, message, code, continuation);
    }

    public Object invoke(Object p1, Object p2) {
        NotifyTask temp = (NotifyTask) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        // The value returned by invokeSuspend is discarded; invoke always returns Unit.
        temp.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        MixiUtils.throwIfFailure(obj);

        FetchSession FetchSession = this.owner;
        Object lock = FetchSession.lock;
        String text = this.message;
        int code = this.code;

        // The check and the callback run under the session lock, so code that changes the session
        // under that same lock can't interleave between them.
        synchronized(lock) {
            if(!(FetchSession.finished) && FetchSession.callback != null)  {
                MyLog.dd("[" + text + "][" + code + "]");
                ((ProgressMessageSink)(FetchSession.callback)).setProgressMessage(code, text);
            }
        }

        return Unit.INSTANCE;
    }
}
