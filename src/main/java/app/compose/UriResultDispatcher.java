/*
 * Forwards a slot number and image Uri from the camera path to PhotoCaptureHelper. If the helper
 * has a loadAction set, that callback receives the pair; otherwise showPhoto displays it. The mode
 * only selects among three identical branches, so every mode behaves the same way.
 */
package app.compose;

import android.net.Uri;

import kotlin.jvm.functions.Function2;

public final class UriResultDispatcher {
    public final int mode;
    public final PhotoCaptureHelper owner;

    public UriResultDispatcher(PhotoCaptureHelper photoCaptureHelper, int i) {
        this.mode = i;
        this.owner = photoCaptureHelper;
    }

    /**
     * i is the slot number supplied by the caller, not this.mode. For example, dispatch(2, uri) on
     * a mode-0 instance still targets slot 2.
     */
    public final void dispatch(int i, Uri uri) {
        int i2 = this.mode;
        PhotoCaptureHelper photoCaptureHelper = this.owner;
        switch (i2) {
            case 0:
                // loadAction is read when dispatch runs, not when the object is built, so setting
                // it later still redirects results.
                Function2 function2 = photoCaptureHelper.loadAction;
                if (function2 != null) {
                    function2.invoke(Integer.valueOf(i), uri);
                    return;
                } else {
                    photoCaptureHelper.showPhoto(i, uri);
                    return;
                }
            case 1:
                Function2 function22 = photoCaptureHelper.loadAction;
                if (function22 != null) {
                    function22.invoke(Integer.valueOf(i), uri);
                    return;
                } else {
                    photoCaptureHelper.showPhoto(i, uri);
                    return;
                }
            default:
                Function2 function23 = photoCaptureHelper.loadAction;
                if (function23 != null) {
                    function23.invoke(Integer.valueOf(i), uri);
                    return;
                } else {
                    photoCaptureHelper.showPhoto(i, uri);
                    return;
                }
        }
    }
}
