/*
 * Starts a find-in-page search when Enter is pressed in the search field. It writes
 * SearchController's lastQuery, so a later button tap with unchanged text moves through the
 * matches instead of searching anew.
 */
package app.detail;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.Method;

import tkmv.ui.DetailActivity;

public final class SearchKeyListener implements View.OnKeyListener {
    public final DetailActivity activity;
    public final SearchController finder;
    public final EditText searchText;

    public SearchKeyListener(DetailActivity detailActivity, SearchController controller, EditText editText) {
        this.activity = detailActivity;
        this.finder = controller;
        this.searchText = editText;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        DetailActivity detailActivity = this.activity;
        SearchController controller = this.finder;
        EditText editText = this.searchText;
        WebView webView = detailActivity.getBinding().webView;
        // Enter pressed: search the page for the typed text
        if (keyEvent.getAction() == 0 && i == 66) {
            controller.lastQuery = editText.getText().toString();
            webView.findAllAsync(controller.lastQuery);
            try {
                // hidden WebView API; ignored when unavailable
                Method method = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
                method.invoke(webView, Boolean.TRUE);
            } catch (Exception unused) {
            }
            // Focus moves to the next-match button once the search has started.
            Button button = detailActivity.getBinding().searchBar.searchNext;
            button.requestFocus();
        }
        // Returning false leaves every key, Enter included, to normal handling.
        return false;
    }
}
