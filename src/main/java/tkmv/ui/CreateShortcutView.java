/*
 * Shows a one-shot chooser dialog of shortcut targets when the activity starts. onCreate builds a
 * list of ShortcutItem entries, three fixed ones followed by ones taken from the top menu. It
 * hands that same list both to a ChoiceAdapter for display and to a DialogClickListener2 together
 * with a ShortcutViewHolder, so a clicked row position indexes the same entry that was shown.
 * Cancelling the dialog goes to a DialogCancelListener.
 */
package tkmv.ui;

import tkmv.R;

import app.handlers.ChoiceAdapter;
import app.listeners.DialogCancelListener;
import app.ui.handlers.ShortcutItem;
import app.ui.handlers.ShortcutViewHolder;
import app.viewer.DialogClickListener2;
import app.viewer.MenuRegistry;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.ViewMode;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import java.util.ArrayList;

public final class CreateShortcutView extends Activity {

    public static final int INITIAL_INDEX = 0;
    public ShortcutItem selectedItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShortcutViewHolder activityStarter = new ShortcutViewHolder(this);
        DialogCancelListener cancelListener = new DialogCancelListener(2, this);

        // Menu order is kept: the shortcuts taken from it follow the three fixed entries in the
        // order the menu lists them.
        ArrayList<ListItem> topMenu = MenuRegistry.buildMenu(false);

        ArrayList<Object> shortcuts = new ArrayList<Object>();
        shortcuts.add(new ShortcutItem("つぶやく", MenuRegistry.newVoice));                                 // add voice
        shortcuts.add(new ShortcutItem("日記作成", MenuRegistry.newDiaryPost));                              // add post diary
        shortcuts.add(new ShortcutItem("トップページ", new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "TkMixiViewer", "https://mixi.jp/", R.drawable.category, ViewMode.ViewWithMainView)));   // back to start page

        // Only two kinds of top-menu entries become shortcuts: the news group, which is replaced
        // by a fixed group link, and the category links.
        for (ListItem item: topMenu) {
            switch (item.type) {
                case GROUP:
                    // Compared by identity, so only the registry's own news group object matches
                    // and any other group adds nothing. For example, a menu of [news group,
                    // category A, an item of another kind] yields five shortcuts: the three fixed
                    // ones, news, then A.
                    if (item == MenuRegistry.newsGroup) {
                        shortcuts.add(new ShortcutItem("ニュース", new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "ニュース", "tkmv://mixi.jp/group", R.drawable.group, ViewMode.ViewWithMainView)));
                    }
                    break;

                case CATEGORY:
                    shortcuts.add(new ShortcutItem(item.title, item));
                    break;

                default:
                    break;
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("作成したいショートカットを選択してください");
        // The raw cast lets the Object list pass as the adapter's list type. Both arguments share
        // one list instance, which keeps row positions and the click lookup aligned.
        dialogBuilder.setAdapter(new ChoiceAdapter(this, (ArrayList) shortcuts), new DialogClickListener2(activityStarter, shortcuts));
        dialogBuilder.setOnCancelListener(cancelListener);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}
