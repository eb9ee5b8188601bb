package jp.quasatro.android.tkmixiviewer.di;

import contract.ShortcutIntentFactory;

import q3.p_2;

import r3.k_2;

import service.ShortcutIntentFactoryImpl;

final class KoinModule$module$1$2 extends k_2 implements p_2 {
    public static final KoinModule$module$1$2 INSTANCE = new KoinModule$module$1$2();

    /**
     * Ignores both arguments; each call creates a new ShortcutIntentFactoryImpl.
     */
    public final ShortcutIntentFactory invoke(p4.a_2 scopeDsl, m4.a_2 parametersHolder) {
        return new ShortcutIntentFactoryImpl();
    }

    public KoinModule$module$1$2() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invoke((p4.a_2) obj, (m4.a_2) obj2);
    }
}
