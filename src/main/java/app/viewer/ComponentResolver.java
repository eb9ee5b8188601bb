/*
 * Looks up one component from the Koin container of the given ComponentCallbacks when invoked,
 * with the index chosen at construction deciding which class is requested. The index is kept for
 * the object's lifetime, so each instance always resolves the same class. It is a zero-argument
 * Kotlin function, so it can be passed wherever a lazy producer is expected.
 */
package app.viewer;

import android.content.ComponentCallbacks;

import contract.LazyHolder;
import contract.ShortcutIntentFactory;
import contract.ViewerService;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.android.ext.android.ComponentCallbackExtKt;

/**
 * Each instance resolves one class, fixed by its index, and resolves it again on every invoke
 * call.
 */
public final class ComponentResolver extends Lambda implements Function0 {
   public final int index;
   public final ComponentCallbacks callbacks;

   /**
    * The 0 passed to super is the function's arity, matching Function0.
    */
   public ComponentResolver(ComponentCallbacks callbacks, int index) {
      super(0);
      this.index = index;
      this.callbacks = callbacks;
   }

   @Override
   public final Object invoke() {
      Object component;
      // Indexes 0, 5 and 9 give LazyHolder; 1, 4, 6, 7 and 10 give ViewerService. Indexes 3 and
      // 8 give ShortcutIntentFactory, and 2 or any other value gives AdController.
      switch(this.index) {
      case 0:
         // Every branch makes the same call: it fetches from the Koin instance tied to the
         // callbacks, keyed only by the Kotlin class, with no qualifier and no parameters, so any
         // binding of that class answers.
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(LazyHolder.class), null, null);
         break;
      case 1:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(ViewerService.class), null, null);
         break;
      case 2:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(AdController.class), null, null);
         break;
      case 3:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(ShortcutIntentFactory.class), null, null);
         break;
      case 4:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(ViewerService.class), null, null);
         break;
      case 5:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(LazyHolder.class), null, null);
         break;
      case 6:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(ViewerService.class), null, null);
         break;
      case 7:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(ViewerService.class), null, null);
         break;
      case 8:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(ShortcutIntentFactory.class), null, null);
         break;
      case 9:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(LazyHolder.class), null, null);
         break;
      case 10:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(ViewerService.class), null, null);
         break;
      // Negative indexes and any index above 10 end up here as well.
      default:
         component = ComponentCallbackExtKt.getKoin(this.callbacks).get(Reflection.getOrCreateKotlinClass(AdController.class), null, null);
      }

      // The result is untyped, so callers must cast it to the class their index resolves.
      return component;
   }
}
