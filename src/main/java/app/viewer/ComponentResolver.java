package app.viewer;

import android.content.ComponentCallbacks;

import app.di.LazyHolder;
import app.di.ModuleComponent;
import app.di.SharedComponent;

/**
 * The index selects which component type is looked up through the callbacks. Several indexes
 * request the same type.
 */
public final class ComponentResolver extends r3.k_2 implements q3.a_2 {
   public final int index;
   public final ComponentCallbacks callbacks;

   public ComponentResolver(ComponentCallbacks callbacks, int index) {
      super(0);
      this.index = index;
      this.callbacks = callbacks;
   }

   @Override
   public final Object invoke() {
      Object component;
      // Indexes 0, 5 and 9 give LazyHolder; 1, 4, 6, 7 and 10 give ModuleComponent. Indexes 3 and
      // 8 give SharedComponent, and 2 or any other value gives AdController.
      switch(this.index) {
      case 0:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(LazyHolder.class), null);
         break;
      case 1:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(ModuleComponent.class), null);
         break;
      case 2:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(AdController.class), null);
         break;
      case 3:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(SharedComponent.class), null);
         break;
      case 4:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(ModuleComponent.class), null);
         break;
      case 5:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(LazyHolder.class), null);
         break;
      case 6:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(ModuleComponent.class), null);
         break;
      case 7:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(ModuleComponent.class), null);
         break;
      case 8:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(SharedComponent.class), null);
         break;
      case 9:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(LazyHolder.class), null);
         break;
      case 10:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(ModuleComponent.class), null);
         break;
      default:
         component = F3.a_2.m(this.callbacks).a(null, r3.u_2.a(AdController.class), null);
      }

      return component;
   }
}
