/*
 * Dialog button handler for PhotoUploadActivity. Mode 0 finishes the activity. Any other mode
 * opens a horizontal progress dialog, passing the number of selected photos, logs the start and
 * calls startUpload.
 */
package app.compose;

import android.content.DialogInterface;

import java.util.ArrayList;

import jp.quasatro.util.ProgressDialogSupport;

import kotlin.jvm.internal.Intrinsics;

import tkmv.compose.PhotoUploadActivity;

public final class UploadConfirmListener implements DialogInterface.OnClickListener {

	public UploadConfirmListener(PhotoUploadActivity uploadActivity, int mode) {
		this.mode = mode;
		this.activity = uploadActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i1) {
		switch (this.mode) {
			case 0: {
				PhotoUploadActivity activity = this.activity;
				Intrinsics.checkNotNullParameter(activity, "this$0");
				activity.finish();
				return;
			}
			default: {
				PhotoUploadActivity activity = this.activity;
				Intrinsics.checkNotNullParameter(activity, "this$0");
				// The same progressDialog holder is closed by UploadResultCallback on network
				// failure, API error or login prompt.
				ProgressDialogSupport dialogSupport = activity.progressDialog.getValue();
				ArrayList activeSpinner = activity.selectedPhotos;
				// selectedPhotos must be non-null here, or checkNotNull throws.
				Intrinsics.checkNotNull(activeSpinner);
				int state = activeSpinner.size();
				String message = "アップロードしています...";
				
				dialogSupport.showHorizontal(activity, message, state);
				jp.quasatro.util.MyLog.d("Photo upload start");
				activity.startUpload();
			}
		}
	}

	public final PhotoUploadActivity activity;
	public final int mode;
}
