/*
 * Reloads the detail activity's current URL in AUTO_RELOAD mode when run. The callbacks post it
 * 500 ms after a successful action, with a mode from 0 to 3 set by the caller. Every branch of the
 * switch does the same reload, so the mode does not change the result.
 */
package app.toppage;

import app.detail.DetailCommentActions;
import app.ui.handlers.ReloadMode;

import kotlin.jvm.internal.Intrinsics;

public final class ReloadDetailRunnable implements Runnable {

    /**
     * Only selects a switch branch; any value, including ones above 3, ends in the same reload.
     */
    public final int mode;
    public final DetailCommentActions host;

    public ReloadDetailRunnable(DetailCommentActions host, int i) {
        this.mode = i;
        this.host = host;
    }

    @Override
    // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DetailCommentActions this$0 = this.host;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // currentUrl is read when the runnable runs, not when it was posted.
                this$0.activity.loadUrlWithType(this$0.activity.currentUrl, ReloadMode.AUTO_RELOAD);
                break;
            case 1:
                DetailCommentActions this$02 = this.host;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                this$02.activity.loadUrlWithType(this$02.activity.currentUrl, ReloadMode.AUTO_RELOAD);
                break;
            case 2:
                DetailCommentActions this$03 = this.host;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                this$03.activity.loadUrlWithType(this$03.activity.currentUrl, ReloadMode.AUTO_RELOAD);
                break;
            default:
                DetailCommentActions this$04 = this.host;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                this$04.activity.loadUrlWithType(this$04.activity.currentUrl, ReloadMode.AUTO_RELOAD);
                break;
        }
    }
}
