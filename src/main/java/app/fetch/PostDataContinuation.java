/*
 * Keeps the suspended state of MixiApiClient.postData and has a savedClient slot. Each resume
 * stores the value in result, sets the sign bit of label and calls postData with this object.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link MixiApiClient#postData}.
 */
public final class PostDataContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MixiApiClient client;

    public PostDataContinuation(MixiApiClient client, Continuation continuation) {
        super(continuation);
        this.client = client;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return client.postData(this);
    }

    public MixiApiClient savedClient;
}
