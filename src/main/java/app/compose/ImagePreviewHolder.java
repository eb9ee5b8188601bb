/*
 * Holder for two ImageView references, a thumbnail and a preview, with no behavior of its own.
 */
package app.compose;

import android.widget.ImageView;

public final class ImagePreviewHolder {

	public ImageView thumbnail;

	public ImageView preview;
}
