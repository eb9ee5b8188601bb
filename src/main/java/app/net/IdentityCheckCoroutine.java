/*
 * Coroutine body taking two arguments that reports whether a given N_2 is the same instance it was
 * built with. invoke creates a fresh copy through create, which keeps expectedState and stores the
 * first argument as currentState, then runs invokeSuspend on that copy.
 */
package app.net;

import X1.m0_2;

public final class IdentityCheckCoroutine extends j3.i_2 implements q3.p_2 {

    public Object currentState;

    public final N_2 expectedState;

    public IdentityCheckCoroutine(N_2 expectedState, h3.e_2 completion) {
        super(2, completion);
        this.expectedState = expectedState;
    }

    @Override
    public final h3.e_2 create(Object obj, h3.e_2 completion) {
        IdentityCheckCoroutine coroutine = new IdentityCheckCoroutine(this.expectedState, completion);
        coroutine.currentState = obj;
        return coroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Building a new instance per call keeps one call's currentState from leaking into another
        // call.
        return ((IdentityCheckCoroutine) create((N_2) obj, (h3.e_2) obj2)).invokeSuspend(e3.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        i3.a_2 coroutineSingletons = i3.a_2.COROUTINE_SUSPENDED;
        m0_2.H(obj);
        N_2 state = (N_2) this.currentState;
        N_2 expected = this.expectedState;
        // True only for the expected state itself, and only when it is neither a c_2 nor a j_2.
        return Boolean.valueOf(!(expected instanceof c_2) && !(expected instanceof j_2) && state == expected);
    }
}
