/*
 * Static helpers for shortcut creation. createViewIntent picks an action string from a ListItem's
 * type and its menuId or viewType ordinal, prefixes the package name, and carries the item's URL
 * and title as LOCATION and TITLE extras. showIconPicker lists a fixed set of icons; a selection
 * goes through IconItemSelectedAction to onSelected, and a cancel goes to onCancel.
 */
package app.ui.handlers;

import tkmv.R;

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
     * A CREATE item with menuId ordinal 7 maps to <package>.ui.DiaryComposeActivity.VIEW, ordinal
     * 52 to <package>.ui.VoiceComposeActivity.VIEW, and any other ordinal to <package>.VIEW. Other
     * items map viewType ordinals 0 to 2 to <package>.ui.DetailView.VIEW and every other ordinal
     * to <package>.VIEW.
     */
    public static Intent createViewIntent(String packageName, ListItem listItem) {
        Intrinsics.checkNotNullParameter(listItem, "data");
        ElementKind elementKind = ElementKind.CREATE;
        String str = ".VIEW";
        if (listItem.type == elementKind) {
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
            int ordinal2 = listItem.viewType.ordinal();
            if (ordinal2 != 0 && ordinal2 != 1 && ordinal2 != 2) {
                if (ordinal2 == 3 || ordinal2 == 4) {
                    str = packageName.concat(str);
                } else {
                    str = packageName.concat(str);
                }
            } else {
                str = packageName.concat(".ui.DetailView.VIEW");
            }
        }
        // debug builds use a ".debug.ui" package, but the activities live under ".ui"
        String replace = str.replace(".debug.ui", ".ui");
        Intent intent = new Intent(replace);
        intent.putExtra("LOCATION", listItem.url);
        intent.putExtra("TITLE", listItem.title);
        return intent;
    }

    /**
     * Entries are added in a fixed order, with two labels appearing twice under different
     * drawables. The caller learns the choice only through the IconItem passed to onSelected.
     */
    public static void showIconPicker(Activity activity, Function1 onSelected, Function0 onCancel) {
        AlertBuilder alertBuilder = new AlertBuilder(activity);
        alertBuilder.builder.setTitle("アイコンを選択してください");
        AlertBuilder.addIconItem(alertBuilder, "標準アイコン", R.drawable.icon_standard, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "つぶやき", R.drawable.icon_picker_voice, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "友達", R.drawable.icon_picker_friends, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "コミュニティ", R.drawable.icon_picker_community, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Greenアイコン", R.drawable.icon_green, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Blueアイコン", R.drawable.icon_blue, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Redアイコン", R.drawable.icon_red, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Pinkアイコン", R.drawable.icon_pink, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "Monoアイコン", R.drawable.icon_mono, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "日記", R.drawable.menu_diary, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "つぶやき", R.drawable.menu_voice, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "友達", R.drawable.menu_friends, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "コミュニティ", R.drawable.menu_community, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "メッセージ", R.drawable.menu_message, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "あしあと", R.drawable.menu_footprints, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "フォト", R.drawable.menu_photo, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "ニュース", R.drawable.menu_news, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "設定", R.drawable.menu_config, null, 4);
        AlertBuilder.addIconItem(alertBuilder, "アプリ", R.drawable.menu_app, null, 4);
        // IconItemSelectedAction drops the index and hands only the IconItem to onSelected.
        alertBuilder.onItemSelected = new IconItemSelectedAction(onSelected);
        // Cancelling the dialog, rather than choosing an entry, calls onCancel instead of
        // onSelected.
        alertBuilder.builder.setOnCancelListener(dialog -> onCancel.invoke());
        alertBuilder.show();
    }
}
