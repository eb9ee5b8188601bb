/*
 * A HashMap from URL to list item, which can be filled with the top page, the built menu and a
 * fixed set of news entries. Its lookup and remove overrides check argument types first and return
 * false, null or the default for keys that are not Strings or values that are not list items.
 */
package app.viewer;

import tkmv.model.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// Maps item URLs to their list items
public final class SelectedDataMap extends HashMap<String, ListItem> {
   /**
    * A second item with the same URL replaces the first.
    */
   public final void putSelectedData(ListItem item) {
      this.put(item.url, item);
   }

   /**
    * The order matters because of replacement: if a menu entry shares a URL with the top page, the
    * menu entry wins, and the news entries, added last, win over both.
    */
   public final void putDefaults() {
      this.putSelectedData(MenuRegistry.topPage);
      // buildMenu must return an ArrayList here, or the cast throws.
      Iterator iterator = ((ArrayList)MenuRegistry.buildMenu(false)).iterator();

      ListItem item;
      while(iterator.hasNext()) {
         item = (ListItem)iterator.next();
         // A null menu entry throws rather than being skipped.
         java.util.Objects.requireNonNull(item);
         this.put(item.url, item);
      }

      this.putSelectedData(MenuRegistry.newsList);
      this.putSelectedData(MenuRegistry.pickupNews);
      this.putSelectedData(MenuRegistry.entertainmentNews);
      this.putSelectedData(MenuRegistry.trendNews);
      this.putSelectedData(MenuRegistry.societyNews);
      this.putSelectedData(MenuRegistry.regionNews);
      this.putSelectedData(MenuRegistry.columnNews);
      this.putSelectedData(MenuRegistry.lifestyleNews);
      this.putSelectedData(MenuRegistry.gameAnimeNews);
      this.putSelectedData(MenuRegistry.itNews);
      this.putSelectedData(MenuRegistry.sportsNews);
      this.putSelectedData(MenuRegistry.overseasNews);
   }

   @Override
   public final boolean containsKey(Object key) {
      boolean contains;
      if (!(key instanceof String)) {
         contains = false;
      } else {
         // Example: containsKey(42) returns false without reaching the map.
         contains = super.containsKey((String)key);
      }

      return contains;
   }

   @Override
   public final boolean containsValue(Object value) {
      boolean contains;
      if (!(value instanceof ListItem)) {
         contains = false;
      } else {
         contains = super.containsValue((ListItem)value);
      }

      return contains;
   }

   /**
    * A non-String key, or a missing one, returns null.
    */
   @Override
   public final ListItem get(Object key) {
      Object value;
      if (!(key instanceof String)) {
         value = null;
      } else {
         value = super.get((String)key);
      }

      return (ListItem)value;
   }

   @Override
   public final ListItem getOrDefault(Object key, ListItem defaultValue) {
      // The default is returned for a non-String key, as well as for a String key that is absent.
      return !(key instanceof String) ? defaultValue : super.getOrDefault((String)key, defaultValue);
   }

   @Override
   public final ListItem remove(Object key) {
      Object value;
      if (!(key instanceof String)) {
         value = null;
      } else {
         value = super.remove((String)key);
      }

      return (ListItem)value;
   }

   /**
    * Removal happens only when the key is a String and the value is a list item; otherwise false
    * is returned and the map stays unchanged.
    */
   @Override
   public final boolean remove(Object key, Object value) {
      boolean removed;
      label22: {
         if (key instanceof String) {
            if (value instanceof ListItem) {
               break label22;
            }

            removed = false;
         } else {
            removed = false;
         }

         return removed;
      }

      removed = super.remove((String)key, (ListItem)value);
      return removed;
   }
}
