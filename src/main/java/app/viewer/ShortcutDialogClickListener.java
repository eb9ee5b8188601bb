/*
 * Dialog list click handler for a menu ListItem, with behaviour chosen by action type. Type 0
 * opens an icon picker for the item, and type 1 opens the URL of the clicked child. Any other
 * type, such as the 2 used by ShortcutLongClickListener, asks for shortcut-creation confirmation
 * when the first entry is picked.
 */
package app.viewer;

import android.content.DialogInterface;
import app.activity.MixiUrl;
import app.ui.handlers.ViewIntents;
import tkmv.model.ListItem;
import tkmv.model.UrlText;
import java.util.ArrayList;

public final class ShortcutDialogClickListener implements DialogInterface.OnClickListener {

    public final int actionType;
    public final ListItem data;
    public final MainActivityBase owner;

    public ShortcutDialogClickListener(MainActivityBase mainActivityBase, ListItem listItem, int actionType) {
        this.actionType = actionType;
        this.owner = mainActivityBase;
        this.data = listItem;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionType = this.actionType;
        ListItem data = this.data;
        MainActivityBase owner = this.owner;
        switch (actionType) {
            case 0:
                ViewIntents.showIconPicker(owner, new IconItemSelectAction(owner, data), NoOpAction.ALTERNATE);
                return;
            case 1:
                ArrayList arrayList = data.children;
                // which indexes children directly, so the dialog's entries must follow the
                // children's order. A null children list throws here.
                java.util.Objects.requireNonNull(arrayList);
                Object obj = arrayList.get(which);
                UrlText itemData = (UrlText) obj;
                owner.openUrl(new MixiUrl(itemData.url));
                return;
            default:
                // Only entry 0 acts, matching the single-entry array that
                // ShortcutLongClickListener shows.
                if (which != 0) {
                    return;
                }
                owner.showCreateShortcutConfirmDialog(data);
                return;
        }
    }

    /**
     * The two-argument form fixes action type 1, the child-URL case.
     */
    public ShortcutDialogClickListener(MainActivityBase mainActivityBase, ListItem listItem) {
        this.actionType = 1;
        this.data = listItem;
        this.owner = mainActivityBase;
    }
}
