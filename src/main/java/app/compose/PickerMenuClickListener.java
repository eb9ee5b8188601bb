/*
 * Each instance fixes its mode at construction. A click sends the request to one of
 * PhotoUploadActivity's result launchers or to its photo capture helper, so the chosen or captured
 * image returns through that launcher's callback in the activity.
 */
package app.compose;

import android.view.View;

import app.actionsheet.ActionSheetHolder;

import kotlin.jvm.internal.Intrinsics;

import tkmv.compose.GalleryImagePicker;
import tkmv.compose.PhotoUploadActivity;

/**
 * Each mode first closes the sheet, then opens a source: 0 the in-app GalleryImagePicker, 1 the
 * system content chooser, and others the camera.

 */
public final class PickerMenuClickListener implements View.OnClickListener {

	/**
	 * permissionHolder is the action sheet that every mode dismisses before launching.
	 */
	public PickerMenuClickListener(ActionSheetHolder permissionHolder, PhotoUploadActivity uploadActivity, int mode) {
		this.mode = mode;
		this.permissionHelper = permissionHolder;
		this.activity = uploadActivity;
	}

	@Override
	public final void onClick(android.view.View view) {
		switch (this.mode) {
			case 0: {
				ActionSheetHolder holder = this.permissionHelper;
				PhotoUploadActivity activity = this.activity;
				Intrinsics.checkNotNullParameter(holder, "$qa");
				Intrinsics.checkNotNullParameter(activity, "this$0");
				// Dismissing first keeps the sheet from remaining open when the launched screen
				// returns.
				holder.dismiss();
				android.content.Intent galleryIntent = new android.content.Intent(activity, GalleryImagePicker.class);
				galleryIntent.setType("image/*");
				// A null options argument launches with default behavior.
				activity.galleryLauncher.launch(galleryIntent, null);
				return;
			}
			case 1: {
				ActionSheetHolder holder2 = this.permissionHelper;
				PhotoUploadActivity activity = this.activity;
				Intrinsics.checkNotNullParameter(holder2, "$qa");
				Intrinsics.checkNotNullParameter(activity, "this$0");
				holder2.dismiss();
				android.content.Intent i1 = new android.content.Intent("android.intent.action.GET_CONTENT");
				i1.setType("image/*");
				// The chooser wraps GET_CONTENT so the user can pick any app that supplies images,
				// and the result comes back to photoPickLauncher.
				android.content.Intent chooser = android.content.Intent.createChooser(i1, "Pick Image");
				activity.photoPickLauncher.launch(chooser, null);
				return;
			}
			default: {
				ActionSheetHolder holder3 = this.permissionHelper;
				PhotoUploadActivity activity = this.activity;
				Intrinsics.checkNotNullParameter(holder3, "$qa");
				Intrinsics.checkNotNullParameter(activity, "this$0");
				holder3.dismiss();
				// cameraLauncher is passed to the helper so the captured photo returns through it.
				activity.photoCaptureHelper.dispatchTakePictureIntent(activity.cameraLauncher);
			}
			}
	}

	public final int mode;
	public final ActionSheetHolder permissionHelper;
	public final PhotoUploadActivity activity;
}
