package app.ui.handlers;

/**
 * Shared callback that accepts a Boolean and does nothing. A non-Boolean argument throws
 * ClassCastException.
 */
public final class NoopBooleanCallback extends r3.k_2 implements q3.l_2 {
    public static final NoopBooleanCallback instance = new NoopBooleanCallback(1);

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).booleanValue();
        return e3.k_2.a;
    }

    public NoopBooleanCallback(int arity) {
        super(arity);
    }
}
