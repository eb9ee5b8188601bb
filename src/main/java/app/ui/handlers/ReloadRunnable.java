/*
 * Reloads the detail page after a post by asking the activity to load its current URL with
 * AUTO_RELOAD; the mode only decides whether a log line is written first.
 */
package app.ui.handlers;

import jp.quasatro.util.MyLog;

import tkmv.ui.DetailActivity;

/**
 * Reloads the current page after a post; mode 2 follows a failed comment post.
 */
public final class ReloadRunnable implements Runnable {
    public final int mode;
    public final DetailCommentController owner;

    public ReloadRunnable(DetailCommentController detailCommentController, int i) {
        this.mode = i;
        this.owner = detailCommentController;
    }

    @Override // java.lang.Runnable
    public void run() {
        int n = this.mode;
        DetailCommentController o = this.owner;

        DetailActivity activity;
        String url;

        switch (n) {
            case 0:
                activity = o.activity;
                // currentUrl is read when the runnable runs, one second after the response in
                // PostResultCallback, not when it was created.
                url = activity.currentUrl;

                activity.loadUrlWithType(url, ReloadMode.AUTO_RELOAD);
                return;
            case 1:
                activity = o.activity;
                url = activity.currentUrl;

                activity.loadUrlWithType(url, ReloadMode.AUTO_RELOAD);
                return;
            case 2:
                // Only mode 2, scheduled after a failed comment post, logs before reloading.
                MyLog.d("force logout, reload");
                activity = o.activity;
                url = activity.currentUrl;

                activity.loadUrlWithType(url, ReloadMode.AUTO_RELOAD);
                return;
            default:
                activity = o.activity;
                url = activity.currentUrl;

                activity.loadUrlWithType(url, ReloadMode.AUTO_RELOAD);
                return;
        }
    }
}
