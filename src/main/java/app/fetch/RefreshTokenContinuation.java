/*
 * Holds the state of a suspended MixiApiClient.refreshToken call, with a savedClient slot.
 * Resuming records the value in result, sets the sign bit of label and re-enters refreshToken with
 * only this continuation.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link MixiApiClient#refreshToken}.
 */
public final class RefreshTokenContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MixiApiClient client;

    public RefreshTokenContinuation(MixiApiClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.refreshToken(this);
    }

    public MixiApiClient savedClient;
}
