/*
 * ContinuationImpl subclass that records its arity from the constructor and reports it through
 * getArity(), taking its context from the completion.
 */
package coroutines.internal;

import r3.h_2;
import r3.v_2;

public abstract class SuspendLambda extends ContinuationImpl implements h_2 {
    private final int arity;

    @Override
    public int getArity() {
        return this.arity;
    }

    public SuspendLambda(int arity, h3.e_2 completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public String toString() {
        String invoke;
        // v_2.a(this) supplies the text only when there is no completion; otherwise the inherited
        // text is used.
        if (getCompletion() == null) {
            invoke = v_2.a(this);
        } else {
            invoke = super.toString();
        }
        return invoke;
    }
}
