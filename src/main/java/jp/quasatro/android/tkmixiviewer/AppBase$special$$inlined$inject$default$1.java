/*
 * Deferred lookup that, when invoked, resolves a LazyHolder from the Koin scope of the stored
 * ComponentCallbacks, passing the stored qualifier and parameters unchanged. AppBase hands it to a
 * lazy delegate, so the lookup runs on first access rather than at construction.
 */
package jp.quasatro.android.tkmixiviewer;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.core.qualifier.Qualifier;

import contract.LazyHolder;

public final class AppBase$special$$inlined$inject$default$1 extends Lambda implements Function0 {
    final ComponentCallbacks callbacks;
    final Function0 parameters;
    final Qualifier qualifier;

    public AppBase$special$$inlined$inject$default$1(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 function0) {
        // Arity 0 because invoke() takes no arguments.
        super(0);
        this.callbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = function0;
    }

    @Override
    public final Object invoke() {
        ComponentCallbacks componentCallbacks = this.callbacks;
        // The scope is fetched again on every call; caching is left to the enclosing lazy.
        return AndroidKoinScopeExtKt.getKoinScope(componentCallbacks).get(Reflection.getOrCreateKotlinClass(LazyHolder.class), this.qualifier, this.parameters);
    }
}
