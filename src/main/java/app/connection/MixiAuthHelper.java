package app.connection;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import binding.DialogBinding;
import callback.ResultCallback;
import config.StoredValue;
import listeners.CancelHandler;
import tasks.PendingTask;
import tasks.TaskResult;
import theme.ThemeColors;
import ui.BaseActivity;
import views.ViewFinder;
import visitor.IntContainer;
import visitor.IntSource;
import visitor.IntVisitor;
import web.AuthChromeClient;
import web.AuthWebViewClient;

import java.util.ArrayDeque;
import java.util.Queue;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkWebViewUtil;
import jp.quasatro.util.WebViewCookieUtil;

import org.json.JSONArray;

/**
 * The constructor decides which methods work. showAuthDialog needs the BaseActivity constructor,
 * visit needs the IntContainer/StringBuilder one, and enqueue/drainQueue need lock to be a shared
 * monitor, such as the no-argument one.
 */
public final class MixiAuthHelper implements IntVisitor {
    // The meaning of these fields depends on the constructor used:
    // lock object, activity, string or builder; task queue, binding or container; and a flag.
    public final Object lock;
    public Object queue;
    public boolean draining;

    public MixiAuthHelper() {
        lock = new Object();
    }

    public MixiAuthHelper(BaseActivity mActivity, boolean draining) {
        lock = mActivity;
        this.draining = draining;
    }

    public MixiAuthHelper(String name, boolean draining) {
        queue = "com.google.android.gms";
        this.lock = name;
        this.draining = draining;
    }

    public MixiAuthHelper(IntContainer container, StringBuilder builder) {
        this.queue = container;
        this.lock = builder;
        // draining starts true so visit writes no separator before the first value.
        draining = true;
    }

    public static void saveCookies(String url) {
        MyLog.dd("\u30af\u30c3\u30ad\u30fc\u4fdd\u5b58");
        SharedPreferences sharedPreferences = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
        // Cookies are stored only once. Later calls never overwrite the saved array, even for a
        // different url.
        if (!sharedPreferences.contains("mixi_cookies")) {
            MyLog.dd("\u672a\u4fdd\u5b58\u306a\u306e\u3067\u4fdd\u5b58\u3059\u308b: url[" + url + "]");
            JSONArray array = WebViewCookieUtil.INSTANCE.toJsonArray(url, "/", ".mixi.jp");
            MyLog.dd("cookie count: " + array.length());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("mixi_cookies", array.toString());
            // apply() writes to disk in the background. The value is visible in memory at once,
            // but may not be persisted yet.
            editor.apply();
            MyLog.ii("cookie saved");
        } else {
            MyLog.dd("\u4fdd\u5b58\u6e08\u307f\u306a\u306e\u3067\u4fdd\u5b58\u3057\u306a\u3044: url[" + url + "]");
        }
    }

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
        }
        ((StringBuilder) builder).append(value);
    }

    public final void showAuthDialog(ResultCallback callback) {
        MyLog.dd("start");
        // lock must be the BaseActivity here, or this cast throws.
        Activity activity = (BaseActivity) this.lock;
        View view = LayoutInflater.from(activity).inflate(2131427373, null, false);
        // missingId follows each lookup, so the exception below names the first view that was not
        // found.
        int missingId = 2131230949;
        WebView webView = (WebView) ViewFinder.findChildById(view, 2131230949);
        if (webView != null) {
            missingId = 2131231047;
            ProgressBar progressBar = (ProgressBar) ViewFinder.findChildById(view, 2131231047);
            if (progressBar != null) {
                missingId = 2131231048;
                TextView loadingView = (TextView) ViewFinder.findChildById(view, 2131231048);
                if (loadingView != null) {
                    this.queue = new DialogBinding((LinearLayout) view, webView, progressBar, loadingView);
                    DialogBinding binding = (DialogBinding) this.queue;
                    TextView loadingText = (TextView) binding.loadingText;
                    progressBar.setVisibility(0);
                    loadingText.setVisibility(0);
                    loadingText.setTextColor(ThemeColors.current.textColor);
                    WebView dialogWebView = (WebView) binding.webView;
                    TkWebViewUtil.INSTANCE.updateWebViewResumeState(dialogWebView, true);
                    Dialog dialog = new Dialog(activity);
                    dialog.setContentView((LinearLayout) binding.root);
                    dialog.setTitle("mixi API \u8a8d\u8a3c");
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(new CancelHandler(1, callback));
                    // Cookies are loaded into the WebView before loadUrl, so the first request
                    // already carries them.
                    MyLog.ii("sync cookies (" + WebViewCookieUtil.INSTANCE.loadCookie(new StoredValue(11).get(), activity, "mixi.jp")
                            + ")");
                    dialogWebView.getSettings().setJavaScriptEnabled(true);
                    // The WebView starts invisible (4) while the progress bar and loading text are
                    // visible. All three go to AuthWebViewClient.
                    dialogWebView.setVisibility(4);
                    dialogWebView.setWebViewClient(new AuthWebViewClient(progressBar, loadingText, dialogWebView, this, dialog, callback));
                    dialogWebView.setWebChromeClient(new AuthChromeClient());
                    dialogWebView.loadUrl("https://mixi.jp/connect_authorize.pl?client_id=YOUR_CLIENT_ID&response_type=code&scope=r_profile%20w_profile%20r_profile_name%20r_profile_last_login%20r_updates%20r_voice%20w_voice%20w_share%20r_photo%20w_photo%20r_message%20w_message%20w_diary&display=smartphone&state=1");
                    dialog.show();
                    // Sizing happens after show(). The window takes 95% of screen width and 80% of
                    // height, e.g. 1080x1920 gives 1026x1536. A null window keeps its default
                    // size.
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    double width = metrics.widthPixels * 0.95;
                    double height = metrics.heightPixels * 0.8;
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setLayout((int) width, (int) height);
                    }
                    return;
                }
            }
        }
        // Reached only when a lookup returned null. missingId holds that view's ID.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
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
