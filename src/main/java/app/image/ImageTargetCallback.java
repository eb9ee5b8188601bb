/*
 * Coil Target that converts a successful image into a bitmap through
 * EmojiImageGetter.drawableToBitmap. It leaves the bitmap in a shared holder for the request's
 * listener to read.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import coil.target.Target;
import kotlin.jvm.internal.Ref;

// コールバック退避用のTarget
public final class ImageTargetCallback implements Target {
    /**
     * Only onSuccess stores a result. onStart and onError do nothing, so the holder stays null unless an image
     * arrives.
     */
    public final Ref.ObjectRef target;
    public final EmojiImageGetter owner;
    /**
     * Edge length used for both width and height before density scaling. For example, 60 at 320
     * dpi, with a bitmap that carries a density, gives a 120 × 120 bitmap.
     */
    public final int size;
    public final int sizeMode;

    public ImageTargetCallback(Ref.ObjectRef target, EmojiImageGetter owner, int size, int sizeMode) {
        this.sizeMode = sizeMode;
        this.target = target;
        this.owner = owner;
        this.size = size;
    }

    @Override
    public final void onStart(Drawable drawable) {
    }

    @Override
    public final void onError(Drawable drawable) {
    }

    @Override
    public final void onSuccess(Drawable drawable) {
        // sizeMode 0 (memory request) and any other value (1 from ImageRequestLauncher) run the
        // same conversion. If drawableToBitmap throws IllegalArgumentException, the holder is not
        // set.
        switch (sizeMode) {
            case 0: {
                Ref.ObjectRef resultHolder = this.target;
                EmojiImageGetter owner = this.owner;
                Bitmap bitmap = EmojiImageGetter.drawableToBitmap(owner, drawable, this.size, this.size);
                resultHolder.element = bitmap;
            }
            break;
            default: {
                Ref.ObjectRef resultHolder2 = this.target;
                EmojiImageGetter owner2 = this.owner;
                Bitmap bitmap2 = EmojiImageGetter.drawableToBitmap(owner2, drawable, this.size, this.size);
                resultHolder2.element = bitmap2;
            }
            break;
        }
    }
}
