// The parts of MixiAuthHelper.java that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import callback.ResultCallback;
import config.StoredValue;

import tasks.PendingTask;
import tasks.TaskResult;
import theme.ThemeColors;
import ui.BaseActivity;
import views.ViewFinder;
import visitor.IntContainer;
import visitor.IntSource;
import visitor.IntVisitor;
import web.AuthChromeClient;

import java.util.ArrayDeque;
import java.util.Queue;

 * The constructor decides which methods work. showAuthDialog needs the BaseActivity constructor,
 * visit needs the IntContainer/StringBuilder one, and enqueue/drainQueue need lock to be a shared
 * monitor, such as the no-argument one.

public final class MixiAuthHelper implements IntVisitor {
    // The meaning of these fields depends on the constructor used:
    // lock object, activity, string or builder; task queue, binding or container; and a flag.

    public MixiAuthHelper() {
        lock = new Object();

    public MixiAuthHelper(BaseActivity mActivity, boolean draining) {

    public MixiAuthHelper(String name, boolean draining) {
        queue = "com.google.android.gms";
        this.lock = name;
        this.draining = draining;

    public MixiAuthHelper(IntContainer container, StringBuilder builder) {
        this.queue = container;
        this.lock = builder;
        // draining starts true so visit writes no separator before the first value.
        draining = true;

    // Appends the value to the builder, separated by ", " after the first one.
    @Override
    public final void visit(IntSource source, int value) {
        // Example: visiting 3, 5 and then 8 with an empty builder leaves "3, 5, 8".
        boolean first = this.draining;
        Object builder = this.lock;
        if (first) {
            this.draining = false;
        } else {
            ((StringBuilder) builder).append(", ");

        ((StringBuilder) builder).append(value);

    public final void showAuthDialog(ResultCallback callback) {

        // lock must be the BaseActivity here, or this cast throws.
        Activity activity = (BaseActivity) this.lock;

        WebView webView = (WebView) ViewFinder.findChildById(view, 2131230949);

            ProgressBar progressBar = (ProgressBar) ViewFinder.findChildById(view, 2131231047);

                TextView loadingView = (TextView) ViewFinder.findChildById(view, 2131231048);

                    loadingText.setTextColor(ThemeColors.current.textColor);

                    MyLog.ii("sync cookies (" + WebViewCookieUtil.INSTANCE.loadCookie(new StoredValue(11).get(), activity, "mixi.jp")

                    dialogWebView.setWebChromeClient(new AuthChromeClient());

                }
            }
        }

    }
    public final void enqueue(PendingTask task) {
        // The queue is created lazily. Every access to it and to draining holds this same lock.
        synchronized (lock) {
            if ((Queue) queue == null) {
                queue = new ArrayDeque<>();
            }
            ((Queue) queue).add(task);
        }
    }
    /**
     * Runs queued tasks in FIFO order on the calling thread. A call arriving during a drain
     * returns at once, and the running drain also picks up tasks enqueued meanwhile.
     */
    public final void drainQueue(TaskResult result) {
        synchronized (lock) {
            // Does nothing if nothing was ever enqueued.
            if ((Queue) queue == null || draining) {
                return;
            }
            draining = true;
        }
        // Tasks run outside the lock, so a task can enqueue further tasks. draining is cleared
        // only when the queue is found empty under the lock.
        PendingTask nextTask;
        while (true) {
            synchronized (lock) {
                nextTask = (PendingTask) ((Queue) queue).poll();
                if (nextTask == null) {
                    draining = false;
                    return;
                }
            }
            nextTask.run(result);
        }
    }
}
