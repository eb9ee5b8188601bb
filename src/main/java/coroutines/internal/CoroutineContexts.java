/*
 * Holds a shared T3.j_2 built from three null arguments, and a settable static currentContext.
 */
package coroutines.internal;

import T3.j_2;

public abstract class CoroutineContexts {
    public static final j_2 defaultContext = new j_2(null, null, null);
    public static j_2 currentContext;
}
