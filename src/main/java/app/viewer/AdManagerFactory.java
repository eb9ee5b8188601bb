/*
 * Koin definition lambda that builds a new AdBannerController each time it is invoked, for the
 * singleton that AdModule registers. Its arity of 2 matches the scope and parameters arguments,
 * which are checked for null and otherwise unused.
 */
package app.viewer;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

public final class AdManagerFactory extends Lambda implements Function2 {
    /**
     * Shared instance passed into AdModule's bean definition.
     */
    public static final AdManagerFactory factory = new AdManagerFactory(2);

    public AdManagerFactory(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object scope, Object parameters) {
        Scope scopeDsl = (Scope) scope;
        ParametersHolder it = (ParametersHolder) parameters;
        Intrinsics.checkNotNullParameter(scopeDsl, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        AdBannerController adBannerController = new AdBannerController();
        return adBannerController;
    }
}
