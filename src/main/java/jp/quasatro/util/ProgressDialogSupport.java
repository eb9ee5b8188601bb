/*
 * Manages one ProgressDialog at a time, either indeterminate or horizontal with a maximum. The
 * show methods create a dialog only when none exists, close dismisses it through DialogUtil and
 * clears the field, and the progress and message setters act on whatever dialog is current.
 */
package jp.quasatro.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressDialogSupport {

	    /**
	     * There is at most one dialog. Show calls do nothing while this is set, and close or a
	     * failed show clears it.
	     */
	    private ProgressDialog mDialog = null;

	    /**
	     * ロード中のダイアログを表示する
	     * （すでにダイアログ表示中の場合はなにもしない）
	     *
	     * @param messageString メッセージ文字列
	     * @return ダイアログを表示した場合は true
	     */
	    public final boolean show(Context context, String messageString) {
	        Intrinsics.checkNotNullParameter(messageString, "message");

	        if (mDialog == null) {
	            // プログレスダイアログ表示
	            try {
	                // show throws BadTokenException when the Context's window is no longer valid;
	                // clearing the field lets a later call try again.
	                mDialog = new ProgressDialog(context);
	                mDialog.setIndeterminate(true);
	                mDialog.setMessage(messageString);
	                mDialog.show();
	                return true;
	            }
	            catch (WindowManager.BadTokenException e) {
	                MyLog.e(e);
	                mDialog = null;
	            }
	        }
	        return false;
	    }

	    public final void showHorizontal(Context context, String message, int maxValue) {
	        Intrinsics.checkNotNullParameter(context, "context");
	        Intrinsics.checkNotNullParameter(message, "message");

	        // Unlike show, a BadTokenException is rethrown to the caller after the field is
	        // cleared.
	        if (mDialog == null) {
	            // プログレスダイアログ表示
	            mDialog = new ProgressDialog(context);
	            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            mDialog.setIndeterminate(false);
	            mDialog.setMessage(message);
	            // setProgress values are drawn against this maximum.
	            mDialog.setMax(maxValue);
	            try {
	                mDialog.show();
	            }
	            catch (WindowManager.BadTokenException e) {
	                mDialog = null;
	                throw e;
	            }
	        }
	    }

	    /**
	     * ダイアログを閉じる
	     *
	     * @return ダイアログを消した場合は true
	     */
	    public final boolean close() {
	        if (mDialog != null) {
	            DialogUtil.INSTANCE.safeCloseDialog(mDialog);
	            mDialog = null;
	            return true;
	        }
	        return false;
	    }

        /**
         * Returns 0 when no dialog is showing.
         */
        public final int getMax() {
            if (mDialog != null) {
                return mDialog.getMax();
            }

            return 0;
        }

        public final void setProgress(int current) {
            // Requires a current dialog; calling after close or before a show throws.
            Intrinsics.checkNotNull(mDialog);
            mDialog.setProgress(current);
        }

        public final void setMessage(String messageText) {
            Intrinsics.checkNotNullParameter(messageText, "messageText");

            // mDialog may be null here; DialogUtil receives it unchanged.
            DialogUtil.INSTANCE.safeSetDialogMessage(mDialog, messageText);
        }

	    /**
	     * Replaces the held dialog without closing the previous one.
	     */
	    public final void setMDialog(ProgressDialog progressDialog) {
	        this.mDialog = progressDialog;
	    }

	    public final ProgressDialog getMDialog() {
	        return this.mDialog;
	    }
}
