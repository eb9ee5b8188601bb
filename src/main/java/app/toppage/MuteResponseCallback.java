/*
 * Handles the reply to a mute or unmute request on the detail screen. After null checks it marks
 * the page INVALID, closes the progress dialog and logs the reply. The reply content is only
 * logged, so the toast and the reload 500 ms later follow whatever the reply contains.
 */
package app.toppage;

import android.widget.Toast;

import app.activity.MixiUrl;
import app.detail.DetailCommentActions;
import app.fetch.FetchResultType;
import app.ui.handlers.PageLoadCallback;
import app.ui.handlers.PageMode;

import jp.quasatro.util.MyLog;

import kotlin.jvm.internal.Intrinsics;

import tkmv.ui.DetailActivity;

public final class MuteResponseCallback implements PageLoadCallback {

    public final DetailCommentActions host;
    /**
     * True picks the mute wording for the toast, false the unmute wording.
     */
    public final boolean muted;

    public MuteResponseCallback(DetailCommentActions host, boolean z) {
        this.host = host;
        this.muted = z;
    }

    @Override // app.ui.handlers.PageLoadCallback
    public final void onPageLoaded(String responseText, String headersText, MixiUrl location, FetchResultType fetchResultType) {
        Intrinsics.checkNotNullParameter(fetchResultType, "resultType");
        Intrinsics.checkNotNullParameter(responseText, "responseText");
        Intrinsics.checkNotNullParameter(headersText, "headersText");
        Intrinsics.checkNotNullParameter(location, "location");
        DetailCommentActions this$0 = this.host;
        this$0.activity.pageType = PageMode.INVALID;
        DetailActivity aSetupStep4 = this$0.activity;
        aSetupStep4.closeProgress();
        MyLog.d("response: [" + responseText + "]");
        Toast.makeText(aSetupStep4, (this.muted ? "ミュートしました。" : "ミュートを解除しました。") + "mixiに反映されるまで時間がかかる場合があります。", 0).show();
        // Mode 3 falls through to the runnable's default branch.
        aSetupStep4.handler.postDelayed(new ReloadDetailRunnable(this$0, 3), 500L);
    }
}
