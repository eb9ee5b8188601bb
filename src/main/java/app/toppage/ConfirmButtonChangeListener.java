package app.toppage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import app.compose.DialogClickListener;
import jp.quasatro.util.IconAlertDialogUtil;

import java.util.ArrayList;

/**
 * Asks for confirmation before the button's function is changed to the picked item.
 */
public final class ConfirmButtonChangeListener implements DialogInterface.OnClickListener {
    public final ArrayList items;
    public final Activity activity;
    public final ToolbarButtonBinder owner;
    public final ToolbarActionHandler listener;
    public final String preferenceKey;

    public ConfirmButtonChangeListener(ArrayList items, Activity activity, ToolbarButtonBinder owner, ToolbarActionHandler listener, String preferenceKey) {
        this.items = items;
        this.activity = activity;
        this.owner = owner;
        this.listener = listener;
        this.preferenceKey = preferenceKey;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        ArrayList items = this.items;
        Activity activity = this.activity;
        ToolbarButtonBinder owner = this.owner;
        ToolbarActionHandler listener = this.listener;
        String preferenceKey = this.preferenceKey;
        // The last item is "cancel"
        if (which < items.size() - 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("ボタンの変更確認");
            StringBuilder sb = new StringBuilder();
            sb.append("ツールバーのこのボタンの機能を\n「");
            // which indexes the same list the dialog was built from, so the quoted text matches
            // the tapped row.
            sb.append(((IconAlertDialogUtil.IconItem) items.get(which)).getText());
            sb.append("」\nに変更します。よろしいですか？");
            builder.setMessage(sb.toString());
            // The index is passed on unchanged. DialogClickListener receives a list position, not
            // an action.
            builder.setPositiveButton("はい", new DialogClickListener(which, owner, listener, preferenceKey));
            // A null listener lets No just close the dialog, with nothing changed.
            builder.setNegativeButton("いいえ", null);
            builder.show();
        }
    }
}
