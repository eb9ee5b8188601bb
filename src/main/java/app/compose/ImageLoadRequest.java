/*
 * Holds the inputs for one BitmapLoader run: the content Uri, the resolver that opens it, the
 * target size used for sampling, and weak references to the views.
 */
package app.compose;

import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLoadRequest {
    public final WeakReference<View> viewRef;
    /**
     * Held weakly, so a pending load does not keep the view alive. BitmapLoader returns null once
     * the reference is cleared.
     */
    public final WeakReference<ImageView> imageViewRef;
    public final Uri uri;
    public final String path;
    public final ContentResolver resolver;
    /**
     * The image size is divided by these target dimensions to get the sample size. Both must be
     * positive, because 0 makes the division throw and the load return null.
     */
    public final int width;
    public final int height;

    public ImageLoadRequest(View view, ContentResolver contentResolver, ImageView imageView, Uri uri2, int i, int i2) {
        Intrinsics.checkNotNullParameter(contentResolver, "cr");
        this.viewRef = new WeakReference<>(view);
        this.imageViewRef = new WeakReference<>(imageView);
        this.uri = uri2;
        // uri2 must be non-null, since toString is called on it directly.
        String uri3 = uri2.toString();
        Intrinsics.checkNotNullExpressionValue(uri3, "toString(...)");
        this.path = uri3;
        this.resolver = contentResolver;
        this.width = i;
        this.height = i2;
    }
}
