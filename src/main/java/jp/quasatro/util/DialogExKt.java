/*
 * Gives safeDismiss as a static shortcut to DialogUtil.safeCloseDialog.
 */
package jp.quasatro.util;

import android.app.Dialog;

public final class DialogExKt {
    public static final void safeDismiss(Dialog dialog) {
        DialogUtil.INSTANCE.safeCloseDialog(dialog);
    }
}
