/*
 * Base for continuations that keep a context fixed at construction and build a cached intercepted
 * form of themselves. The one-argument constructor takes the context from the completion, or null
 * when there is no completion. intercepted() fills the cache on its first call.
 * releaseIntercepted() later waits on and drains the wrapper, then replaces the cache with b_2.a.
 */
package coroutines.internal;

import A3.v_2;

import f3.q_2;

import h3.j_2;

import coroutines.internal.a_2;
import coroutines.internal.b_2;

public abstract class ContinuationImpl extends a_2 {
    private transient h3.e_2 intercepted;

    private final j_2 _context;

    public ContinuationImpl(h3.e_2 completion) {
        this(completion,  completion != null ? completion.getContext() : null);
    }

    public ContinuationImpl(h3.e_2 completion, j_2 _context) {
        super(completion);
        this._context = _context;
    }

    @Override
    public j_2 getContext() {
        j_2 coroutineContext = this._context;
        q_2.m(coroutineContext);
        return coroutineContext;
    }

    public final h3.e_2 intercepted() {
        h3.e_2 interceptedContinuation = this.intercepted;
        // Only the first call looks up the context; later calls return the cached value, which is
        // b_2.a once releaseIntercepted() has run.
        if (interceptedContinuation == null) {
            j_2 context = getContext();
            h3.g_2 continuationInterceptor = (h3.g_2) context.c(h3.f_2.a);
            // When the context holds an element under h3.f_2.a, this is wrapped in F3.h_2;
            // otherwise the continuation stands for itself.
            if (continuationInterceptor != null) {
                interceptedContinuation = new F3.h_2((v_2) continuationInterceptor, this);
            } else {
                interceptedContinuation = this;
            }
            this.intercepted = interceptedContinuation;
        }
        return interceptedContinuation;
    }

    @Override
    public void releaseIntercepted() {
        h3.e_2 intercepted = this.intercepted;
        // There is nothing to drain when intercepted() was never called or returned this itself,
        // but the field is still set to b_2.a below.
        if (intercepted != null && intercepted != this) {
            j_2 context = getContext();
            h3.h_2 element = context.c(h3.f_2.a);
            q_2.m(element);
            F3.h_2 dispatchedContinuation = (F3.h_2) intercepted;
            // wait until the reusable continuation is no longer claimed
            while (F3.h_2.h.get(dispatchedContinuation) == F3.a_2.d) {
            }
            // State is read again after the loop, and p() is called only when that state is an
            // A3.h_2.
            Object state = F3.h_2.h.get(dispatchedContinuation);
            A3.h_2 cancellableContinuation = state instanceof A3.h_2 ? (A3.h_2) state : null;
            if (cancellableContinuation != null)  {
                cancellableContinuation.p();
            }
        }
        // Set on every path, so intercepted() does not build a new wrapper afterwards.
        this.intercepted = b_2.a;
    }
}
