/*
 * Wraps dialog calls so that failures are logged rather than thrown: closing skips null or hidden
 * dialogs, and setting a message skips null or empty text.
 */
package jp.quasatro.util;

import android.app.Dialog;
import android.app.ProgressDialog;

public final class DialogUtil {
    public static final DialogUtil INSTANCE = new DialogUtil();

    private DialogUtil() {
    }

    public static final void safeCloseDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            MyLog.e(e);
        } catch (IllegalStateException e2) {
            MyLog.e(e2);
        }
    }

    public static final void safeSetDialogMessage(ProgressDialog dialog, String str) {
        if (dialog == null || str == null || str.length() <= 0) {
            return;
        }
        try {
            dialog.setMessage(str);
        } catch (Exception e) {
            MyLog.e(e.getMessage(), e);
        }
    }
}
