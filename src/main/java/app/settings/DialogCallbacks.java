package app.settings;

import android.content.DialogInterface;

/**
 * Cancel buttons of the gesture option dialogs: they only close the dialog.
 */
final class DialogCallbacks {
    static final DialogInterface.OnClickListener startAreaCancel = (dialog, which) -> { };
    static final DialogInterface.OnClickListener sideRangeCancel = (dialog, which) -> { };

    private DialogCallbacks() {
    }
}
