/*
 * Zero-argument function that does nothing and returns Unit; the kind passed to the constructor is
 * discarded, so both shared instances behave the same.
 */
package app.viewer;

public final class NoOpAction extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function0<Object> {
   public static final NoOpAction INSTANCE = new NoOpAction(0);
   public static final NoOpAction ALTERNATE = new NoOpAction(1);

   public NoOpAction(int kind) {
      super(0);
   }

   @Override
   public final Object invoke() {
      return kotlin.Unit.INSTANCE;
   }
}
