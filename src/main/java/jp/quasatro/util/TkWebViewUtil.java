/*
 * Resumes or pauses a WebView together with its JavaScript timers, logging each switch.
 */
package jp.quasatro.util;

import android.webkit.WebView;

public final class TkWebViewUtil {
    public static final TkWebViewUtil INSTANCE = new TkWebViewUtil();

    private TkWebViewUtil() {
    }

    public static final void updateWebViewResumeState(WebView webView, boolean resume) {
        if (resume) {
            MyLog.d("webview resume");
            try {
                webView.onResume();
            } catch (Exception e) {
                MyLog.w(e);
            }
            // Timers are switched even when onResume or onPause failed; this timer state applies
            // to every WebView in the process.
            webView.resumeTimers();
            return;
        }
        MyLog.d("webview pause");
        try {
            webView.onPause();
        } catch (Exception e) {
            MyLog.w(e);
        }
        webView.pauseTimers();
    }
}
