package app.viewer;

import jp.quasatro.util.IconAlertDialogUtil;

import tkmv.model.ListItem;

/**
 * Unlike IconItemClickAction, this reuses an existing list item instead of building one. Only the
 * chosen icon id is new.
 */
public final class IconItemSelectAction extends r3.k_2 implements q3.l_2 {
   public final MainActivityBase activity;
   public final ListItem selectedData;

   public IconItemSelectAction(MainActivityBase activity, ListItem selectedData) {
      super(1);
      this.activity = activity;
      this.selectedData = selectedData;
   }

   @Override
   public final Object invoke(Object item) {
      IconAlertDialogUtil.IconItem iconItem = (IconAlertDialogUtil.IconItem)item;
      f3.q_2.p(iconItem, "iconItem");
      MainActivityBase.Companion.getClass();
      ShortcutHelper.createShortcut(this.activity, this.selectedData, iconItem.getIconId());
      return e3.k_2.a;
   }
}
