/*
 * Runnable that performs one deferred step on DetailActivity, chosen by mode. The steps are: open
 * the top page, load the initial page at initCommentNo, load the URL carried by a new intent, or
 * show the Sending... progress dialog. For the new-intent case, inbox message page URLs are first
 * rewritten to the messages API form. The native loader is then used when UrlController supports
 * the URL; otherwise the code falls back to the initial page load with the old response text
 * cleared.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import jp.quasatro.util.StringUtil;

import app.activity.MixiUrl;
import app.util.StringUtil2;
import tkmv.parser.UrlController;
import tkmv.ui.DetailActivity;

public final class DetailRunnable implements Runnable {
    public final int mode;
    public final DetailActivity activity;

    public DetailRunnable(DetailActivity detailActivity, int mode) {
        this.mode = mode;
        this.activity = detailActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DetailActivity detailActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.openTopPage();
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.loadInitialPage(detailActivity.initCommentNo);
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.getLogger().ii("url[" + detailActivity.currentUrl + "]");
                // inbox message pages are loaded through the messages API instead
                String messageId = StringUtil.extractMatchString("/view_message\\.pl\\?id=([0-9a-z]+)&box=inbox.*", detailActivity.currentUrl);
                if (messageId.length() > 0) {
                    detailActivity.currentUrl = StringUtil2.concatThree("https://api.mixi-platform.com/2/messages/@me/@inbox/", messageId, "?fields=@all");
                }
                if (UrlController.INSTANCE.isDetailViewNativeSupportedURL(new MixiUrl(detailActivity.currentUrl))) {
                    detailActivity.getLogger().ii("load from intent(s):" + detailActivity.currentUrl);
                    detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.NEW_INTENT_LOAD);
                    return;
                }
                detailActivity.getLogger().ii("load from intent(in):" + detailActivity.currentUrl);
                // The previous page's response text is dropped before the fallback load from the
                // new URL.
                detailActivity.responseText = null;
                detailActivity.loadInitialPage(detailActivity.initCommentNo);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.progressDialog.show(detailActivity, "Sending...");
                return;
            }
        }
    }
}
