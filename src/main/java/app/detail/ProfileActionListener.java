/*
 * Handles taps in the profile action sheet. The mode chosen at construction selects one action,
 * and each closes the sheet first. It then opens the profile edit page, the profile image category
 * or the account settings page, or, for any other mode, the menu-hide confirmation.
 */
package app.detail;

import android.view.View;

import app.actionsheet.ActionSheetHolder;
import app.viewer.ContextMenuHelper;
import app.viewer.MenuRegistry;

import tkmv.model.ListItem;

public final class ProfileActionListener implements View.OnClickListener {
    public final int mode;
    public final ActionSheetHolder qa;
    public final ContextMenuHelper owner;

    public ProfileActionListener(ActionSheetHolder actionSheetHolder, ContextMenuHelper contextMenuHelper, int i) {
        this.mode = i;
        this.qa = actionSheetHolder;
        this.owner = contextMenuHelper;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        ContextMenuHelper owner = this.owner;
        ActionSheetHolder qa = this.qa;
        switch (mode) {
            case 0:
                qa.dismiss();
                // Opens the page in the detail view under the given title.
                owner.activity.openDetailView("https://mixi.jp/edit_profile.pl", "プロフィールの編集");
                return;
            case 1:
                {
                    qa.dismiss();
                    // Reads the shared static profile image entry at tap time and opens it by its
                    // own url.
                    ListItem listItem = MenuRegistry.profileImage;
                    String url = listItem.url;
                    owner.activity.openUrlAsCategory(listItem, url);
                    return;
                }
            case 2:
                qa.dismiss();
                owner.activity.openDetailView("https://mixi.jp/edit_account.pl", "mixiの設定変更");
                return;
            // Every mode above 2 ends here.
            default:
                qa.dismiss();
                owner.activity.showMenuHideConfirmDialog();
                return;
        }
    }
}
