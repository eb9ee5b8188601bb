/*
 * Holds find-in-page state for a WebView: lastQuery remembers the text last searched, so repeating
 * it steps to the next or previous match instead of restarting the search.
 */
package app.detail;

import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public final class SearchController {

    public String lastQuery;

    public final void search(EditText searchText, WebView webView, boolean forward) {
        String value = searchText.getText().toString();
        // lastQuery starts null, so the first search, even with empty text, runs findAllAsync.
        if (Intrinsics.areEqual(value, lastQuery)) {
            webView.findNext(forward);
            return;
        }
        lastQuery = value;
        webView.findAllAsync(value);
        try {
            // hidden WebView API; ignored when unavailable
            Method method = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
            method.invoke(webView, Boolean.TRUE);
        } catch (Exception unused) {
        }
    }
}
