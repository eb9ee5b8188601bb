/*
 * Rotates the image viewer's picture on click, with actionType fixed at construction: 0 turns it
 * left, any other value turns it right.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;


import jp.quasatro.ui.MyImageView;

import tkmv.ui.ImageViewerActivity;

public final class RotateClickListener implements View.OnClickListener {
    public final int actionType;
    public final MyImageView imageView;

    public RotateClickListener(MyImageView myImageView, int i) {
        this.actionType = i;
        this.imageView = myImageView;
    }

    @Override
    public final void onClick(View it) {
        int i = this.actionType;
        MyImageView imageView = this.imageView;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(imageView, "$imageView");
                imageView.rotateLeft();
                // Each rotation is followed by fitAndCentering, so the image is fitted to the view
                // and centred again after every turn.
                imageView.fitAndCentering();
                break;
            default:
                Intrinsics.checkNotNullParameter(imageView, "$imageView");
                imageView.rotateRight();
                imageView.fitAndCentering();
                break;
        }
    }
}
