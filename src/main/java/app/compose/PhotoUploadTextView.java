/*
 * EmojiImageGetter subclass with no behavior of its own; it only passes the activity and target
 * TextView to the parent.
 */
package app.compose;

import android.widget.TextView;

import app.base.BaseActivity;
import app.image.EmojiImageGetter;

public final class PhotoUploadTextView extends EmojiImageGetter {

	public PhotoUploadTextView(BaseActivity activity, TextView textView) {
		super(activity, textView);
	}
}
