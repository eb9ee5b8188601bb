package jp.quasatro.android.tkmixiviewer.di;

import contract.ViewerService;

import service.ViewerServiceImpl;

import q3.p_2;

import r3.k_2;

final class KoinModule$module$1$3 extends k_2 implements p_2 {
    public static final KoinModule$module$1$3 INSTANCE = new KoinModule$module$1$3();

    /**
     * Ignores both arguments; each call creates a new ViewerServiceImpl.
     */
    public final ViewerService invoke(p4.a_2 scopeDsl, m4.a_2 parametersHolder) {
        return new ViewerServiceImpl();
    }

    public KoinModule$module$1$3() {
        super(2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return invoke((p4.a_2) obj, (m4.a_2) obj2);
    }
}
