/*
 * Koin definition function that returns a new IntentFactory as the LazyHolder on each call,
 * ignoring the scope and parameters. KoinModule$module$1 registers its shared INSTANCE as a
 * singleton.
 */
package jp.quasatro.android.tkmixiviewer.di;

import contract.LazyHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;


import provider.IntentFactory;

final class KoinModule$module$1$1 extends Lambda implements Function2 {
    public static final KoinModule$module$1$1 INSTANCE = new KoinModule$module$1$1();

    public final LazyHolder invoke(Scope scopeDsl, ParametersHolder parametersHolder) {
        return new IntentFactory();
    }

    public KoinModule$module$1$1() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invoke((Scope) obj, (ParametersHolder) obj2);
    }
}
