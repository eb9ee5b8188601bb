/*
 * Collects icon list items for a dialog and builds it: each add call appends a label and its
 * callback at the same index of two parallel lists, and create2 turns the labels into an adapter
 * whose clicks go to a DialogClickListener holding this builder. Add items before create2, since
 * the adapter is built from labels at that moment.
 */
package app.ui.handlers;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

import jp.quasatro.util.IconAlertDialogUtil;

import app.keymap.IconLoader;
import app.viewer.DialogClickListener;
import kotlin.jvm.functions.Function0;
import tkmv.ui.DetailActivity;
import icon.IconType;

public final class ListDialogBuilder {
    public final AlertDialog.Builder builder;
    public final ArrayList labels;
    public final ArrayList listeners;

    public ListDialogBuilder(DetailActivity context) {
        builder = new AlertDialog.Builder(context);
        labels = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    public final void addItem(int iconResId, String title, Function0 listener) {
        labels.add(new IconAlertDialogUtil.IconItem(title, iconResId));
        listeners.add(listener);
    }

    public final void addItemWithIcon(IconType iconType, String title, Function0 listener) {
        ArrayList labelList = this.labels;
        Context context = builder.getContext();
        // The icon resource ID is resolved from the IconType with the builder's context.
        labelList.add(new IconAlertDialogUtil.IconItem(title, IconLoader.getIconResId(context, iconType)));
        listeners.add(listener);
    }

    public final AlertDialog create2() {
        IconAlertDialogUtil util = IconAlertDialogUtil.INSTANCE;
        AlertDialog.Builder builder = this.builder;
        Context context = builder.getContext();
        builder.setAdapter(util.createAdapter(context, labels), new DialogClickListener(9, this));
        AlertDialog dialog = builder.create();
        return dialog;
    }
}
