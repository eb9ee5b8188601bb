/*
 * Click handler for PhotoUploadActivity. Mode 0 checks that photos are selected and then shows an
 * upload confirmation dialog whose positive button is UploadConfirmListener mode 1, which starts
 * the upload. Mode 1 opens AlbumPhotoPicker through albumPickLauncher. Any other mode requests
 * storage permission. Confirming therefore relies on selectedPhotos and albumName being set
 * earlier.
 */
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

public final class UploadButtonClickListener implements View.OnClickListener {

	public UploadButtonClickListener(PhotoUploadActivity uploadActivity, int mode) {
		this.mode = mode;
		this.activity = uploadActivity;
	}

	@Override
	public final void onClick(View button) {
		switch (this.mode) {
		case 0: {
			PhotoUploadActivity activity = this.activity;
			Intrinsics.checkNotNullParameter(activity, "this$0");
			ArrayList photoGrid = activity.selectedPhotos;
			// selectedPhotos must be non-null, or checkNotNull throws NullPointerException.
			Intrinsics.checkNotNull(photoGrid);
			if (photoGrid.size() == 0) {
				Toast.makeText(activity, "写真を選択してください", 0).show();
			} else {
				StringBuilder sb = new StringBuilder("");
				ArrayList photo0 = activity.selectedPhotos;
				Intrinsics.checkNotNull(photo0);
				int photoCount = photo0.size();
				String albumName = activity.albumName;
				// With 3 photos and album name A, the message says 3 images will be uploaded to
				// album 「A」 and asks for confirmation. A null albumName is appended as the text
				// null.
				String messageTemplate = sb.append(photoCount).append("枚の画像を\nアルバム「").append(albumName)
						.append("」\nにアップロードします。\nよろしいですか？").toString();
                
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				String dialogTitle = "アップロード確認";
				CharSequence dialogTitleObj = dialogTitle;
				AlertDialog.Builder dialogTitleBuilder = builder.setTitle(dialogTitleObj);
				String message3 = messageTemplate;
				CharSequence message = message3;
				AlertDialog.Builder messageBuilder = dialogTitleBuilder.setMessage(message);
				String appButtonText = "アップロード";
				// UploadConfirmListener mode 1 opens the progress dialog and calls startUpload.
				DialogInterface.OnClickListener confirmListener = new UploadConfirmListener(activity, 1);
				AlertDialog.Builder buttonBuilder = messageBuilder.setPositiveButton(appButtonText, confirmListener);
				String buttonLabel = "キャンセル";
                 
				// Cancel is a neutral button with no listener, so it only closes the dialog.
				AlertDialog.Builder dialogBuilder = buttonBuilder.setNeutralButton(buttonLabel, null);
				dialogBuilder.show();
			}
				return;
		}
		case 1: {
			PhotoUploadActivity activity = this.activity;
			Intrinsics.checkNotNullParameter(activity, "this$0");
			// The intent carries the album-select action; albumPickLauncher reads ALBUM_ID/ALBUM_NAME.
			Intent intent = new Intent(activity, AlbumPhotoPicker.class);
			intent.setAction("jp.quasatro.android.tkmixiviewer.albumselect");
			activity.albumPickLauncher.launch(intent, null);
			return;
		}
		default: {
			PhotoUploadActivity activity = this.activity;
			Intrinsics.checkNotNullParameter(activity, "this$0");
			// Reached for every mode other than 0 and 1.
			activity.requestStoragePermission();
		}
		}
	}

	public final PhotoUploadActivity activity;
	public final int mode;
}
