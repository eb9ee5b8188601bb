package layouts;

import android.webkit.WebView;
import android.widget.ImageButton;

import binding.ActivityBindings;

/**
 * The detail screen's views, checked and bound once by ViewBindingFactory (mode 0).
 */
public final class DetailViews {
    public final ImageButton backButton;
    public final ActivityBindings searchBar;
    public final WebView webView;

    public DetailViews(ImageButton backButton, ActivityBindings searchBar, WebView webView) {
        this.backButton = backButton;
        this.searchBar = searchBar;
        this.webView = webView;
    }
}
