/*
 * One-argument function that takes a Boolean, does nothing with it and returns Unit. The shared
 * instance serves callers that ignore a result.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
public final class NoopBooleanCallback extends Lambda implements Function1 {
    public static final NoopBooleanCallback instance = new NoopBooleanCallback(1);

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).booleanValue();
        return Unit.INSTANCE;
    }

    public NoopBooleanCallback(int arity) {
        super(arity);
    }
}
