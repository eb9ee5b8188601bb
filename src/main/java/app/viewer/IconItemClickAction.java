/*
 * Acts on an icon chosen in an icon-picker dialog by creating a home-screen shortcut for a page
 * given only as a title and URL. A new list item is built from the title, the URL and the icon,
 * then passed to the shortcut helper on the main activity.
 */
package app.viewer;

import app.activity.MixiUrl;

import jp.quasatro.util.IconAlertDialogUtil;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

public final class IconItemClickAction extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
   public final String title;
   public final MixiUrl itemData;
   public final MainActivityBase activity;

   public IconItemClickAction(String title, MixiUrl itemData, MainActivityBase activity) {
      super(1);
      this.title = title;
      this.itemData = itemData;
      this.activity = activity;
   }

   @Override
   public final Object invoke(Object item) {
      IconAlertDialogUtil.IconItem iconItem = (IconAlertDialogUtil.IconItem)item;
      // The chosen icon id goes into the list item and is passed again as a separate argument to
      // createShortcut.
      ListItem listItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, this.title, this.itemData.url, iconItem.getIconId());
      // This call only touches the companion object and has no effect on the result.
      MainActivityBase.Companion.getClass();
      ShortcutHelper.createShortcut(this.activity, listItem, iconItem.getIconId());
      return kotlin.Unit.INSTANCE;
   }
}
