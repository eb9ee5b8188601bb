package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import app.keymap.IconLoader;
import icon.IconType;
import jp.quasatro.util.IconAlertDialogUtil;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * A list dialog with an icon per item: each item runs its action when chosen, after the optional
 * onItemSelected callback (index, IconItem).
 */
public final class AlertBuilder {
    public final Activity activity;
    public final AlertDialog.Builder builder;
    public final ArrayList<IconAlertDialogUtil.IconItem> items = new ArrayList<>();
    public final ArrayList<Function0> actions = new ArrayList<>();
    public Function2 onItemSelected;

    public AlertBuilder(Activity activity) {
        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);
    }

    public final void addItem(int iconResId, String title, Function0 action) {
        items.add(new IconAlertDialogUtil.IconItem(title, iconResId));
        actions.add(action);
    }

    public final void addItem(String title, int iconResId, Function0 action) {
        addItem(iconResId, title, action);
    }

    /** An item titled by a string resource, with the icon of the IconType. */
    public static void addItem(AlertBuilder builder, int titleResId, IconType iconType, Function0 action) {
        builder.addItem(IconLoader.getIconResId(builder.activity, iconType), builder.activity.getString(titleResId), action);
    }

    /** Kotlin default-argument form: mask bit 2 leaves out the icon, bit 4 the action. */
    public static void addItem$default(AlertBuilder builder, String title, int iconResId, Function0 action, int mask) {
        builder.addItem((mask & 2) != 0 ? 0 : iconResId, title, (mask & 4) != 0 ? null : action);
    }

    public static void addIconItem(AlertBuilder builder, String title, int iconResId, Function0 action, int mask) {
        addItem$default(builder, title, iconResId, action, mask);
    }

    /** An item with the icon of the IconType (the colour is the icon's own). */
    public final void addItem(String title, IconType iconType, int color, Function0 action) {
        addItem(IconLoader.getIconResId(activity, iconType), title, action);
    }

    public final void setNegativeButton(String label, Function0 action) {
        builder.setNegativeButton(label, (dialog, which) -> {
            if (action != null) {
                action.invoke();
            }
        });
    }

    public final void setNegativeButton(String label, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(label, listener);
    }

    public final AlertDialog create() {
        return build();
    }

    public final AlertDialog build() {
        builder.setAdapter(IconAlertDialogUtil.INSTANCE.createAdapter(activity, items), (dialog, which) -> {
            if (onItemSelected != null) {
                onItemSelected.invoke(which, items.get(which));
            }
            Function0 action = actions.get(which);
            if (action != null) {
                action.invoke();
            }
        });
        return builder.create();
    }

    public final void show() {
        build().show();
    }
}
