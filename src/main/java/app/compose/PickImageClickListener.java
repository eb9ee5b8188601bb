/*
 * Handles taps on the two action-sheet entries that fill a photo slot, chosen by mode. Both
 * entries first dismiss the sheet. Mode 0 records captureTime and launches an image chooser
 * through the gallery launcher for slot 1, 2 or 3. Any other mode passes the slot number to
 * launchCamera.
 */
package app.compose;

import android.content.Intent;
import android.view.View;

import app.actionsheet.ActionSheetHolder;
import kotlin.jvm.internal.Intrinsics;

public final class PickImageClickListener implements View.OnClickListener {
    public final int mode;
    public final ActionSheetHolder qa;
    public final PhotoCaptureHelper owner;
    /**
     * Slot number from 1 to 3. It selects the launcher here and is passed on to launchCamera.
     */
    public final int index;

    public PickImageClickListener(ActionSheetHolder actionSheetHolder, PhotoCaptureHelper photoCaptureHelper, int i, int i2) {
        this.mode = i2;
        this.qa = actionSheetHolder;
        this.owner = photoCaptureHelper;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        int i2 = this.index;
        PhotoCaptureHelper photoCaptureHelper = this.owner;
        ActionSheetHolder actionSheetHolder = this.qa;
        switch (i) {
            case 0:
                // pick an image from the gallery into slot 1..3
                Intrinsics.checkNotNullParameter(actionSheetHolder, "$qa");
                Intrinsics.checkNotNullParameter(photoCaptureHelper, "this$0");
                actionSheetHolder.dismiss();
                // captureTime is set before the slot check, so it is updated even for an index
                // outside 1 to 3 that launches nothing.
                photoCaptureHelper.captureTime = System.currentTimeMillis();
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                switch (i2) {
                    case 1:
                        photoCaptureHelper.galleryLauncher1.launch(Intent.createChooser(intent, "Pick Image"), null);
                        return;
                    case 2:
                        photoCaptureHelper.galleryLauncher2.launch(Intent.createChooser(intent, "Pick Image"), null);
                        return;
                    case 3:
                        photoCaptureHelper.galleryLauncher3.launch(Intent.createChooser(intent, "Pick Image"), null);
                        return;
                    // Index 0 or any index above 3 returns without launching, after the sheet has
                    // already been dismissed.
                    default:
                        return;
                }
            default:
                Intrinsics.checkNotNullParameter(actionSheetHolder, "$qa");
                Intrinsics.checkNotNullParameter(photoCaptureHelper, "this$0");
                actionSheetHolder.dismiss();
                photoCaptureHelper.launchCamera(i2);
                return;
        }
    }
}
