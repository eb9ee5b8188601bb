/*
 * Click handler on BasePostActivity. Mode 0 launches an external intercept intent through
 * pickImageLauncher and shows a long toast if no app handles it. Modes 1, 2 and any other value
 * start the photo permission request for slots 1, 2 and 3, but only when that slot is not already
 * selected.
 */
package app.compose;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class SimejiIntentClickListener implements View.OnClickListener {

	public SimejiIntentClickListener(BasePostActivity owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(android.view.View view) {
		switch (this.mode) {
			case 0:
				BasePostActivity this$0 = this.owner;
				Intrinsics.checkNotNullParameter(this$0, "this$0");
				try {
					android.content.Intent intent = new android.content.Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT");
					intent.putExtra("replace_key", "");
					this$0.pickImageLauncher.launch(intent, null);
				} catch (android.content.ActivityNotFoundException e) {
					jp.quasatro.util.MyLog.e(e.getMessage(), e);
					android.widget.Toast.makeText(this$0, "マッシュルームが見つかりませんでした。\n\nマッシュルームを利用することで絵文字が入力できます。\nGoogle Play ストアからダウンロードしてください。", 1).show();
				}
				return;
			case 1:
				BasePostActivity this$02 = this.owner;
				Intrinsics.checkNotNullParameter(this$02, "this$0");
				// A tap on a slot that already holds a photo does nothing in this listener.
				if (!this$02.photoState.getPhoto1Selected()) {
					// The tapped view and the slot number are handed to requestPhotoPermission.
					this$02.requestPhotoPermission(view, 1);
				}
				return;
			case 2:
				BasePostActivity this$03 = this.owner;
				Intrinsics.checkNotNullParameter(this$03, "this$0");
				if (!this$03.photoState.getPhoto2Selected()) {
					this$03.requestPhotoPermission(view, 2);
				}
				return;
			default:
				BasePostActivity this$04 = this.owner;
				Intrinsics.checkNotNullParameter(this$04, "this$0");
				if (!this$04.photoState.getPhoto3Selected()) {
					this$04.requestPhotoPermission(view, 3);
				}
			}
	}

	public final int mode;
	public final BasePostActivity owner;
}
