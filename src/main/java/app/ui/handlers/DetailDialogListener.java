/*
 * Dialog click handler for DetailActivity with three modes. Mode 0 records the activity id in
 * AppSettings as killed and closes the screen with result code 101. Mode 1 opens the comment-reply
 * composer, passing the page's response text through a file in internal storage rather than as an
 * intent extra. Any other mode shares the current URL.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import jp.quasatro.util.IOUtil;

import app.activity.AppSettings;
import app.tracking.MixiUtils;
import tkmv.compose.ComposeActivityForCommentReply;
import tkmv.ui.DetailActivity;

public final class DetailDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DetailActivity activity;

    public DetailDialogListener(DetailActivity detailActivity, int mode) {
        this.mode = mode;
        this.activity = detailActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DetailActivity detailActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.getLogger().ii("DetailView#kill");
                AppSettings.setKillActivityId(detailActivity.activityId);
                detailActivity.setResult(101);
                detailActivity.finish();
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                // the first choice replies with a quote
                boolean quote = which == 0;
                MixiUtils.logSelectItemEvent("/create/message_reply");
                detailActivity.getAdConfig().getClass();
                Intent intent = new Intent(detailActivity, ComposeActivityForCommentReply.class);
                intent.putExtra("LOCATION", detailActivity.currentUrl);
                IOUtil iOUtil = IOUtil.INSTANCE;
                Context applicationContext = detailActivity.getApplicationContext();
                // Only the file name travels in the intent, so the composer must read the text
                // from the app files directory under this same name.
                iOUtil.dumpFileToInternalStorageAppFilesDirectory(applicationContext, "response_text_for_compose_activity_intent.html", detailActivity.responseText);
                intent.putExtra("RESPONSE_FILE_FOR_COMPOSE_ACTIVITY", "response_text_for_compose_activity_intent.html");
                intent.putExtra("QUOTE", quote);
                intent.putExtra("TYPE", 1);
                // The composer's result is delivered to whatever callback imageLauncher was
                // registered with, not to this listener.
                detailActivity.imageLauncher.launch(intent, null);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.shareUrl();
                return;
            }
        }
    }
}
