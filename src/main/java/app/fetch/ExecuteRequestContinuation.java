/*
 * Keeps the resume state for HttpFetcher.executeRequest. On resume the value goes into result,
 * label gets its sign bit set, and executeRequest is called with null arguments and this object.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link HttpFetcher#executeRequest}.
 */
public final class ExecuteRequestContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final HttpFetcher fetcher;

    public ExecuteRequestContinuation(HttpFetcher fetcher, Continuation continuation) {
        super(continuation);
        this.fetcher = fetcher;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return fetcher.executeRequest(null, null, this);
    }
}
