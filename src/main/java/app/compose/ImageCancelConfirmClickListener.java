/*
 * On click, asks the user to confirm cancelling one attached image. Every mode builds the same
 * AlertDialog with a confirmation title, a cancel-this-image message and yes/no buttons. The only
 * difference is which ImageClearListener mode is attached to the positive button: mode 0 passes 0,
 * mode 1 passes 2, and any other mode passes 1. The image is cleared only after the user confirms.
 */
package app.compose;

import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

public final class ImageCancelConfirmClickListener implements View.OnClickListener {

	/**
	 * mode decides which photo slot the confirmation will clear, and image is the preview whose
	 * bitmap is removed.
	 */
	public ImageCancelConfirmClickListener(BasePostActivity owner, ImageView image, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.image = image;
	}

	@Override
	public final void onClick(android.view.View view) {
		switch (this.mode) {
		case 0: {
			BasePostActivity this$0 = this.owner;
			ImageView image2 = this.image;
			Intrinsics.checkNotNullParameter(this$0, "this$0");
			// The activity is the dialog's Context, so the dialog belongs to that activity's
			// window.
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this$0);
			android.app.AlertDialog.Builder title = builder.setTitle("確認");
			String cancelMessage = "この画像をキャンセルしますか？";
            
			android.app.AlertDialog.Builder message = title.setMessage(cancelMessage);
			String positiveButton = "はい";
            
			// ImageClearListener mode 0 deselects photo slot 1.
			ImageClearListener imgClearListener1 = new ImageClearListener(this$0, image2, 0);
			android.app.AlertDialog.Builder builder2 = message.setPositiveButton(positiveButton, imgClearListener1);
			String neutralButton = "いいえ";
            
			// A null listener makes the "no" button only close the dialog, leaving the image in
			// place.
			android.app.AlertDialog.Builder neutral = builder2.setNeutralButton(neutralButton, null);
			// show builds and displays the dialog in one step.
			neutral.show();
				return;
		}
			case 1: {
				BasePostActivity this$02 = this.owner;
				ImageView image3 = this.image;
				Intrinsics.checkNotNullParameter(this$02, "this$0");
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this$02);
				android.app.AlertDialog.Builder title2 = builder.setTitle("確認");
				String cancelMessage2 = "この画像をキャンセルしますか？";
                
				android.app.AlertDialog.Builder message2 = title2.setMessage(cancelMessage2);
				String positiveButton2 = "はい";
                
				// Mode 2 reaches ImageClearListener's default branch, which deselects photo slot
				// 2.
				ImageClearListener imgClearListener2 = new ImageClearListener(this$02, image3, 2);
				android.app.AlertDialog.Builder builder4 = message2.setPositiveButton(positiveButton2, imgClearListener2);
				String neutralButton2 = "いいえ";
                
				android.app.AlertDialog.Builder neutral2 = builder4.setNeutralButton(neutralButton2, null);
				neutral2.show();
					return;
			}
				default: {
					BasePostActivity this$0 = this.owner;
					ImageView image4 = this.image;
					Intrinsics.checkNotNullParameter(this$0, "this$0");
					android.app.AlertDialog.Builder builder5 = new android.app.AlertDialog.Builder(this$0);
					 
					android.app.AlertDialog.Builder title3 = builder5.setTitle("確認");
					String dialogMessage = "この画像をキャンセルしますか？";
							android.app.AlertDialog.Builder message3 = title3.setMessage(dialogMessage);
					String buttonLabel1 = "はい";
                     
					// ImageClearListener mode 1 deselects photo slot 3.
					ImageClearListener imgListener1 = new ImageClearListener(this$0, image4, 1);
							android.app.AlertDialog.Builder buttonAction3 = message3.setPositiveButton(buttonLabel1, imgListener1);
					String buttonLabel2 = "いいえ";
                     
					android.app.AlertDialog.Builder dialogListeners = buttonAction3.setNeutralButton(buttonLabel2, null);
					dialogListeners.show();
				}
		}
	}

	public final BasePostActivity owner;
	public final int mode;
	public final ImageView image;
}
