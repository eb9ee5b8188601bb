/*
 * Holds the suspended state of ImageEngine.load. When resumed, it stores the result, sets the sign
 * bit of label and calls load again with this frame. load can then tell it is resuming rather than
 * starting, and continue from the saved label.
 */
package app.imageload;

import h3.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ImageEngine owner;

    public LoadContinuation(ImageEngine imageEngine, Continuation continuation) {
        super(continuation);
        this.owner = imageEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.load(null, this);
    }
}
