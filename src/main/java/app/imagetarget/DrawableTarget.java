package app.imagetarget;

import android.graphics.drawable.Drawable;

/**
 * Receives the drawables to display.
 */
public interface DrawableTarget {
    /**
     * Receives the placeholder to show while a load is under way.
     */
    void onStart(Drawable drawable);

    void onSuccess(Drawable drawable);

    void onError(Drawable drawable);
}
