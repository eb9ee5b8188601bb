/*
 * Module body that registers three singleton bindings in the root scope: LazyHolder made by
 * IntentFactory, ShortcutIntentFactory by ShortcutIntentFactoryImpl, and ViewerService by
 * ViewerServiceImpl. Each binding wraps a BeanDefinition with no qualifier and no secondary types
 * in a SingleInstanceFactory and indexes it under its primary type. It is queued for eager
 * creation only when the module asks for that. KoinModule builds its module with createdAtStart
 * false, so in that use nothing is queued.
 */
package jp.quasatro.android.tkmixiviewer.di;

import contract.ViewerService;

import contract.ShortcutIntentFactory;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.registry.ScopeRegistry;

import contract.LazyHolder;

final class KoinModule$module$1 extends Lambda implements Function1 {
    public static final KoinModule$module$1 INSTANCE = new KoinModule$module$1();

    /**
     * Registers singleton definitions for LazyHolder, ShortcutIntentFactory and ViewerService, all
     * under the root scope qualifier.
     */
    public final void invoke(Module moduleBuilder) {
        Kind kind = Kind.Singleton;
        // BeanDefinition arguments in order are the scope qualifier, the primary type, no
        // qualifier, the definition function, the kind and an empty list of secondary types.
        SingleInstanceFactory singleInstanceFactory = new SingleInstanceFactory(new BeanDefinition(ScopeRegistry.Companion.getRootScopeQualifier(), Reflection.getOrCreateKotlinClass(LazyHolder.class), null, KoinModule$module$1$1.INSTANCE, kind, CollectionsKt.emptyList()));
        // Indexing under the primary type is what lets a later request for LazyHolder find this
        // factory.
        moduleBuilder.indexPrimaryType(singleInstanceFactory);
        // Read once; when true, every factory is also created at start.
        boolean createdAtStart = moduleBuilder.get_createdAtStart();
        if (createdAtStart) {
            moduleBuilder.prepareForCreationAtStart(singleInstanceFactory);
        }
        // Reusing the variable loses nothing, because the module already holds the previous
        // factory.
        singleInstanceFactory = new SingleInstanceFactory(new BeanDefinition(ScopeRegistry.Companion.getRootScopeQualifier(), Reflection.getOrCreateKotlinClass(ShortcutIntentFactory.class), null, KoinModule$module$1$2.INSTANCE, kind, CollectionsKt.emptyList()));
        moduleBuilder.indexPrimaryType(singleInstanceFactory);
        if (createdAtStart) {
            moduleBuilder.prepareForCreationAtStart(singleInstanceFactory);
        }
        // Kind.Singleton with SingleInstanceFactory means one ViewerServiceImpl is kept once it is
        // first requested.
        singleInstanceFactory = new SingleInstanceFactory(new BeanDefinition(ScopeRegistry.Companion.getRootScopeQualifier(), Reflection.getOrCreateKotlinClass(ViewerService.class), null, KoinModule$module$1$3.INSTANCE, kind, CollectionsKt.emptyList()));
        moduleBuilder.indexPrimaryType(singleInstanceFactory);
        if (createdAtStart) {
            moduleBuilder.prepareForCreationAtStart(singleInstanceFactory);
        }
    }

    public KoinModule$module$1() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // The Function1 entry runs the registrations and returns Unit, as the module DSL expects.
        invoke((Module) obj);
        return Unit.INSTANCE;
    }
}
