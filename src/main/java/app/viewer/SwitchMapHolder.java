/*
 * Builds a table with one int per AdNetwork constant, holding 1 at index 0 for AdGeneration and 0
 * everywhere else.
 */
package app.viewer;

import app.ads.AdNetwork;

public abstract class SwitchMapHolder {
   public static final int[] $SwitchMap$app$ads$AdNetwork;

   static {
      int[] ordinals = new int[AdNetwork.values().length];
      try {
         AdNetwork adNetwork = AdNetwork.AdGeneration;
         ordinals[0] = 1;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$app$ads$AdNetwork = ordinals;
   }
}
