/*
 * Long-press handler for the about screen, with two behaviours chosen by mode. Mode 0 closes the
 * screen with result code 103, unless the app runs under one specific package name; in that case
 * it does nothing and reports the press as unhandled. Any other mode opens a debug dialog through
 * AlertBuilder around an AppUtilityHandler. When TkConfig reports debug mode on, the dialog is a
 * menu of DebugModeAction entries; otherwise it is a yes/no confirmation whose yes button runs
 * DebugModeAction 3.
 */
package app.ui.handlers;

import tkmv.R;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import jp.quasatro.util.TkConfig;

import app.toppage.DebugModeAction;
import app.toppage.ToppageInitializers;
import app.dialog.AlertBuilder;
import app.keymap.DialogClickListener;
import tkmv.ui.AboutView;
import app.webview.AppUtilityHandler;

public final class AboutViewLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final AboutView view;

    public AboutViewLongClickListener(AboutView aboutView, int mode) {
        this.mode = mode;
        this.view = aboutView;
    }

    @Override
    public final boolean onLongClick(View view) {
        // This starts true, so mode 0 consumes the long press; it becomes false only for the
        // matching package name.
        boolean handled = true;
        AboutView aboutView = this.view;
        // mode 0: leave the about screen, mode 1: debug mode menu
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(aboutView, "this$0");
                Context applicationContext = aboutView.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                // A matching package name leaves the press unconsumed, so Android may still
                // deliver it to the view as an ordinary click.
                if (Intrinsics.areEqual("com.example.viewer.app", applicationContext.getPackageName())) {
                    handled = false;
                } else {
                    aboutView.setResult(103);
                    aboutView.finish();
                }
                return handled;
            }
            default: {
                Intrinsics.checkNotNullParameter(aboutView, "this$0");
                AppUtilityHandler appUtilityHandler = new AppUtilityHandler(aboutView);
                if (jp.quasatro.util.TkConfig.INSTANCE.getDebugMode()) {
                    AlertBuilder menuBuilder = new AlertBuilder((Activity) appUtilityHandler.target);
                    menuBuilder.builder.setTitle("デバッグモードメニュー");
                    // Actions 0, 1 and 2 all run against the same AppUtilityHandler, which wraps
                    // this activity.
                    menuBuilder.addItem(R.drawable.ic_debug_off, "デバッグモードの解除", new DebugModeAction(appUtilityHandler, 0));
                    menuBuilder.addItem(R.drawable.ic_debug_send_log, "デバッグログの送信", new DebugModeAction(appUtilityHandler, 1));
                    menuBuilder.addItem(R.drawable.ic_debug_delete, "絵文字ディレクトリの削除", new DebugModeAction(appUtilityHandler, 2));
                    AlertBuilder.addIconItem(menuBuilder, "キャンセル", R.drawable.ic_cancel, null, 4);
                    menuBuilder.show();
                } else {
                    AlertBuilder confirmBuilder = new AlertBuilder((Activity) appUtilityHandler.target);
                    confirmBuilder.builder.setTitle("デバッグモード確認");
                    confirmBuilder.builder.setMessage("デバッグモードを設定します。よろしいですか？");
                    // Action 3 is reached only through the positive button, so turning debug mode
                    // on needs an explicit yes.
                    DebugModeAction debugModeAction = new DebugModeAction(appUtilityHandler, 3);
                    confirmBuilder.builder.setPositiveButton("はい", new DialogClickListener(debugModeAction, 0));
                    confirmBuilder.setNegativeButton("いいえ", ToppageInitializers.UNIT_FACTORY);
                    confirmBuilder.show();
                }
                // This branch returns false in both cases, leaving the long press unconsumed even
                // though a dialog was shown.
                return false;
            }
        }
    }
}
