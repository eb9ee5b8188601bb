package app.ui.handlers;

import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;

import app.activity.ApiException;
import app.activity.MixiUrl;
import app.detail.DetailCommentActions;
import app.fetch.FetchResultType;
import app.tracking.MixiUtils;
import app.text.StringUtils;
import tkmv.ui.DetailActivity;

/**
 * mode 0: like, mode 1: unlike, other: diary comment post.
 */
public final class PostResultCallback implements PageLoadCallback {
    /**
     * Every branch resets pageType to INVALID and closes the progress display before it inspects
     * the response.
     */
    public final int mode;

    public final DetailCommentController owner;

    public PostResultCallback(DetailCommentController detailCommentController, int i) {
        this.mode = i;
        this.owner = detailCommentController;
    }

    @Override
    public void onPageLoaded(String responseText, String headersText, MixiUrl location, FetchResultType fetchResult) {
        int n = this.mode;
        DetailCommentController o = this.owner;

        DetailActivity activity;
        Handler h;

        switch (n) {
            case 0: {
                o.activity.pageType = PageMode.INVALID;
                DetailActivity detailActivity = o.activity;
                detailActivity.closeProgress();

                // Success is only a substring test for "status":"OK" anywhere in the response
                // text; the JSON is not parsed.
                if (!StringUtils.containsText(responseText, "\"status\":\"OK\"")) {
                    detailActivity.showHttpError(new ApiException("イイネに失敗しました・・・"), headersText, responseText);
                    return;
                }

                Toast.makeText(detailActivity, "イイネを付けました！mixiに反映されるまで時間がかかる場合があります。", 0).show();
                h = detailActivity.handler;
                // The page reloads 1 s after the toast. The mode passed to ReloadRunnable only
                // tags the call.
                h.postDelayed(new ReloadRunnable(o, 0), 1000L);
                return;
            }
            case 1: {
                o.activity.pageType = PageMode.INVALID;
                DetailActivity detailActivity = o.activity;
                detailActivity.closeProgress();

                if (!StringUtils.containsText(responseText, "\"status\":\"OK\"")) {
                    detailActivity.showHttpError(new ApiException("失敗しました・・・"), headersText, responseText);
                    return;
                }

                Toast.makeText(detailActivity, "イイネを削除しました。mixiに反映されるまで時間がかかる場合があります。", 0).show();
                h = detailActivity.handler;
                h.postDelayed(new ReloadRunnable(o, 1), 1000L);
                return;
            }
            default:
                o.activity.pageType = PageMode.INVALID;
                activity = o.activity;
                activity.closeProgress();

                // a single automatic retry when the session has expired
                if (StringUtils.containsText(responseText, "\"message\":\"Unauthorized Request\"") && StringUtils.containsText(responseText, "\"code\":401")) {
                    // retryCount lives on the controller and only grows here. So only the first
                    // 401 reloads with AUTO_RELOAD_AND_POST, and a later one falls through to the
                    // failure path.
                    if (o.retryCount <= 0) {
                        o.retryCount++;
                        // Restores the comment page type that was cleared at the start of the
                        // branch, before the reload.
                        activity.pageType = PageMode.DIARY_COMMENT_AJAX;
                        MyLog.i("start auto retry");
                        activity.loadUrlWithType(activity.currentUrl, ReloadMode.AUTO_RELOAD_AND_POST);
                        return;
                    }
                }

                if (!StringUtils.containsText(responseText, "\"status\":\"OK\"")) {
                    // On failure the compose screen reopens with the saved commenter name and the
                    // controller's commentText, so the typed comment is kept. The page then
                    // reloads 1 s later.
                    Toast.makeText(activity, "コメント投稿に失敗しました。再度時間をおいてやり直してください。", 1).show();
                    MixiUtils.logSelectItemEvent("/error/diary_comment/_failed_to_post");

                    IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory("20_post_response.txt", responseText);

                    MyLog.d("response[" + responseText + "]");

                    SharedPreferences sharedPreferences = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
                    String lastName = sharedPreferences.getString("LastCommentNameForComment", "");

                    String commentText = o.commentText;

                    new DetailCommentActions(activity, 2).openReplyCompose(lastName, commentText, o.commentTargetUrl);
                    h = activity.handler;
                    h.postDelayed(new ReloadRunnable(o, 2), 1000L);
                    return;
                }

                Toast.makeText(activity, "コメントを付けました！mixiに反映されるまで時間がかかる場合があります。", 0).show();
                h = activity.handler;
                h.postDelayed(new ReloadRunnable(o, 3), 1000L);
                return;
        }
    }
}
