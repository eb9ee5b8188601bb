package jp.quasatro.android.tkmixiviewer;

import android.content.ComponentCallbacks;

import q3.a_2;

import r3.k_2;
import r3.u_2;

import contract.LazyHolder;

/**
 * Deferred lookup of LazyHolder; nothing is resolved until invoke runs.
 */
public final class AppBase$special$$inlined$inject$default$1 extends k_2 implements a_2 {
    final ComponentCallbacks callbacks;
    final a_2 parameters;
    final n4.a_2 qualifier;

    public AppBase$special$$inlined$inject$default$1(ComponentCallbacks componentCallbacks, n4.a_2 qualifier, a_2 function0) {
        super(0);
        this.callbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        ComponentCallbacks componentCallbacks = this.callbacks;
        // Qualifier and parameters are passed through unchanged; AppBase passes null for both.
        return F3.a_2.m(componentCallbacks).a(this.parameters, u_2.a(LazyHolder.class), this.qualifier);
    }
}
