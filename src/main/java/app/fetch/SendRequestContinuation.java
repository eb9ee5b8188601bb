/*
 * Stores the resume state of MixiApiClient.sendRequest. invokeSuspend saves the value in result,
 * sets the sign bit of label and calls sendRequest again with two null arguments and this object.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link MixiApiClient#sendRequest}.
 */
public final class SendRequestContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MixiApiClient client;

    public SendRequestContinuation(MixiApiClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.sendRequest(null, null, this);
    }
}
