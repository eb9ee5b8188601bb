package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel listener of a dialog shown by a screen that exists only for that dialog (kind 2, the
 * shortcut chooser): cancelling closes the screen.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Activity activity;

    public DialogCancelListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
