/*
 * Holds state across suspensions of MixiApiClient.postAndClearOnForbidden, with a savedClient
 * slot. invokeSuspend stores the resumed value, sets the sign bit of label and re-enters that
 * method with only this continuation.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link MixiApiClient#postAndClearOnForbidden}.
 */
public final class PostAndClearContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MixiApiClient client;

    public PostAndClearContinuation(MixiApiClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.postAndClearOnForbidden(this);
    }

    public MixiApiClient savedClient;
}
