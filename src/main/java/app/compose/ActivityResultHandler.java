/*
 * Routes an activity result to PhotoCaptureHelper according to mode. Modes 0 to 2 take the content
 * Uri from the result intent and pass it to showPhoto for slot 1, 2 or 3. Mode 3, mode 4 and any
 * higher mode pass the whole data intent to onCameraResult for slot 1, 2 or 3, with a
 * UriResultDispatcher of mode 0, 1 or 2. A result code other than RESULT_OK (-1) is ignored, so a
 * cancelled picker or camera leaves the slot untouched.
 */
package app.compose;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    /**
     * Selects the branch in onActivityResult. Any value above 4 falls to the default branch, which
     * behaves as the slot 3 camera case.
     */
    public final int mode;
    public final PhotoCaptureHelper owner;

    public ActivityResultHandler(PhotoCaptureHelper photoCaptureHelper, int i) {
        this.mode = i;
        this.owner = photoCaptureHelper;
    }

    @Override
    public final void onActivityResult(ActivityResult obj) {

        Intent intent;
        int i = this.mode;
        PhotoCaptureHelper photoCaptureHelper = this.owner;
        ActivityResult activityResult = obj;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(photoCaptureHelper, "this$0");
                // Both RESULT_OK and a non-null data intent are required. The Uri from
                // intent.getData() is not checked and is passed on even when it is null.
                if (activityResult.getResultCode() == -1 && (intent = activityResult.getData()) != null) {
                    photoCaptureHelper.showPhoto(1, intent.getData());
                    return;
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(photoCaptureHelper, "this$0");
                if (activityResult.getResultCode() == -1 && (intent = activityResult.getData()) != null) {
                    photoCaptureHelper.showPhoto(2, intent.getData());
                    return;
                }
                return;
            case 2:
                Intrinsics.checkNotNullParameter(photoCaptureHelper, "this$0");
                if (activityResult.getResultCode() == -1 && (intent = activityResult.getData()) != null) {
                    photoCaptureHelper.showPhoto(3, intent.getData());
                    return;
                }
                return;
            case 3:
                Intrinsics.checkNotNullParameter(photoCaptureHelper, "this$0");
                if (activityResult.getResultCode() == -1) {
                    // Unlike the gallery cases, the data intent is not null-checked here. It is
                    // handed to onCameraResult as it stands, together with a dispatcher that
                    // reports the slot's Uri.
                    photoCaptureHelper.onCameraResult(activityResult.getData(), 1, new UriResultDispatcher(photoCaptureHelper, 0));
                    return;
                }
                return;
            case 4:
                Intrinsics.checkNotNullParameter(photoCaptureHelper, "this$0");
                if (activityResult.getResultCode() == -1) {
                    photoCaptureHelper.onCameraResult(activityResult.getData(), 2, new UriResultDispatcher(photoCaptureHelper, 1));
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(photoCaptureHelper, "this$0");
                if (activityResult.getResultCode() == -1) {
                    photoCaptureHelper.onCameraResult(activityResult.getData(), 3, new UriResultDispatcher(photoCaptureHelper, 2));
                    return;
                }
                return;
        }
    }
}
