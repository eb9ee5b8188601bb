/*
 * Holds one Koin module, built at class initialization from KoinModule$module$1 without eager
 * creation; getModule() returns that same instance each time.
 */
package jp.quasatro.android.tkmixiviewer.di;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public final class KoinModule {
    public static final KoinModule INSTANCE = new KoinModule();
    private static final Module module = ModuleDSLKt.module(false, KoinModule$module$1.INSTANCE);

    private KoinModule() {
    }

    public static void getModule$annotations() {
    }

    public final Module getModule() {
        return module;
    }
}
