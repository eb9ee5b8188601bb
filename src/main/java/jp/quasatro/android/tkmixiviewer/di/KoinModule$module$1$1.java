package jp.quasatro.android.tkmixiviewer.di;

import contract.LazyHolder;

import q3.p_2;

import r3.k_2;

import provider.IntentFactory;

final class KoinModule$module$1$1 extends k_2 implements p_2 {
    public static final KoinModule$module$1$1 INSTANCE = new KoinModule$module$1$1();

    /**
     * Ignores both arguments and creates a new IntentFactory on each call.
     */
    public final LazyHolder invoke(p4.a_2 scopeDsl, m4.a_2 parametersHolder) {
        return new IntentFactory();
    }

    public KoinModule$module$1$1() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invoke((p4.a_2) obj, (m4.a_2) obj2);
    }
}
