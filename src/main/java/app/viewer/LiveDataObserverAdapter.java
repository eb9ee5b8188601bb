/*
 * Wraps a Kotlin one-argument function as a LiveData Observer, passing every changed value
 * straight to it. Equality and hashCode both come from the wrapped function, so two adapters
 * around equal functions count as the same observer.
 */
package app.viewer;

import androidx.lifecycle.Observer;

import java.util.Objects;

import kotlin.jvm.functions.Function1;

public final class LiveDataObserverAdapter implements Observer<Object> {
   public final Function1<Object, Object> function;

   public LiveDataObserverAdapter(Function1<Object, Object> function) {
      super();
      this.function = function;
   }

   @Override
   public final void onChanged(Object value) {
      this.function.invoke(value);
   }

   @Override
   public final boolean equals(Object other) {
      boolean isEqual;
      // Only another adapter can be equal, and only when the two wrapped functions are equal.
      if (other instanceof Observer && other instanceof LiveDataObserverAdapter) {
         isEqual = Objects.equals(this.function, ((LiveDataObserverAdapter)other).function);
      } else {
         isEqual = false;
      }

      return isEqual;
   }

   @Override
   public final int hashCode() {
      // Matches equals: adapters with equal functions produce equal hash codes.
      return this.function.hashCode();
   }
}
