/*
 * Loads the startup components listed in the app's manifest meta-data and runs each one once,
 * dependencies first. getInstance hands out one shared object. discoverComponents collects the
 * classes whose meta-data value matches a string resource and passes each to initializeComponent,
 * which first builds every class in the list returned by a() and then calls b(appContext). Results
 * are cached in initializedComponents, so a class reached both directly and as a dependency runs
 * only once, and a shared in-progress set catches cycles.
 */
package app.init;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.datastore.preferences.protobuf.r0_2;

import i3.f_2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.init.b_2;

public final class StartupInitializer {
  /**
   * Volatile so that the unsynchronized first check in getInstance sees a fully built object.
   */
  public static volatile StartupInitializer instance;

  public final Context appContext;
  public final HashSet<Class<? extends b_2>> discoveredComponents;
  public final HashMap<Class<? extends b_2>, Object> initializedComponents;

  public static final Object LOCK = new Object();

  public static StartupInitializer getInstance(Context context) {
    if (instance == null) {
      synchronized (LOCK) {
        // The second check inside the lock stops two racing threads from each building an
        // instance.
        if (instance == null) {
          instance = new StartupInitializer(context);
        }
      }
    }

    return instance;
  }

  public StartupInitializer(Context context) {
    // Keeps the application context rather than the caller's, so the shared object holds no
    // short-lived context.
    this.appContext             = context.getApplicationContext();
    this.discoveredComponents   = new HashSet<>();
    this.initializedComponents  = new HashMap<>();
  }

  public final void discoverComponents(Bundle applicationMetadata) {
    // meta-data value that marks initializer entries
    String value = appContext.getString(2131623968);

    // A null bundle discovers nothing, although the resource lookup above still runs first.
    if (applicationMetadata == null) {
      return;
    }

    try {
      HashSet<Class<? extends b_2>> initializing = new HashSet<>();
      for (String key : applicationMetadata.keySet()) {
        // Only entries whose value matches the marker are loaded, so Class.forName throws only for
        // a matching key that names a missing class.
        if (!(value.equals(applicationMetadata.getString(key, null)))) {
          continue;
        }

        Class<?> component = Class.forName(key);
        if (b_2.class.isAssignableFrom(component)) {
          discoveredComponents.add((Class<? extends b_2>) component);
        }
      }

      for (Class<? extends b_2> component : discoveredComponents) {
        // One in-progress set is shared across this loop, and classes already built as
        // dependencies are returned from the cache.
        initializeComponent(component, initializing);
      }
    } catch (ClassNotFoundException e) {
      throw new r0_2(e);
    }
  }

  public final Object initializeComponent(
          Class<? extends b_2> componentClass,
          HashSet<Class<? extends b_2>> inProgress
  )
  {
    boolean tracing = f_2.V();

    try {
      if (tracing) {
        Trace.beginSection(componentClass.getSimpleName());
      }

      // A class met again while still on the current path is a cycle, for example when A lists B
      // and B lists A.
      if (inProgress.contains(componentClass)) {
        throw new IllegalStateException("Cannot initialize " + componentClass.getName() + ". Cycle detected.");
      }

      if (!initializedComponents.containsKey(componentClass)) {
        inProgress.add(componentClass);

        // A cycle found while building a dependency is thrown inside this try, so it reaches the
        // caller wrapped in r0_2 like any other failure.
        try {
          b_2 component = componentClass.getDeclaredConstructor().newInstance();

          List<Class<? extends b_2>> dependencies = component.a();
          if (!dependencies.isEmpty()) {
            for (Class<? extends b_2> dependency : dependencies) {
              if (!initializedComponents.containsKey(dependency)) {
                initializeComponent(dependency, inProgress);
              }
            }
          }

          Object instance = component.b(appContext);

          // The class leaves the path only after b returns, and is then cached so later calls get
          // the same object.
          inProgress.remove(componentClass);
          initializedComponents.put(componentClass, instance);

          return instance;
        } catch (Throwable throwable) {
          throw new r0_2(throwable);
        }
      } else {
        return initializedComponents.get(componentClass);
      }
    } finally {
      Trace.endSection();
    }
  }
}
