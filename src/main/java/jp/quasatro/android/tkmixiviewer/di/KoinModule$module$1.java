package jp.quasatro.android.tkmixiviewer.di;

import contract.ViewerService;

import contract.ShortcutIntentFactory;

import h4.c_2;

import koin.instance.SingleInstanceFactory;

import l4.a_2;

import q3.l_2;

import r3.k_2;
import r3.u_2;

import contract.LazyHolder;

final class KoinModule$module$1 extends k_2 implements l_2 {
    public static final KoinModule$module$1 INSTANCE = new KoinModule$module$1();

    /**
     * Registers singleton definitions for LazyHolder, ShortcutIntentFactory and ViewerService, all
     * with qualifier o4.a_2.c.
     */
    public final void invoke(a_2 moduleBuilder) {
        c_2 kind = c_2.Singleton;
        SingleInstanceFactory singleInstanceFactory = new SingleInstanceFactory(new h4.b_2(o4.a_2.c, u_2.a(LazyHolder.class), KoinModule$module$1$1.INSTANCE));
        moduleBuilder.a(singleInstanceFactory);
        // Read once; when true, every factory is also added to moduleBuilder.c after registration.
        boolean createdAtStart = moduleBuilder.a;
        if (createdAtStart) {
            moduleBuilder.c.add(singleInstanceFactory);
        }
        singleInstanceFactory = new SingleInstanceFactory(new h4.b_2(o4.a_2.c, u_2.a(ShortcutIntentFactory.class), KoinModule$module$1$2.INSTANCE));
        moduleBuilder.a(singleInstanceFactory);
        if (createdAtStart) {
            moduleBuilder.c.add(singleInstanceFactory);
        }
        singleInstanceFactory = new SingleInstanceFactory(new h4.b_2(o4.a_2.c, u_2.a(ViewerService.class), KoinModule$module$1$3.INSTANCE));
        moduleBuilder.a(singleInstanceFactory);
        if (createdAtStart) {
            moduleBuilder.c.add(singleInstanceFactory);
        }
    }

    public KoinModule$module$1() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        invoke((a_2) obj);
        // The typed form returns nothing, so the Object form returns e3.k_2.a.
        return e3.k_2.a;
    }
}
