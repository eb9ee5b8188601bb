/*
 * Acts on an icon chosen in an icon-picker dialog by creating a shortcut for an existing list
 * item, which is passed on unchanged with the picked icon id.
 */
package app.viewer;

import jp.quasatro.util.IconAlertDialogUtil;

import tkmv.model.ListItem;

public final class IconItemSelectAction extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
   public final MainActivityBase activity;
   public final ListItem selectedData;

   public IconItemSelectAction(MainActivityBase activity, ListItem selectedData) {
      super(1);
      this.activity = activity;
      this.selectedData = selectedData;
   }

   @Override
   public final Object invoke(Object item) {
      // The argument must be an IconItem; any other type fails this cast.
      IconAlertDialogUtil.IconItem iconItem = (IconAlertDialogUtil.IconItem)item;
      MainActivityBase.Companion.getClass();
      ShortcutHelper.createShortcut(this.activity, this.selectedData, iconItem.getIconId());
      return kotlin.Unit.INSTANCE;
   }
}
