package app.toppage;

import tkmv.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import app.keymap.AppSetupUtils;
import app.webview.AppUtilityHandler;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkUtil;

/**
 * Builds a mail holding device details and the zipped debug logs, then opens a chooser to send it.
 */
public final class SendDebugLogListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final String message;
    public final AppUtilityHandler handler;
    public final String title;

    public SendDebugLogListener(Context context, String message, AppUtilityHandler handler, String title) {
        this.context = context;
        this.message = message;
        this.handler = handler;
        this.title = title;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = this.context;
        String message = this.message;
        String title = this.title;
        // Any exception from building the text, zipping, or starting the activity is only logged.
        try {
            String str = TkUtil.INSTANCE.getAppVersionString(context, R.string.version_date) + "\n";
            String str2 = str + "MODEL: " + Build.MODEL + "\n";
            String str3 = str2 + "OS: " + Build.VERSION.RELEASE + "\n";
            String str4 = str3 + "FINGERPRINT: " + Build.FINGERPRINT + "\n";
            // Body order is: version line, model, OS release, fingerprint, a blank line, then the
            // caller's message.
            String str5 = str4 + "\n" + message + "\n";
            String zipDebugLogs = AppUtilityHandler.zipDebugLogs(context);
            // If zipping returns null, no intent is started and nothing is shown to the user.
            if (zipDebugLogs != null) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"developer@mail.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "[TkMixiViewer] Debug Logs : " + title);
                intent.putExtra("android.intent.extra.TEXT", "TkMixiViewer, debug log files.\n" + str5);
                Uri fileUri = AppSetupUtils.getFileUri(context, zipDebugLogs);
                MyLog.dd("uri[" + fileUri + "]");
                intent.putExtra("android.intent.extra.STREAM", fileUri);
                intent.setType("text/plain");
                intent.setFlags(268435456);
                context.startActivity(Intent.createChooser(intent, "Choose Gmail"));
            }
        } catch (Exception e) {
            MyLog.e(e);
        }
    }
}
