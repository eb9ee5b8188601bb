/*
 * Stores the suspended state of MixiApiClient.execute, with savedClient as a slot for the client.
 * invokeSuspend saves the resumed value, sets the sign bit of label and calls execute again with
 * this object.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link MixiApiClient#execute}.
 */
public final class ExecuteContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MixiApiClient client;

    public ExecuteContinuation(MixiApiClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.execute(this);
    }

    public MixiApiClient savedClient;
}
