/*
 * Drives find-in-page from the search bar's buttons, with one instance per button: mode 0 for the
 * next match, others for the previous one. Both pass the current text to the shared
 * SearchController.
 */
package app.detail;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import tkmv.ui.DetailActivity;

public final class SearchClickListener implements View.OnClickListener {
    public final int mode;
    public final DetailActivity activity;
    public final SearchController owner;
    public final EditText searchText;

    public SearchClickListener(DetailActivity detailActivity, SearchController controller, EditText editText, int mode) {
        this.mode = mode;
        this.activity = detailActivity;
        this.owner = controller;
        this.searchText = editText;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        EditText editText = this.searchText;
        SearchController controller = this.owner;
        DetailActivity detailActivity = this.activity;
        // mode 0 searches forward, any other mode backward
        switch (mode) {
            case 0:
                {
                    // The WebView is fetched from the activity's binding on each click, not held
                    // by the listener.
                    WebView webView = detailActivity.getBinding().webView;
                    controller.search(editText, webView, true);
                    return;
                }
            default:
                {
                    WebView webView = detailActivity.getBinding().webView;
                    controller.search(editText, webView, false);
                    return;
                }
        }
    }
}
