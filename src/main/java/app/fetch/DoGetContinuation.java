/*
 * Keeps the state of a suspended MixiRequest.doGet call. invokeSuspend stores the resumed value in
 * result and calls doGet again, passing this object as its only argument.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link MixiRequest#doGet}.
 */
public final class DoGetContinuation extends ContinuationImpl {
    public String savedUrl;
    public Object result;
    public int label;
    public final MixiRequest request;

    public DoGetContinuation(MixiRequest request, Continuation continuation) {
        super(continuation);
        this.request = request;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // The result is always negative; for example, a label of 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return this.request.doGet(this);
    }

    public MixiRequest savedRequest;
}
