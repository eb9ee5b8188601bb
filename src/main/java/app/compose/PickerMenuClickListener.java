package app.compose;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import tkmv.compose.GalleryImagePicker;
import tkmv.compose.PhotoUploadActivity;

/**
 * Each mode first calls a() on permissionHelper, then opens a source: 0 the in-app
 * GalleryImagePicker, 1 the system content chooser, and others dispatch 1 to uploader.
 */
public final class PickerMenuClickListener implements View.OnClickListener {

	public PickerMenuClickListener(R4.d_2 permissionHolder, PhotoUploadActivity uploadActivity, int mode) {
		this.mode = mode;
		this.permissionHelper = permissionHolder;
		this.activity = uploadActivity;
	}

	@Override
	public final void onClick(android.view.View view) {
		switch (this.mode) {
			case 0: {
				R4.b_2 holder = this.permissionHelper;
				int v = PhotoUploadActivity.DEFAULT_CODE;
				PhotoUploadActivity activity = this.activity;
				// The checks fail fast if either captured value is null.
				Intrinsics.checkNotNullParameter(holder, "$qa");
				Intrinsics.checkNotNullParameter(activity, "this$0");
				holder.a();
				((J4.a_2) F3.a_2.b(activity)).getClass();
				android.content.Intent galleryIntent = new android.content.Intent(activity, GalleryImagePicker.class);
				galleryIntent.setType("image/*");
				activity.photoPickLauncher.a(galleryIntent, null);
				return;
			}
			case 1: {
				R4.b_2 holder2 = this.permissionHelper;
				int v1 = PhotoUploadActivity.DEFAULT_CODE;
				PhotoUploadActivity activity = this.activity;
				Intrinsics.checkNotNullParameter(holder2, "$qa");
				Intrinsics.checkNotNullParameter(activity, "this$0");
				holder2.a();
				android.content.Intent i1 = new android.content.Intent("android.intent.action.GET_CONTENT");
				i1.setType("image/*");
				android.content.Intent chooser = android.content.Intent.createChooser(i1, "Pick Image");
				activity.cameraLauncher.a(chooser, null);
				return;
			}
			default: {
				R4.b_2 holder3 = this.permissionHelper;
				int v2 = PhotoUploadActivity.DEFAULT_CODE;
				PhotoUploadActivity activity = this.activity;
				Intrinsics.checkNotNullParameter(holder3, "$qa");
				Intrinsics.checkNotNullParameter(activity, "this$0");
				holder3.a();
				activity.uploader.dispatch(1);
			}
			}
	}

	public final int mode;
	public final R4.d_2 permissionHelper;
	public final PhotoUploadActivity activity;
}
