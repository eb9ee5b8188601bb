/*
 * Returns the Random kept in an IndexedThreadLocal made with index 1, casting the stored Object
 * back to Random on each call.
 */
package app.random;

import app.concurrent.IndexedThreadLocal;

import f3.q_2;

import java.util.Random;

public final class RandomHolder extends AdContainer {
   public final IndexedThreadLocal perThreadRandom = new IndexedThreadLocal(1);

   public RandomHolder() {
   }

   @Override
   public final Random getRandom() {
      Object random = this.perThreadRandom.get();
      q_2.o(random, "get(...)");
      return (Random)random;
   }
}
