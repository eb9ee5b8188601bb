package app.listeners;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that hides the view when the animation ends (kind 2: the image viewer's
 * size text after its fade-out).
 */
public final class AnimationListener implements Animation.AnimationListener {
    public final View view;
    public final int kind;

    public AnimationListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
