/*
 * Base for lambdas whose arity is fixed at 2 and whose text form depends on whether a completion
 * is set.
 */
package coroutines.internal;

import coroutines.internal.g_2;

import r3.h_2;
import r3.v_2;

public abstract class LambdaImpl extends g_2 implements h_2 {
    @Override
    public final int getArity() {
        return this.arity;
    }

    public final int arity = 2;

    @Override
    public final String toString() {
        String invoke;
        // Without a completion the text comes from v_2.a(this); otherwise the parent's toString()
        // is used.
        if (getCompletion() == null) {
            invoke = v_2.a(this);
        } else {
            invoke = super.toString();
        }
        return invoke;
    }

    public LambdaImpl(h3.e_2 continuation) {
        super(continuation);
    }
}
