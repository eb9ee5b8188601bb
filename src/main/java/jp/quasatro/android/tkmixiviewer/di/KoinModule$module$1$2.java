/*
 * Koin definition function that builds a new ShortcutIntentFactoryImpl to satisfy
 * ShortcutIntentFactory; the scope and parameters are not read. Its shared INSTANCE is the second
 * definition registered by KoinModule$module$1.
 */
package jp.quasatro.android.tkmixiviewer.di;

import contract.ShortcutIntentFactory;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;


import service.ShortcutIntentFactoryImpl;

final class KoinModule$module$1$2 extends Lambda implements Function2 {
    public static final KoinModule$module$1$2 INSTANCE = new KoinModule$module$1$2();

    public final ShortcutIntentFactory invoke(Scope scopeDsl, ParametersHolder parametersHolder) {
        return new ShortcutIntentFactoryImpl();
    }

    public KoinModule$module$1$2() {
        // Arity 2 matches the scope and parameters that Koin passes.
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // An argument of the wrong type fails here with ClassCastException.
        return invoke((Scope) obj, (ParametersHolder) obj2);
    }
}
