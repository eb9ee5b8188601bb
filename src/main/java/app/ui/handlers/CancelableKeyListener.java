/*
 * Guards a dialog against an immediate back-key dismissal: the first back-key release only arms
 * the listener, and a later back-key press then dismisses the dialog and resets the activity's
 * back-key tracking fields.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tkmv.ui.DetailActivity;

public final class CancelableKeyListener implements DialogInterface.OnKeyListener {

    public boolean cancelable;
    public final DetailActivity activity;


    public CancelableKeyListener(DetailActivity detailActivity) {
        this.activity = detailActivity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Action 1 is ACTION_UP and key code 4 is KEYCODE_BACK; consuming this release keeps the
        // dialog open while arming dismissal.
        if (keyEvent.getAction() == 1 && i == 4) {
            this.activity.getLogger().dd("set cancelable");
            this.cancelable = true;
            return true;
        }

        DetailActivity detailActivity = this.activity;

        if (keyEvent.getAction() == 0 && i == 4 && this.cancelable) {
            detailActivity.getLogger().dd("dismiss me");
            dialogInterface.dismiss();
            detailActivity.backKeyDown = false;
            detailActivity.backKeyDownTime = System.currentTimeMillis();
            detailActivity.backLongPressed = false;
            return true;
        }
        return false;
    }
}
