/*
 * Runs one debug action, chosen by mode, against the activity held in the handler's target field,
 * when invoked as a no-argument Kotlin function. Mode 0 turns debug mode off and saves settings.
 * Mode 1 opens a confirmation dialog about sending a debug log. Mode 2 deletes the emoji cache
 * directory under the app's files folder. Every other mode turns debug mode on and saves settings.
 * The dialog's buttons hand off to listener objects built with the same handler.
 */
package app.toppage;

import app.viewer.DialogClickListener2;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.File;

import app.activity.AppSettings;
import app.webview.AppUtilityHandler;
import jp.quasatro.util.TkConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DebugModeAction extends Lambda implements Function0 {

    public final int mode;
    public final AppUtilityHandler handler;

    public DebugModeAction(AppUtilityHandler appUtilityHandler, int i) {
        super(0);
        this.mode = i;
        this.handler = appUtilityHandler;
    }

    public final void runAction() {
        int i = this.mode;
        AppUtilityHandler appUtilityHandler = this.handler;
        switch (i) {
            case 0:
                // The flag is changed before saveConfig, so the saved settings include it.
                TkConfig.INSTANCE.setDebugMode(false);
                AppSettings.saveConfig();
                Toast.makeText((Activity) appUtilityHandler.target, "デバッグモードを解除しました", 0).show();
                break;
            case 1:
                Activity activity = (Activity) appUtilityHandler.target;
                showDebugLogConfirm(activity, "about", "");
                break;
            case 2:
                Context activity2 = (Activity) appUtilityHandler.target;
                String absolutePath = activity2.getFilesDir().getAbsolutePath();
                String concat = absolutePath.concat("/mixi_emoji/");
                File file = new File(concat);
                if (file.exists()) {
                    File[] listFiles = file.listFiles();
                    // listFiles returns null when the path is not a readable directory, and
                    // checkNotNull then throws before the loop runs.
                    Intrinsics.checkNotNull(listFiles);
                    // Only direct entries are deleted here; the folder itself is removed after the
                    // loop, which File.delete allows only once the folder is empty.
                    for (File file2 : listFiles) {
                        file2.delete();
                    }
                    file.delete();
                    // The count shown is the number of entries listed, whatever each delete
                    // returned; toast duration 1 is the long length.
                    Toast.makeText(activity2, "削除しました(" + listFiles.length + "ファイル)", 1).show();
                    break;
                } else {
                    Toast.makeText(activity2, "絵文字ディレクトリがありません(" + concat + ")", 1).show();
                    break;
                }
            default:
                // As in mode 0, the flag is set before saveConfig so the saved settings hold the
                // new value.
                TkConfig.INSTANCE.setDebugMode(true);
                AppSettings.saveConfig();
                Toast.makeText((Activity) appUtilityHandler.target, "デバッグモードを設定しました", 0).show();
                break;
        }
    }

    @Override
    public final Object invoke() {
        runAction();
        return Unit.INSTANCE;
    }

    /**
     * Moved here from AppUtilityHandler (its kind 12 role). The dialog title and message are
     * fixed; the title and message arguments only go to the send listener.
     */
    public void showDebugLogConfirm(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("デバッグログの送信確認");
        builder.setMessage("ご迷惑をおかけして申し訳ありません。\n\nmixiの仕様変更により利用できなくなっている可能性があります。\n既に修正版が公開されている可能性がありますのでGoogle Play Storeでアップデートの確認をお願いします\n(公開されていない場合は公開までいましばらくお待ち下さい。)\n\nまた、デバッグログを作者に送付することで今後のバージョンでの修正に協力することが出来ます。\n但し、ログには個人情報を含む場合がありますのであらかじめご了承下さい。\nデバッグログを送付する場合は、次の画面で「Gmail」を選択して下さい。");
        builder.setPositiveButton("アップデート確認", new DialogClickListener2(handler, 15, context));
        builder.setNeutralButton("送付する", new SendDebugLogListener(context, message, handler, title));
        builder.show();
    }
}
