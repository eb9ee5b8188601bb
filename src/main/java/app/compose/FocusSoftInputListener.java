/*
 * Shows or hides the soft keyboard when a view's focus changes, for one of two dialogs chosen by
 * mode. Mode 0 wraps an AlertDialog and only shows the keyboard when focus arrives, leaving it
 * alone when focus leaves. Any other mode uses the dialog held by a DesignConfig and also hides
 * the keyboard when focus is lost.
 */
package app.compose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import tkmv.compose.ComposeActivityForNewAlbum;
import tkmv.config.DesignConfig;

import kotlin.jvm.internal.Intrinsics;

public final class FocusSoftInputListener implements View.OnFocusChangeListener {
    public final int mode;
    /**
     * Holds an AlertDialog in mode 0 and a DesignConfig otherwise. A mismatched pairing fails with
     * a ClassCastException in onFocusChange.
     */
    public final Object target;

    public FocusSoftInputListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                Dialog alertDialog = (AlertDialog) obj;
                if (z) {
                    Window window = alertDialog.getWindow();
                    if (window != null) {
                        // 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE. A dialog without a window is
                        // skipped silently.
                        window.setSoftInputMode(5);
                        return;
                    }
                    return;
                }
                return;
            default:
                DesignConfig designConfig = (DesignConfig) obj;
                Intrinsics.checkNotNullParameter(designConfig, "this$0");
                if (z) {
                    Dialog dialog = designConfig.dialog;
                    // Unlike mode 0, a missing dialog or window throws NullPointerException
                    // through checkNotNull, so DesignConfig.dialog must be set before focus
                    // changes.
                    Intrinsics.checkNotNull(dialog);
                    Window window2 = dialog.getWindow();
                    Intrinsics.checkNotNull(window2);
                    window2.setSoftInputMode(5);
                    return;
                }
                Dialog dialog2 = designConfig.dialog;
                Intrinsics.checkNotNull(dialog2);
                Window window3 = dialog2.getWindow();
                Intrinsics.checkNotNull(window3);
                // 2 is SOFT_INPUT_STATE_HIDDEN, applied whenever focus leaves the view.
                window3.setSoftInputMode(2);
                return;
        }
    }
}
