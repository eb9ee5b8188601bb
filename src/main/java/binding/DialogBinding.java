/*
 * Bundles the dialog's root layout, web view, progress bar and loading text in public final fields
 * that the constructor sets once, and holds no logic.
 */
package binding;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of the mixi API authorization dialog layout.
 */
public final class DialogBinding {
    public final LinearLayout root;
    public final WebView webView;
    public final ProgressBar progressBar;
    public final TextView loadingText;

    /**
     * Views are stored as passed, without null checks.
     */
    public DialogBinding(LinearLayout root, WebView webView, ProgressBar progressBar, TextView loadingText) {
        this.root = root;
        this.webView = webView;
        this.progressBar = progressBar;
        this.loadingText = loadingText;
    }
}
