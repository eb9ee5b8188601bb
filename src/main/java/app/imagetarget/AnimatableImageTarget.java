/*
 * Puts load-state drawables (placeholder, result and error) into an image view and starts or stops
 * an animatable drawable to follow whether the lifecycle owner is started. Every drawable goes in
 * through setDrawable, which stops the old animation before the swap. The running flag, set by
 * onStart and onStop, then decides whether the current drawable plays.
 */
package app.imagetarget;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Shows drawables in an image view and runs an {@link Animatable} drawable while the lifecycle owner is started.
 */
public abstract class AnimatableImageTarget implements DefaultLifecycleObserver, DrawableTarget {
    public boolean running;

    @Override
    public final void onError(Drawable error) {
        setDrawable(error);
    }

    @Override
    public final void onStart(Drawable placeholder) {
        setDrawable(placeholder);
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        running = false;
        updateAnimation();
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        running = true;
        updateAnimation();
    }

    @Override
    public final void onSuccess(Drawable result) {
        setDrawable(result);
    }

    public final void updateAnimation() {
        // Casts this to ImageViewTarget, so any subclass other than ImageViewTarget fails here
        // with ClassCastException.
        Drawable view = ((ImageViewTarget) this).view.getDrawable();
        Animatable animatableDrawable = (view instanceof Animatable) ? (Animatable) view : null;
        if (animatableDrawable == null) return;

        if (running) {
            animatableDrawable.start();
        } else {
            animatableDrawable.stop();
        }
    }

    public final void setDrawable(Drawable result) {
        ImageView view = ((ImageViewTarget) this).view;
        Drawable oldResult = view.getDrawable();
        // Stops the outgoing drawable first so it does not keep animating after it has been
        // replaced.
        Object obj = oldResult instanceof Animatable ? oldResult : null;
        if (obj != null) {
            ((Animatable) obj).stop();
        }
        view.setImageDrawable(result);
        // After the swap, a new animatable drawable is started only if running is true.
        updateAnimation();
    }
}
