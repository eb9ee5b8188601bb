/*
 * Saves the resume state for HttpFetcher.get. The resumed value is stored in result, label gets
 * its sign bit, and get is re-entered with a null argument and this object.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link HttpFetcher#get}.
 */
public final class GetContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final HttpFetcher fetcher;

    public GetContinuation(HttpFetcher fetcher, Continuation continuation) {
        super(continuation);
        this.fetcher = fetcher;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return fetcher.get(null, this);
    }
}
