/*
 * Handles the reply to a like-related request on the detail screen and then refreshes the page.
 * Every mode runs the same steps: check that no argument is null, mark the page type INVALID,
 * close the progress dialog and log the reply. Mode 0 reports removing a like, mode 1 reports
 * adding one, and any other mode reports a generic action; each mode decides success by looking
 * for a fixed marker in the raw text. On failure the current URL reloads at once. On success, a
 * ReloadDetailRunnable with the same mode reloads it 500 ms later on the activity's handler.
 */
package app.toppage;

import android.widget.Toast;

import app.activity.MixiUrl;
import app.detail.DetailCommentActions;
import app.fetch.FetchResultType;
import app.ui.handlers.PageLoadCallback;
import app.ui.handlers.PageMode;
import app.ui.handlers.ReloadMode;

import jp.quasatro.util.MyLog;

import kotlin.jvm.internal.Intrinsics;

import tkmv.ui.DetailActivity;

public final class DeleteResponseCallback implements PageLoadCallback {

    /**
     * Chooses both the toast texts and the success marker; IineRequestRunnable creates mode 1 for
     * adding a like and mode 0 for removing one.
     */
    public final int mode;
    public final DetailCommentActions host;

    public DeleteResponseCallback(DetailCommentActions detailCommentActions, int i) {
        this.mode = i;
        this.host = detailCommentActions;
    }

    @Override // app.ui.handlers.PageLoadCallback
    public final void onPageLoaded(String responseText, String headersText, MixiUrl location, FetchResultType fetchResultType) {
        DetailCommentActions this$0 = this.host;
        switch (this.mode) {
            case 0:
                // Each null check throws before any screen state changes, so a null argument
                // leaves the progress dialog open.
                Intrinsics.checkNotNullParameter(fetchResultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                this$0.activity.pageType = PageMode.INVALID;
                DetailActivity activity = this$0.activity;
                activity.closeProgress();
                MyLog.d("response:".concat(responseText));
                // If the response lacks the OK marker, the user is told and the page
                // reloads at once. Otherwise the page reloads after 500 ms.
                if (!responseText.contains("\"status\":\"OK\"")) {
                    Toast.makeText(activity, "イイネの削除に失敗しました。しばらく待ってからもう一度やり直してください。", 0).show();
                    activity.loadUrlWithType(activity.currentUrl, ReloadMode.AUTO_RELOAD);
                    break;
                } else {
                    Toast.makeText(activity, "イイネを削除しました！mixiに反映されるまで時間がかかる場合があります。", 0).show();
                    // The delay is in milliseconds and is posted on the activity's handler, so the
                    // reload runs later on that handler's thread.
                    activity.handler.postDelayed(new ReloadDetailRunnable(this$0, 0), 500L);
                    break;
                }
            case 1:
                Intrinsics.checkNotNullParameter(fetchResultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                this$0.activity.pageType = PageMode.INVALID;
                DetailActivity activity2 = this$0.activity;
                activity2.closeProgress();
                MyLog.d("response:".concat(responseText));
                // This is a plain substring test: a reply containing "status":"OK" anywhere
                // passes, while "status": "OK" with a space after the colon does not.
                if (!responseText.contains("\"status\":\"OK\"")) {
                    Toast.makeText(activity2, "イイネに失敗しました。しばらく待ってからもう一度やり直してください。", 0).show();
                    activity2.loadUrlWithType(activity2.currentUrl, ReloadMode.AUTO_RELOAD);
                    break;
                } else {
                    Toast.makeText(activity2, "イイネを付けました！mixiに反映されるまで時間がかかる場合があります。", 0).show();
                    activity2.handler.postDelayed(new ReloadDetailRunnable(this$0, 1), 500L);
                    break;
                }
            default:
                Intrinsics.checkNotNullParameter(fetchResultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                this$0.activity.pageType = PageMode.INVALID;
                DetailActivity activity3 = this$0.activity;
                activity3.closeProgress();
                MyLog.d("response:".concat(responseText));
                // This mode looks for "success":"1" instead, so a numeric 1 without quotes does
                // not match.
                if (!responseText.contains("\"success\":\"1\"")) {
                    Toast.makeText(activity3, "失敗しました。しばらく待ってからもう一度やり直してください。", 0).show();
                    activity3.loadUrlWithType(activity3.currentUrl, ReloadMode.AUTO_RELOAD);
                    break;
                } else {
                    Toast.makeText(activity3, "mixiに反映されるまで時間がかかる場合があります。", 0).show();
                    // Mode 2 is passed on, though every ReloadDetailRunnable mode performs the
                    // same reload.
                    activity3.handler.postDelayed(new ReloadDetailRunnable(this$0, 2), 500L);
                    break;
                }
        }
    }
}
