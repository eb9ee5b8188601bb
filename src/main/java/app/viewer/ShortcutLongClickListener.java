/*
 * Long-press handler for an action sheet entry: it always dismisses the sheet first. For CATEGORY
 * items only, it then shows a dialog titled with the item, whose single entry leads through
 * ShortcutDialogClickListener type 2 to the shortcut-creation confirmation.
 */
package app.viewer;

import app.actionsheet.ActionSheetHolder;
import android.app.AlertDialog;
import android.view.View;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

public final class ShortcutLongClickListener implements View.OnLongClickListener {

    public final ActionSheetHolder qaItem;
    public final MainActivityBase owner;
    public final ListItem child;

    public ShortcutLongClickListener(ActionSheetHolder actionSheet, MainActivityBase mainActivity, ListItem listItem) {
        this.qaItem = actionSheet;
        this.owner = mainActivity;
        this.child = listItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        ActionSheetHolder actionSheet = this.qaItem;
        MainActivityBase owner = this.owner;
        ListItem listItem = this.child;
        actionSheet.dismiss();
        if (listItem.type == ElementKind.CATEGORY) {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner);
            final String[] items = {"ショートカット作成"};
            builder.setTitle(listItem.title);
            builder.setItems(items, new ShortcutDialogClickListener(owner, listItem, 2));
            builder.create().show();
        }
        // Returns true even for non-category items, so every long press counts as handled.
        return true;
    }
}
