/*
 * Holds the state a suspended HttpFetcher.delete call needs when it resumes, and invokeSuspend
 * re-enters delete with this object.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import continuations.Continuation;

/**
 * Suspension state of {@link HttpFetcher#delete}.
 */
public final class DeleteContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final HttpFetcher fetcher;

    public DeleteContinuation(HttpFetcher fetcher, Continuation continuation) {
        super(continuation);
        this.fetcher = fetcher;
    }

    public Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the lower bits, so a label of 1 becomes Integer.MIN_VALUE +
        // 1.
        this.label |= Integer.MIN_VALUE;
        return fetcher.delete(null, null, this);
    }
}
