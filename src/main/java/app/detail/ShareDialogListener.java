/*
 * Two-step flow that posts the app's recommendation message as a voice status. Mode 0, the first
 * dialog click, opens a confirmation that shows the message. Its positive button is a new listener
 * with mode 1, which builds the post item and hands it to the activity's doDownloadByThread.
 * Cancelling just closes the dialog.
 */
package app.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.viewer.MainActivityBase;

import java.util.HashMap;

import tkmv.model.ElementKind;
import tkmv.model.ListItem;

public final class ShareDialogListener implements DialogInterface.OnClickListener {
    public ShareDialogListener(AdDialogHelper settingsMenu, int i) {
        this.mode = i;
        this.owner = settingsMenu;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // mode 0 asks for confirmation, any other mode posts the intro voice
        switch (this.mode) {
            case 0:
                {
                    AdDialogHelper settingsMenu = this.owner;
                    AlertDialog.Builder builder = new AlertDialog.Builder(settingsMenu.activity);
                    builder.setTitle("宣伝内容について");
                    builder.setMessage("次の内容をボイスでつぶやきます。\n\n「【おすすめ】スマホでmixiを見るときはTkMixiViewerが便利！ https://bit.ly/nZiB9p」\n\nよろしいですか？");
                    // Chaining to mode 1 means the post happens only after this confirmation.
                    builder.setPositiveButton("つぶやく", new ShareDialogListener(settingsMenu, 1));
                    builder.setNegativeButton("キャンセル", null);
                    builder.show();
                    return;
                }
            default:
                {
                    AdDialogHelper settingsMenu2 = this.owner;
                    ListItem listItem2 = new ListItem(ElementKind.SIMPLE_POST_TKMV_INTRO, null, 62);
                    listItem2.url = "https://api.mixi-platform.com/2/voice/statuses/update";
                    // The message travels in extras under status, the same text the confirmation
                    // showed.
                    listItem2.extras = new HashMap<>();
                    listItem2.extras.put("status", "【おすすめ】スマホでmixiを見るときはTkMixiViewerが便利！ https://bit.ly/nZiB9p");
                    MainActivityBase activity2 = settingsMenu2.activity;
                    // Toast length 1 is LENGTH_LONG; it is shown before the item is passed to
                    // doDownloadByThread.
                    Toast.makeText(activity2, "つぶやいています。しばらくお待ちください", 1).show();
                    activity2.doDownloadByThread(listItem2);
                    return;
                }
        }
    }

    public final int mode;
    public final AdDialogHelper owner;
}
