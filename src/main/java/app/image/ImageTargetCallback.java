package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import r3.t_2;

// コールバック退避用のTarget
public final class ImageTargetCallback implements G0.c_2 {
    /**
     * Only f stores a result. c and j do nothing, so the holder stays null unless an image
     * arrives.
     */
    public final t_2 target;
    public final EmojiImageGetter owner;
    public final int size;
    public final int sizeMode;

    public ImageTargetCallback(t_2 target, EmojiImageGetter owner, int size, int sizeMode) {
        this.sizeMode = sizeMode;
        this.target = target;
        this.owner = owner;
        this.size = size;
    }

    @Override
    public final void c(Drawable drawable) {
    }

    @Override
    public final void j(Drawable drawable) {
    }

    @Override
    public final void f(Drawable drawable) {
        // Both branches do the same work. sizeMode only tells callers apart: 0 is the memory check
        // and 1 is the launcher.
        switch (sizeMode) {
            case 0: {
                t_2 resultHolder = this.target;
                EmojiImageGetter owner = this.owner;
                // Scales to a size by size square, times density, so non-square images are
                // stretched.
                Bitmap bitmap = EmojiImageGetter.drawableToBitmap(owner, drawable, this.size, this.size);
                resultHolder.a = bitmap;
            }
            break;
            default: {
                t_2 resultHolder2 = this.target;
                EmojiImageGetter owner2 = this.owner;
                Bitmap bitmap2 = EmojiImageGetter.drawableToBitmap(owner2, drawable, this.size, this.size);
                resultHolder2.a = bitmap2;
            }
            break;
        }
    }
}
