/*
 * Holds two static helpers for the viewer: one asks before returning to the top page, with an
 * opt-out remembered in the default shared preferences, and one broadcasts a request to add a
 * home-screen shortcut for a list item.
 */
package app.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.TkUtil;

import kotlin.jvm.internal.Intrinsics;
import app.ui.handlers.ViewIntents;
import tkmv.model.ListItem;
import tkmv.ui.GestureActivity;

public final class ShortcutHelper {

    /**
     * Runs runnable immediately when the prompt has been turned off; otherwise it shows a Yes/No
     * dialog whose Yes handler (DialogClickHandler code 2) saves the opt-out if ticked and then
     * runs runnable. Preferences come from the app-wide context, not from activity.
     */
    public static void showBackToTopDialog(Activity activity, Runnable runnable) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Context instance = MyContext.INSTANCE.getContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance);
        Intrinsics.checkNotNullExpressionValue(pref, "getDefaultSharedPreferences(...)");
        // The key defaults to true, so the dialog appears until someone ticks the box and answers
        // Yes.
        if (!pref.getBoolean("ShowToppageActionbar", true)) {
            runnable.run();
            return;
        }

        LinearLayout linearLayout = new LinearLayout(activity);
        // -1 is MATCH_PARENT for both sides, and orientation 1 is vertical, which stacks the text
        // above the checkbox.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        linearLayout.setOrientation(1);
        // The same 10 dp value pads the whole layout and also separates the text from the checkbox
        // below it.
        int dipToPixel = TkUtil.INSTANCE.dipToPixel(activity, 10);
        linearLayout.setPadding(dipToPixel, dipToPixel, dipToPixel, dipToPixel);

        TextView textView = new TextView(activity);
        textView.setText("トップページに戻りますか？");
        textView.setTextSize((float) 18);
        textView.setPadding(0, 0, 0, dipToPixel);
        linearLayout.addView(textView);

        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText("次回から表示しない");
        linearLayout.addView(checkBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("確認");
        builder.setPositiveButton("はい", new DialogClickHandler(checkBox, pref, runnable, 2));
        // No dismisses the dialog without running runnable and without saving the checkbox state.
        builder.setNegativeButton("いいえ", null);
        builder.setView(linearLayout);
        builder.show();
    }

    /**
     * Wraps the item's view intent in an install-shortcut broadcast named by listItem.title;
     * iconResourceId is resolved against gestureActivity's own package.
     */
    public static void createShortcut(GestureActivity gestureActivity, ListItem listItem, int iconResourceId) {
        Intrinsics.checkNotNullParameter(gestureActivity, "context");
        Intrinsics.checkNotNullParameter(listItem, "data");

        String packageName = gestureActivity.getApplicationContext().getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
        Intent createViewIntent = ViewIntents.createViewIntent(packageName, listItem);
        Intent intent = new Intent();
        intent.putExtra("android.intent.extra.shortcut.INTENT", createViewIntent);
        intent.putExtra("android.intent.extra.shortcut.NAME", listItem.title);
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(gestureActivity, iconResourceId));
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        gestureActivity.sendBroadcast(intent);
    }
}
