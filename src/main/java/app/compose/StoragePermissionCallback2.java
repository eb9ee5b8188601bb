/*
 * No-argument callback for storage permission results on BasePostActivity, chosen by mode. Mode 0
 * returns a new ProgressMessageSink instead of Unit. Mode 1 logs a warning and shows a short
 * toast. Any other mode logs the never-ask-again denial and shows a non-cancelable dialog whose OK
 * button is handled by DialogClickListener2 with 1004.
 */
package app.compose;

import tkmv.R;

import android.app.AlertDialog;
import android.widget.Toast;

import jp.quasatro.util.MyLog;

import app.keymap.DialogClickListener2;
import app.viewer.ProgressMessageSink;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StoragePermissionCallback2 extends Lambda implements Function0 {

	public StoragePermissionCallback2(BasePostActivity owner, int steps) {
		super(0);
		this.mode = steps;
		this.owner = owner;
	}

	/**
	 * Public, so it can also be called directly; in that case mode 0 falls to the default branch
	 * and shows the dialog.
	 */
	public final void handlePermissionDenied() {
		switch (this.mode) {
			case 1: {
				BasePostActivity activity = this.owner;
				MyLog.ww("External storage permission denied");
				// 0 is Toast.LENGTH_SHORT.
				Toast.makeText(activity, "permission denied", 0).show();
				return;
			}
			default: {
				BasePostActivity activity = this.owner;
				MyLog.ww("External storage permission denied (never ask)");
				Intrinsics.checkNotNullParameter(activity, "activity");
				AlertDialog.Builder uploadAlertBuilder = new AlertDialog.Builder(activity);
				int dialogId = R.string.error_write_external_storage_permission;
				AlertDialog.Builder messageBuilder = uploadAlertBuilder.setMessage(dialogId);
				// The dialog cannot be dismissed with back or an outside touch, so the user must
				// press OK.
				boolean cancelable = false;
				messageBuilder.setCancelable(cancelable);
				int okButton = R.string.ok;
				DialogClickListener2 okListener = new DialogClickListener2(activity, 1004);
				messageBuilder.setPositiveButton(okButton, okListener).show();
			}
			}
	}

	@Override
	public final Object invoke() {
		switch (this.mode) {
			case 0:
				BasePostActivity activity = this.owner;
				// Only this mode returns something other than Unit, so callers must read the
				// result according to the mode.
				return new ProgressMessageSink(activity, 2);
			case 1:
				handlePermissionDenied();
				return Unit.INSTANCE;
			default:
				handlePermissionDenied();
				return Unit.INSTANCE;
			}
	}


	public final int mode;
	public final BasePostActivity owner;
}
