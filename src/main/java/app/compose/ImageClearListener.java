/*
 * Positive-button handler that deselects one photo slot in the owner's photoState, removes the
 * bitmap from the given ImageView, and then calls updatePhotoViews. Mode 0 clears slot 1, mode 1
 * clears slot 3, and any other mode clears slot 2.
 */
package app.compose;

import android.content.DialogInterface;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

public final class ImageClearListener implements DialogInterface.OnClickListener {

	public ImageClearListener(BasePostActivity ownerActivity, ImageView stateView, int stateFlags) {
		this.mode = stateFlags;
		this.owner = ownerActivity;
		this.image = stateView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int i1) {
		BasePostActivity posted ;
		ImageView attached ;
        
		switch (this.mode) {
		case 0:
			posted = this.owner;
			attached = this.image;
			Intrinsics.checkNotNullParameter(posted, "this$0");
			// The flag is cleared before updatePhotoViews so that the refresh sees the slot as
			// empty.
			posted.photoState.setPhoto1Selected(false);
			attached.setImageBitmap(null);
			// Runs last, after both the state and the ImageView have changed.
			posted.updatePhotoViews();
				return;
		case 1:
			posted = this.owner;
			attached = this.image;
			Intrinsics.checkNotNullParameter(posted, "this$0");
			posted.photoState.setPhoto3Selected(false);
			attached.setImageBitmap(null);
			posted.updatePhotoViews();
				return;
		default:
			posted = this.owner;
			attached = this.image;
			Intrinsics.checkNotNullParameter(posted, "this$0");
			posted.photoState.setPhoto2Selected(false);
			attached.setImageBitmap(null);
			posted.updatePhotoViews();
		}
	}

	public final BasePostActivity owner;
	public final int mode;
	public final ImageView image;
}
