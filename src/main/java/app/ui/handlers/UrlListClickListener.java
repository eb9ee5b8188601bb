/*
 * Dialog click handler that moves DetailActivity's WebView to the history entry chosen from a list
 * of URLs. The chosen index is compared with startIndex, the position of the current page.
 * Choosing an about:blank entry reloads the activity's initial page instead of moving through the
 * WebView history.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.content.DialogInterface;
import android.webkit.WebView;

import java.util.ArrayList;

import tkmv.ui.DetailActivity;

public final class UrlListClickListener implements DialogInterface.OnClickListener {
    public final boolean clearState;
    public final DetailActivity activity;

    public UrlListClickListener(boolean clearState, DetailActivity detailActivity, int startIndex, ArrayList urlList, WebView webView) {
        this.clearState = clearState;
        this.activity = detailActivity;
        this.startIndex = startIndex;
        this.urlList = urlList;
        this.webView = webView;
    }

    public final int startIndex;
    public final ArrayList urlList;
    public final WebView webView;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        DetailActivity detailActivity = this.activity;
        Intrinsics.checkNotNullParameter(detailActivity, "this$0");
        ArrayList arrayList = this.urlList;
        Intrinsics.checkNotNullParameter(arrayList, "$urlList");
        WebView webView = this.webView;
        Intrinsics.checkNotNullParameter(webView, "$webView");
        // When clearState is set, the back-key tracking is reset and its time is stamped, whether
        // or not any navigation follows.
        if (this.clearState) {
            detailActivity.backKeyDown = false;
            detailActivity.backKeyDownTime = System.currentTimeMillis();
            detailActivity.backLongPressed = false;
        }
        // distance in the history between the chosen entry and the current one
        int steps = which - this.startIndex;
        // Choosing the current entry (steps 0) does nothing. For example, startIndex 4 and which 1
        // give steps -3, which goes back three pages.
        if (steps != 0) {
            Object obj = arrayList.get(which);
            Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
            // A blank entry is not navigated to. Instead the title, initial page and scroll
            // position are restored, and isBackNavigating is set.
            if (Intrinsics.areEqual("about:blank", (String) obj)) {
                detailActivity.setActionBarTitle(detailActivity.originalTitle);
                webView.stopLoading();
                webView.loadUrl("about:blank");
                detailActivity.loadInitialPage(detailActivity.initCommentNo);
                detailActivity.restoreScrollPosition();
                detailActivity.isBackNavigating = true;
            } else {
                webView.goBackOrForward(steps);
            }
        }
    }
}
