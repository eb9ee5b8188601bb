/*
 * Handles clicks on the image viewer's controls, with actionType fixed at construction: 0 finishes
 * the activity, and any other value opens a two-item dialog.
 */
package app.ui.handlers;

import tkmv.R;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import app.dialog.AlertBuilder;
import icon.IconType;


import tkmv.ui.ImageViewerActivity;

public final class ImageViewerCloseListener implements View.OnClickListener {
    /**
     * Only 0 has its own branch; every other value takes the dialog branch.
     */
    public final int actionType;
    public final ImageViewerActivity activity;

    public ImageViewerCloseListener(ImageViewerActivity imageViewerActivity, int i) {
        this.actionType = i;
        this.activity = imageViewerActivity;
    }

    @Override
    public final void onClick(View it) {
        int i = this.actionType;
        ImageViewerActivity imageViewerActivity = this.activity;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(imageViewerActivity, "this$0");
                imageViewerActivity.finish();
                break;
            default:
                Intrinsics.checkNotNullParameter(imageViewerActivity, "this$0");
                // Each item pairs a string resource and an icon with its action, and the items
                // appear in the order they are added.
                AlertBuilder alertBuilder = new AlertBuilder(imageViewerActivity);
                // Each item is bound to a StoragePermissionAction with its own code (2 or 3).
                AlertBuilder.addItem(alertBuilder, R.string.image_viewer_save, IconType.DOWNLOAD, new StoragePermissionAction(imageViewerActivity, 2));
                AlertBuilder.addItem(alertBuilder, R.string.image_viewer_back, IconType.BACK, new StoragePermissionAction(imageViewerActivity, 3));
                alertBuilder.show();
                break;
        }
    }
}
