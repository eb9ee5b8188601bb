/*
 * Binds the animating target to a single ImageView. Two targets are equal when they wrap the same
 * view, and the hash code is the view's hash code.
 */
package app.imagetarget;

import android.widget.ImageView;

import intrinsics.Intrinsics;

public final class ImageViewTarget extends AnimatableImageTarget {
    public final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof ImageViewTarget)
            return Intrinsics.areEqual(view, ((ImageViewTarget) other).view);

        return false;
    }

    @Override
    public int hashCode() {
        return view.hashCode();
    }
}
