/*
 * Holds the state of a suspended MixiApiClient.getData call, including slots for a saved client
 * and URL. Resuming records the value, sets the sign bit of label and calls getData with only this
 * continuation.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link MixiApiClient#getData}.
 */
public final class GetDataContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MixiApiClient client;

    public GetDataContinuation(MixiApiClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.getData(this);
    }

    public MixiApiClient savedClient;
    public String savedUrl;
}
