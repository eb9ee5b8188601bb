/*
 * Carries the suspended state of MixiRequest.doPost. Each resume records the incoming value in
 * result and re-enters doPost with this object as its only argument.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link MixiRequest#doPost}.
 */
public final class DoPostContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MixiRequest request;

    public DoPostContinuation(MixiRequest request, Continuation continuation) {
        super(continuation);
        this.request = request;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks label with the sign bit and leaves the lower bits as they were.
        this.label |= Integer.MIN_VALUE;
        return this.request.doPost(this);
    }

    public MixiRequest savedRequest;
}
