/*
 * Holds the suspended state of SessionResolver.resolve. Its fields hold the entries, dependency
 * node, mutex, iterator, dependency map and current value that resolve needs across suspension
 * points. On resume it stores the result, sets the sign bit of label and re-enters resolve with
 * this frame, so resolve continues at the saved label.
 */
package app.session;

import I3.Mutex;
import h3.Continuation;
import coroutines.internal.ContinuationImpl;

import java.util.Iterator;
import java.util.Map;

public final class ResolveContinuation extends ContinuationImpl {
    public final SessionResolver owner;
    public Object result;
    public int label;
    public Map entries;
    public DependencyNode dependency;
    public Mutex mutex;
    public Iterator iterator;
    public Map dependencies;
    public Object value;

    public ResolveContinuation(SessionResolver sessionResolver, Continuation continuation) {
        super(continuation);
        this.owner = sessionResolver;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this frame as already in use, telling resolve to reuse it rather than
        // create a new one.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolve(this);
    }
}
