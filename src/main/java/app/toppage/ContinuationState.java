/*
 * Holds the resume state for TaskHolder.deleteMessages as a Kotlin continuation: on resume it
 * stores the result, sets the top label bit and calls that function again with this object,
 * passing null for its other argument.
 */
package app.toppage;

import app.io.TaskHolder;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationState extends ContinuationImpl {

    public int labelBits;

    public long cachedLength;

    public Object input;

    public Object cachedValue;

    public final TaskHolder owner;

    public ContinuationState(TaskHolder taskHolder, Continuation completion) {
        super(completion);
        this.owner = taskHolder;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        // flags a resumed call for the suspend function's state machine
        this.labelBits |= 0x80000000;
        return TaskHolder.deleteMessages(this.owner, null, this);
    }
}
