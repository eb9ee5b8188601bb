/*
 * Scrolls a DetailActivity's WebView down on a space key release, stopping once the page's end is
 * in view.
 */
package app.ui.handlers;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import app.connection.UrlUtil;
import tkmv.ui.DetailActivity;

public final class SpaceKeyScrollListener implements View.OnKeyListener {
    public final WebView webView;
    public final DetailActivity activity;

    public SpaceKeyScrollListener(WebView webView, DetailActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        WebView webView = this.webView;
        DetailActivity activity = this.activity;
        int action = event.getAction();
        // Stays false for other keys, key-down events, or when no valid page or response text is
        // loaded.
        boolean handled = false;
        // On space key release, scroll down by most of a page unless the end is already visible
        if (action == 1 && keyCode == 62 && UrlUtil.isValidUrl(webView.getUrl()) && activity.responseText != null) {
            int scrollY = webView.getScrollY();
            float contentHeight = webView.getContentHeight();
            int scaledContentHeight = (int) (webView.getScale() * contentHeight);
            int height = webView.getHeight();
            activity.getLogger().ii("scroll by space: " + height);
            // Example: scrollY 1500 plus height 800 gives 2300, above a scaled content height of
            // 2000, so no fling starts.
            if (scrollY + height > scaledContentHeight) {
                activity.getLogger()
                        .dd("末尾を超えているので移動しない");
            } else {
                // The step is 90% of the visible height, e.g. 720 for 800, turned into a fling
                // value by computeFlingDistance.
                webView.flingScroll(0, (int) activity.computeFlingDistance((int) (height * 0.9)));
            }
            handled = true;
        }
        return handled;
    }
}
