/*
 * Keeps the suspended state of BaseRequest.deliverResult, including an ActionHandler slot in
 * stage. On resume the value goes into result, the sign bit of label is set, and deliverResult
 * runs again with a null argument and this object.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;
import functions.ActionHandler;

/**
 * Suspension state of {@link BaseRequest#deliverResult}.
 */
public final class OwnerContinuation extends ContinuationImpl {
    public ActionHandler stage;
    public Object result;
    public int label;
    public final BaseRequest owner;

    public OwnerContinuation(BaseRequest owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.deliverResult(null, this);
    }
}
