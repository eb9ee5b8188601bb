/*
 * Handles a tap in a category list dialog: it closes the dialog, takes the ListItem at the tapped
 * position and passes it to the activity held by an ActionDispatcher. Kinds 0 and 1 hand the item
 * to a MainActivityBase; any other kind treats the target as a DetailActivity, which downloads the
 * page in-app, opens it in an external browser, or launches a view intent built by ViewIntents.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;

import app.activity.MixiUrl;
import app.viewer.ActionDispatcher;
import app.viewer.MainActivityBase;
import tkmv.model.ListItem;
import tkmv.model.ViewMode;
import tkmv.parser.UrlController;
import tkmv.ui.CreateShortcutView;
import tkmv.ui.DetailActivity;
import tkmv.ui.GestureActivity;

public final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertDialog dialog;
    public final ArrayList categories;
    public final ActionDispatcher selectedListener;

    public CategoryItemClickListener(AlertDialog dialog, ArrayList categories, ActionDispatcher selectedListener) {
        this.dialog = dialog;
        this.categories = categories;
        this.selectedListener = selectedListener;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ArrayList categoryList = this.categories;
        ActionDispatcher listener = this.selectedListener;
        MyLog.dd("selected[" + position + "]");
        // Dismissed before the bounds check, so a position past the list's end still closes the
        // dialog and does nothing more.
        dialog.dismiss();
        if (position < categoryList.size()) {
            Object o = categoryList.get(position);
            ListItem item = (ListItem) o;
            ActionDispatcher dispatcher = listener;
            int kind = dispatcher.kind;
            GestureActivity target = dispatcher.target;
            // The kind must match the target's type: 0 and 1 cast it to MainActivityBase, any
            // other kind to DetailActivity, and a mismatch throws ClassCastException.
            switch (kind) {
                case 0:
                    MainActivityBase._access$mixiContentsSelected((MainActivityBase) target, item);
                    break;
                case 1:
                    MainActivityBase._access$mixiContentsSelected((MainActivityBase) target, item);
                    break;
                default:
                    {
                        DetailActivity activity = (DetailActivity) target;
                        activity.getLogger().dd("[" + item.url + "]");
                        if (item.viewType == ViewMode.ViewWithDetailViewParsed) {
                            activity.downloadOtherPage(item.url);
                            break;
                        }
                        // Checked after the detail-view case, so a ViewWithDetailViewParsed item
                        // is downloaded in-app even if its URL would match here.
                        if (UrlController.INSTANCE.isMixiAppUrl(new MixiUrl(item.url))) {
                            activity.sendToExternalBrowser(item.url);
                            break;
                        }
                        int initialIndex = CreateShortcutView.INITIAL_INDEX;
                        String packageName = activity.getApplicationContext().getPackageName();
                        Intent intent = ViewIntents.createViewIntent(packageName, item);
                        activity.homeLauncher.launch(intent, null);
                        break;
                    }
            }
        }
    }
}
