/*
 * Koin module body that registers AdController as a singleton in the root scope, backed by
 * AdManagerFactory. It builds a BeanDefinition and wraps it in a SingleInstanceFactory, so the
 * controller is created once and then reused. The factory is indexed under its primary type. If
 * the module was declared createdAtStart, the instance is also queued for eager creation.
 */
package app.viewer;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.registry.ScopeRegistry;
import kotlin.reflect.KClass;

public final class AdModule extends Lambda implements Function1 {

    public static final AdModule module = new AdModule(1);

    public AdModule(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object receiver) {
        Module moduleBuilder = (Module) receiver;
        Intrinsics.checkNotNullParameter(moduleBuilder, "$this$module");
        AdManagerFactory adManagerFactory = AdManagerFactory.factory;
        Kind definitionKind = Kind.Singleton;
        KClass orCreateKotlinClass = Reflection.getOrCreateKotlinClass(AdController.class);
        Qualifier qualifierHolder = ScopeRegistry.Companion.getRootScopeQualifier();
        // The null qualifier means lookups by type alone find this definition. The empty list
        // means it is bound to no secondary types.
        BeanDefinition singleInstanceDefinition = new BeanDefinition(qualifierHolder, orCreateKotlinClass, null, adManagerFactory, definitionKind, CollectionsKt.emptyList());
        SingleInstanceFactory singleInstanceFactory = new SingleInstanceFactory(singleInstanceDefinition);
        moduleBuilder.indexPrimaryType(singleInstanceFactory);
        // AdModules passes false for createdAtStart, so there this branch is skipped and creation
        // waits for the first lookup.
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(singleInstanceFactory);
        }
        return Unit.INSTANCE;
    }
}
