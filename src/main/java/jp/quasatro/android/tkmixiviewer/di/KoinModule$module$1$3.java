/*
 * Koin definition function that creates a ViewerServiceImpl for the ViewerService type, without
 * reading the scope or parameters. KoinModule$module$1 registers this INSTANCE last, as a
 * singleton in the root scope.
 */
package jp.quasatro.android.tkmixiviewer.di;

import contract.ViewerService;

import service.ViewerServiceImpl;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;


final class KoinModule$module$1$3 extends Lambda implements Function2 {
    public static final KoinModule$module$1$3 INSTANCE = new KoinModule$module$1$3();

    public final ViewerService invoke(Scope scopeDsl, ParametersHolder parametersHolder) {
        return new ViewerServiceImpl();
    }

    public KoinModule$module$1$3() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Bridges the generic Function2 call to the typed invoke by casting both arguments.
        return invoke((Scope) obj, (ParametersHolder) obj2);
    }
}
