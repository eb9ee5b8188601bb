/*
 * Wraps a MyImageView and an action code as a Runnable, so that a handler or thread can later run
 * one of two static MyImageView routines.
 */
package jp.quasatro.ui;

public final class ImageViewAction implements Runnable {
    public final int action;
    public final MyImageView imageView;

    public ImageViewAction(MyImageView myImageView, int i) {
        this.action = i;
        this.imageView = myImageView;
    }

    @Override
    public final void run() {
        int i = this.action;
        MyImageView imageView = this.imageView;
        // Code 0 redraws from inertia; any other code starts the inertial thread.
        switch (i) {
            case 0:
                MyImageView.redrawFromInertia(imageView);
                return;
            default:
                MyImageView.runInertialThread(imageView);
                return;
        }
    }
}
