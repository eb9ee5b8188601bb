/*
 * Shows a dialog holding a WebView that loads the mixi authorization page, and saves mixi cookies
 * to SharedPreferences. showAuthDialog inflates the layout, stores its DialogBinding in queue, and
 * syncs stored cookies into the WebView. It then hands the dialog, views, this helper and the
 * callback to AuthWebViewClient, which handles page progress. The callback also receives cancel
 * events through CancelHandler.
 */
package app.connection;

import tkmv.R;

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

import android.webkit.WebChromeClient;

import app.webview.AppUtilityHandler;
import binding.DialogBinding;
import kotlin.jvm.functions.Function1;
import listeners.CancelHandler;
import tkmv.model.Theme;
import web.AuthWebViewClient;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkWebViewUtil;
import jp.quasatro.util.WebViewCookieUtil;

import org.json.JSONArray;

/**
 * The mixi API authorization dialog of an activity.
 */
public final class MixiAuthHelper {
    // The activity, the dialog's binding once shown, and a flag.
    public final Object lock;
    /**
     * Set to the DialogBinding only after all three required views are found.
     */
    public Object queue;
    public boolean draining;

    public MixiAuthHelper(Activity mActivity, boolean draining) {
        lock = mActivity;
        this.draining = draining;
    }

    /**
     * Stores the cookies for the given URL under the "mixi_cookies" key in the "TkViewer"
     * preferences, at most once. If the key already exists, later calls only log and never
     * overwrite it.
     */
    public static void saveCookies(String url) {
        MyLog.dd("\u30af\u30c3\u30ad\u30fc\u4fdd\u5b58");
        SharedPreferences sharedPreferences = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
        if (!sharedPreferences.contains("mixi_cookies")) {
            MyLog.dd("\u672a\u4fdd\u5b58\u306a\u306e\u3067\u4fdd\u5b58\u3059\u308b: url[" + url + "]");
            // Cookies are collected with path "/" and domain ".mixi.jp" and serialized as a JSON
            // array string.
            JSONArray array = WebViewCookieUtil.INSTANCE.toJsonArray(url, "/", ".mixi.jp");
            MyLog.dd("cookie count: " + array.length());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("mixi_cookies", array.toString());
            // apply() writes asynchronously, so a read straight after this may still see the old
            // file on disk but sees the new value in memory.
            editor.apply();
            MyLog.ii("cookie saved");
        } else {
            MyLog.dd("\u4fdd\u5b58\u6e08\u307f\u306a\u306e\u3067\u4fdd\u5b58\u3057\u306a\u3044: url[" + url + "]");
        }
    }

    public final void showAuthDialog(Function1 callback) {
        MyLog.dd("start");
        Activity activity = (Activity) this.lock;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_mixi_auth, null, false);
        // missingId always holds the ID of the next lookup. If any lookup returns null, the
        // exception below names that exact view.
        int missingId = R.id.auth_web_view;
        WebView webView = (WebView) view.findViewById(R.id.auth_web_view);
        if (webView != null) {
            missingId = R.id.auth_progress;
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.auth_progress);
            if (progressBar != null) {
                missingId = R.id.auth_loading_text;
                TextView loadingView = (TextView) view.findViewById(R.id.auth_loading_text);
                if (loadingView != null) {
                    this.queue = new DialogBinding((LinearLayout) view, webView, progressBar, loadingView);
                    DialogBinding binding = (DialogBinding) this.queue;
                    TextView loadingText = binding.loadingText;
                    // 0 is View.VISIBLE: the progress bar and loading text show while the page
                    // loads.
                    progressBar.setVisibility(0);
                    loadingText.setVisibility(0);
                    loadingText.setTextColor(Theme.themeColor.bodyTextColor);
                    WebView dialogWebView = binding.webView;
                    TkWebViewUtil.INSTANCE.updateWebViewResumeState(dialogWebView, true);
                    Dialog dialog = new Dialog(activity);
                    dialog.setContentView(binding.root);
                    dialog.setTitle("mixi API \u8a8d\u8a3c");
                    dialog.setCancelable(true);
                    // Cancelling with back or an outside tap goes to CancelHandler with the same
                    // callback that the web client uses.
                    dialog.setOnCancelListener(new CancelHandler(1, callback));
                    // Loads the cookie array from AppUtilityHandler into the WebView cookie store
                    // for mixi.jp before the page loads, so the request carries them. The log line
                    // records the result.
                    MyLog.ii("sync cookies (" + WebViewCookieUtil.INSTANCE.loadCookie(new AppUtilityHandler(11).getCookiesArray(), activity, "mixi.jp")
                            + ")");
                    dialogWebView.getSettings().setJavaScriptEnabled(true);
                    // 4 is View.INVISIBLE: the WebView keeps its layout space but stays hidden
                    // until the web client changes it.
                    dialogWebView.setVisibility(4);
                    dialogWebView.setWebViewClient(new AuthWebViewClient(progressBar, loadingText, dialogWebView, this, dialog, callback));
                    dialogWebView.setWebChromeClient(new WebChromeClient());
                    // JavaScript is enabled above, before this load, so the authorization page can
                    // run scripts from its first request.
                    dialogWebView.loadUrl("https://mixi.jp/connect_authorize.pl?client_id=YOUR_CLIENT_ID&response_type=code&scope=r_profile%20w_profile%20r_profile_name%20r_profile_last_login%20r_updates%20r_voice%20w_voice%20w_share%20r_photo%20w_photo%20r_message%20w_message%20w_diary&display=smartphone&state=1");
                    dialog.show();
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The dialog is sized to 95% of screen width and 80% of screen height. For
                    // example, a 1080x1920 display gives 1026x1536, with fractions truncated by
                    // the int casts.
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
        // Reached only when one of the three views is missing. The inflated view itself is never
        // null, so getResources is always available.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
