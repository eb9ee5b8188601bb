/*
 * Handler taking a message and an optional cause: for p_2 messages the cause is applied to the
 * object in their b field, and other messages are ignored.
 */
package app.net;

import A3.i0_2;

import java.util.concurrent.CancellationException;

public final class ScopeCancelHandler extends r3.k_2 implements q3.p_2 {

    /**
     * Shared instance, built with arity 2.
     */
    public static final ScopeCancelHandler INSTANCE = new ScopeCancelHandler(2);

    public ScopeCancelHandler(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        q_2 message = (q_2) obj;
        Throwable th = (Throwable) obj2;
        if (message instanceof p_2) {
            p_2 update = (p_2) message;
            if (th == null) {
                // A null cause becomes a CancellationException, so a throwable is always supplied.
                th = new CancellationException("DataStore scope was cancelled before updateData could complete");
            }
            i0_2 ack = (A3.o_2) update.b;
            A3.q_2 completed = new A3.q_2(th, false);
            Object state;
            // Repeats the state transition for as long as it asks to be retried.
            do {
                state = ack.R(ack.B(), completed);
            } while (state != A3.A_2.d && state != A3.A_2.e && state == A3.A_2.f);
        }
        return e3.k_2.a;
    }
}
