package app.viewer;

public final class NoOpAction extends r3.k_2 implements q3.a_2 {
   public static final NoOpAction INSTANCE = new NoOpAction(0);
   public static final NoOpAction ALTERNATE = new NoOpAction(1);

   /**
    * The kind is ignored, so both shared instances behave the same.
    */
   public NoOpAction(int kind) {
      super(0);
   }

   @Override
   public final Object invoke() {
      return e3.k_2.a;
   }
}
