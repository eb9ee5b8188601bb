/*
 * Shows the dialog held on the DesignConfig activity when execute runs. The dialog is read from
 * the field at call time, so it must already exist by then.
 */
package app.settings;

import android.app.Dialog;

import tkmv.config.DesignConfig;

/**
 * Shows activity.dialog (run from the activity's lifecycle scope).
 */
public final class ShowDialogCoroutine {

    public final DesignConfig activity;

    public ShowDialogCoroutine(DesignConfig activity) {
        this.activity = activity;
    }

    public final void execute() {
        final Dialog dialog = activity.dialog;
        dialog.show();
    }
}
