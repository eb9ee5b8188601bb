/*
 * Dialog button handler whose mode picks one of two actions for the given activity. Mode 0 logs an
 * external-link selection event and opens a fixed web address in whatever app handles VIEW
 * intents. Any other mode logs a reset event and shows the authorization dialog again, discarding
 * its Boolean outcome through NoopBooleanCallback.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.net.Uri;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkUtil;

import app.connection.MixiAuthHelper;
import app.tracking.MixiUtils;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AppCompatActivity activity;

    public ConfirmDialogListener(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AppCompatActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // open the web site in an external browser
                Intrinsics.checkNotNullParameter(activity, "$activity");
                // Starting the intent can throw, for example when no installed app handles it. The
                // error is only logged, and the dialog action ends without further effect.
                try {
                    // The tracked path is derived from the same URL that is then opened, prefixed
                    // with /external/.
                    MixiUtils.logSelectItemEvent("/external/" + TkUtil.INSTANCE.getTrackPathFromUrl("https://mixi.jp"));
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://mixi.jp")));
                } catch (Exception e) {
                    MyLog.e(e.getMessage(), e);
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "$activity");
                MixiUtils.logSelectItemEvent("/config/reset");
                // The outcome of the re-shown dialog is ignored, because NoopBooleanCallback
                // returns Unit for any Boolean.
                new MixiAuthHelper(activity, true).showAuthDialog(NoopBooleanCallback.instance);
                return;
        }
    }
}
