/*
 * Holds the Koin module that supplies the single AdController instance.
 */
package app.viewer;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleDSLKt;

public abstract class AdModules {

    public static final Module adModule = ModuleDSLKt.module(false, AdModule.module);
}
