/*
 * Holds the resume state for StartupLoader.loadToppage as a Kotlin continuation. Resuming stores
 * the result, sets the top label bit and calls loadToppage on the owner with this object.
 */
package app.toppage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {

    public int labelBits;

    public long cachedLength;

    public Object input;

    public StartupLoader cachedOwner;
    public final StartupLoader owner;

    public SuspendContinuation(StartupLoader startupLoader, Continuation completion) {
        super(completion);
        this.owner = startupLoader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        // flags a resumed call for the suspend function's state machine
        this.labelBits |= 0x80000000;
        return this.owner.loadToppage(this);
    }
}
