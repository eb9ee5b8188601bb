package app.compose;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import tkmv.compose.AlbumPhotoPicker;
import tkmv.compose.PhotoUploadActivity;

/**
 * Mode 0 confirms and starts the upload, mode 1 picks an album, and any other mode requests
 * storage permission.
 */
public final class UploadButtonClickListener implements View.OnClickListener {

	public UploadButtonClickListener(PhotoUploadActivity uploadActivity, int mode) {
		this.mode = mode;
		this.activity = uploadActivity;
	}

	@Override
	public final void onClick(View button) {
		switch (this.mode) {
		case 0: {
			int code0 = PhotoUploadActivity.DEFAULT_CODE;
			PhotoUploadActivity activity = this.activity;
			Intrinsics.checkNotNullParameter(activity, "this$0");
			ArrayList photoGrid = activity.selectedPhotos;
			// selectedPhotos must be non-null here. An empty list only shows a toast and opens no
			// dialog.
			Intrinsics.checkNotNull(photoGrid);
			if (photoGrid.size() == 0) {
				Toast.makeText(activity, "写真を選択してください", 0).show();
			} else {
				StringBuilder sb = new StringBuilder("");
				ArrayList photo0 = activity.selectedPhotos;
				Intrinsics.checkNotNull(photo0);
				int photoCount = photo0.size();
				String albumName = activity.albumName;
				// The message carries the photo count and the album name; for example, 3 photos
				// start the message with 3枚の画像を.
				String messageTemplate = A3.t0_2.l(sb.append(photoCount).append("枚の画像を\nアルバム「"), albumName,
						"」\nにアップロードします。\nよろしいですか？");
                
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				String dialogTitle = "アップロード確認";
				CharSequence dialogTitleObj = dialogTitle;
				AlertDialog.Builder dialogTitleBuilder = builder.setTitle(dialogTitleObj);
				String message3 = messageTemplate;
				CharSequence message = message3;
				AlertDialog.Builder messageBuilder = dialogTitleBuilder.setMessage(message);
				String appButtonText = "アップロード";
				// Any non-zero mode of UploadConfirmListener shows progress and starts the upload.
				// Cancel has a null listener and only closes the dialog.
				DialogInterface.OnClickListener confirmListener = new UploadConfirmListener(activity, 1);
				AlertDialog.Builder buttonBuilder = messageBuilder.setPositiveButton(appButtonText, confirmListener);
				String buttonLabel = "キャンセル";
                 
				AlertDialog.Builder dialogBuilder = buttonBuilder.setNeutralButton(buttonLabel, null);
				dialogBuilder.show();
			}
				return;
		}
		case 1: {
			int code1 = PhotoUploadActivity.DEFAULT_CODE;
			PhotoUploadActivity activity = this.activity;
			Intrinsics.checkNotNullParameter(activity, "this$0");
			((J4.a_2) F3.a_2.b(activity)).getClass();
			// The intent carries the album-select action and is handed to uriPickLauncher.
			Intent intent = new Intent(activity, AlbumPhotoPicker.class);
			intent.setAction("jp.quasatro.android.tkmixiviewer.albumselect");
			activity.uriPickLauncher.a(intent, null);
			return;
		}
		default: {
			int code2 = PhotoUploadActivity.DEFAULT_CODE;
			PhotoUploadActivity activity = this.activity;
			Intrinsics.checkNotNullParameter(activity, "this$0");
			activity.requestStoragePermission();
		}
		}
	}

	public final PhotoUploadActivity activity;
	public final int mode;
}
