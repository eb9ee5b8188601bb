package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import android.app.Activity;
import android.content.Intent;

import app.dialog.AlertBuilder;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

public abstract class ViewIntents {
    /**
     * Builds the view intent for a list item. The action is packageName plus a per-kind suffix,
     * and LOCATION and TITLE are added as extras.
     */
    public static Intent createViewIntent(String packageName, ListItem listItem) {
        Intrinsics.checkNotNullParameter(listItem, "data");
        ElementKind elementKind = ElementKind.CREATE;
        String str = ".VIEW";
        if (listItem.type == elementKind) {
            // For CREATE items, menu ordinal 7 opens the diary composer and 52 the voice composer.
            // Every other ordinal falls back to ".VIEW".
            int ordinal = listItem.menuId.ordinal();
            if (ordinal != 7) {
                if (ordinal == 52) {
                    str = ".ui.VoiceComposeActivity.VIEW";
                }
                str = packageName.concat(str);
            } else {
                str = packageName.concat(".ui.DiaryComposeActivity.VIEW");
            }
        } else {
            // Other items use the detail view for view-type ordinals 0 to 2. Every other ordinal
            // gets the plain ".VIEW" action.
            int ordinal2 = listItem.viewType.ordinal();
            if (ordinal2 != 0 && ordinal2 != 1 && ordinal2 != 2) {
                if (ordinal2 == 3 || ordinal2 == 4) {
                    str = packageName.concat(str);
                } else {
                    str = packageName.concat(str);
                }
            } else {
                // For example, package "a.b" with view ordinal 1 gives "a.b.ui.DetailView.VIEW".
                str = packageName.concat(".ui.DetailView.VIEW");
            }
        }
        // debug builds use a ".debug.ui" package, but the activities live under ".ui"
        String replace = str.replace(".debug.ui", ".ui");
        // For example, "a.b.debug.ui.DetailView.VIEW" becomes "a.b.ui.DetailView.VIEW".
        Intent intent = new Intent(replace);
        intent.putExtra("LOCATION", listItem.url);
        intent.putExtra("TITLE", listItem.title);
        return intent;
    }

    /**
     * Shows an icon picker. onSelected receives the chosen IconItem, and onCancel runs when the
     * dialog is cancelled. Items appear in the order added.
     */
    public static void showIconPicker(Activity activity, Function1 onSelected, Function0 onCancel) {
        AlertBuilder alertBuilder = new AlertBuilder(activity);
        alertBuilder.builder.setTitle("アイコンを選択してください");
        AlertBuilder.addIconItem(alertBuilder, "標準アイコン", 2131165487, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "つぶやき", 2131165394, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "友達", 2131165393, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "コミュニティ", 2131165392, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Greenアイコン", 2131165485, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Blueアイコン", 2131165484, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Redアイコン", 2131165490, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Pinkアイコン", 2131165489, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Monoアイコン", 2131165486, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "日記", 2131165297, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "つぶやき", 2131165309, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "友達", 2131165301, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "コミュニティ", 2131165293, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "メッセージ", 2131165303, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "あしあと", 2131165299, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "フォト", 2131165291, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "ニュース", 2131165307, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "設定", 2131165295, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "アプリ", 2131165289, null, 4);
        alertBuilder.onItemSelected = new IconItemSelectedAction(onSelected);
        alertBuilder.builder.setOnCancelListener(dialog -> onCancel.invoke());
        alertBuilder.show();
    }
}
