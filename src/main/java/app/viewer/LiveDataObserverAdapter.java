package app.viewer;

public final class LiveDataObserverAdapter implements androidx.lifecycle.G_2 {
   public final q3.l_2 function;

   public LiveDataObserverAdapter(ObservedValueHandler function) {
      super();
      this.function = function;
   }

   @Override
   public final void a(Object value) {
      this.function.invoke(value);
   }

   /**
    * Equality and hash code follow the wrapped function. Two adapters around the same handler
    * therefore compare equal.
    */
   @Override
   public final boolean equals(Object other) {
      boolean isEqual;
      if (other instanceof androidx.lifecycle.G_2 && other instanceof LiveDataObserverAdapter) {
         isEqual = f3.q_2.f(this.function, ((LiveDataObserverAdapter)other).function);
      } else {
         isEqual = false;
      }

      return isEqual;
   }

   @Override
   public final int hashCode() {
      return this.function.hashCode();
   }
}
