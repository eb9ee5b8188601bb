/*
 * Holds a fixed reference to one ImageViewerActivity, set at construction.
 */
package app.ui.handlers;

import tkmv.ui.ImageViewerActivity;

public final class ImageViewerHolder {

    public final ImageViewerActivity activity;

    public ImageViewerHolder(ImageViewerActivity activity) {
        this.activity = activity;
    }
}
