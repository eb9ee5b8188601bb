package jp.quasatro.android.tkmixiviewer.di;

import F3.a_2;

public final class KoinModule {
    public static final KoinModule INSTANCE = new KoinModule();
    /**
     * Built once at class initialization; every getModule call returns this same module.
     */
    private static final l4.a_2 module = a_2.o(KoinModule$module$1.INSTANCE);

    private KoinModule() {
    }

    public static void getModule$annotations() {
    }

    public final l4.a_2 getModule() {
        return module;
    }
}
