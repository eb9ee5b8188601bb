/*
 * Builds and shows an action sheet of profile-related items for a list entry that was
 * long-pressed. It records the pressed position on the activity, then adds five icon items, each
 * wired to a listener that holds the sheet and this helper, so the listener can dismiss the sheet
 * and reach the activity through it.
 */
package app.viewer;

import android.view.View;

import app.detail.ProfileActionListener;
import icon.IconType;
import app.actionsheet.ActionSheetHolder;
import app.tracking.MixiUtils;

import tkmv.model.ListItem;

public final class ContextMenuHelper {
   public final MainActivityBase activity;

   /**
    * The kind is accepted but not stored, so it has no effect on the menu.
    */
   public ContextMenuHelper(MainActivityBase activity, int kind) {
      super();
      // The kind only changes the parameter name reported by the null check
      if (kind == 1 || kind == 3) {
      } else {
      }
      this.activity = activity;
   }

   /**
    * With a null view nothing happens at all, not even recording the position.
    */
   public final void showContextMenu(View view, ListItem selectedData, int position) {
      if (view != null) {
         // The position is stored on the activity before any item is chosen.
         this.activity.setMLastSelectedContextMenuInfoPosition(position);
         ActionSheetHolder sheet = MixiUtils.wrapWithThemedContext(view);
         IconType userIcon = IconType.USER;
         // Only this first item gets the selected list item, through a kind-7 listener; the
         // remaining four use ProfileActionListener with indexes 0 to 3 and never see the item.
         ClickActionListener profileListener = new ClickActionListener(sheet, this, selectedData, 7);
         MixiUtils.addItemWithIcon(sheet, this.activity, "プロフィールの確認", userIcon, -15028010, profileListener);
         ProfileActionListener editListener = new ProfileActionListener(sheet, this, 0);
         MixiUtils.addItemWithIcon(sheet, this.activity, "プロフィールの編集", userIcon, -15028010, editListener);
         IconType pictureIcon = IconType.PICTURE;
         ProfileActionListener pictureListener = new ProfileActionListener(sheet, this, 1);
         MixiUtils.addItemWithIcon(sheet, this.activity, "プロフィール写真の確認・変更", pictureIcon, -15028010, pictureListener);
         IconType settingsIcon = IconType.COG;
         ProfileActionListener settingsListener = new ProfileActionListener(sheet, this, 2);
         MixiUtils.addItemWithIcon(sheet, this.activity, "mixiの設定変更", settingsIcon, -15028010, settingsListener);
         IconType hideIcon = IconType.TRASH;
         ProfileActionListener hideListener = new ProfileActionListener(sheet, this, 3);
         // The hide item is the only one given a different colour from the other four.
         MixiUtils.addItemWithIcon(sheet, this.activity, "非表示", hideIcon, -48060, hideListener);
         // The mode is set before build, so build sees it.
         sheet.mode = 5;
         sheet.build();
         // show comes after build, so every item is already in the sheet when it appears.
         sheet.show();
      }

   }
}
