/*
 * Receives the page-load result of a VoiceCommentHelper request and handles it according to
 * actionType, which is fixed at construction. Most cases follow one pattern. They reset the
 * activity's pageType to INVALID and close the progress indicator. Then they test the response
 * body for a success text and either show a toast and post a ReloadTask 500 ms later, or call
 * showHttpError with the headers and the body. Case 5 passes the whole response to
 * handleReplyResponse, and the default case builds the viewer list from the body.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.widget.Toast;

import app.activity.ApiException;
import app.activity.MixiUrl;
import app.fetch.FetchResultType;


import jp.quasatro.util.MyLog;

import tkmv.ui.DetailActivity;


public final class ResponseHandler implements PageLoadCallback {
    /**
     * Values 0 to 6 each have their own case; any other value falls to the viewer-list branch.
     */
    public final int actionType;
    public final VoiceCommentHelper helper;

    public ResponseHandler(VoiceCommentHelper voiceCommentHelper, int i) {
        this.actionType = i;
        this.helper = voiceCommentHelper;
    }

    @Override
    public final void onPageLoaded(String responseText, String headersText, MixiUrl location, FetchResultType resultType) {
        switch (this.actionType) {
            case 0:
                // The null checks run before any state change, so a null argument throws while
                // pageType and the progress indicator are still untouched.
                Intrinsics.checkNotNullParameter(resultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                VoiceCommentHelper voiceCommentHelper = this.helper;
                PageMode mode = PageMode.INVALID;
                voiceCommentHelper.activity.getClass();
                // pageType is reset before the body is inspected, so every outcome starts from
                // INVALID; the retry path then sets it again.
                voiceCommentHelper.activity.pageType = mode;
                DetailActivity detailActivity = voiceCommentHelper.activity;
                detailActivity.closeProgress();
                // The response counts as unauthorized only when both contains checks hold. Any other
                // response text takes the success path below.
                boolean unauthorized = responseText.contains("\"message\":\"Unauthorized Request\"") && responseText.contains("\"code\":401");
                if (!unauthorized) {
                    Toast.makeText(detailActivity, "イイネを付けました！mixiに反映されるまで時間がかかる場合があります。", 0).show();
                    android.os.Handler handler = detailActivity.handler;
                    ReloadTask action = new ReloadTask(voiceCommentHelper, 2);
                    // The follow-up runs 500 ms later on the activity handler. Each branch passes
                    // its own ReloadTask code (2 to 7).
                    handler.postDelayed(action, 500L);
                } else if (voiceCommentHelper.retryCount <= 0) {
                    // An unauthorized response is retried once. With retryCount 0 the count
                    // becomes 1, and the current URL is reloaded with AUTO_RELOAD_AND_POST under
                    // VOICE_IINE. A second unauthorized response finds 1, fails the test and shows
                    // the error. The count is not reset here.
                    int retryCount = voiceCommentHelper.retryCount + 1;
                    voiceCommentHelper.retryCount = retryCount;
                    detailActivity.pageType = PageMode.VOICE_IINE;
                    MyLog.i("start auto retry");
                    detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD_AND_POST);
                } else {
                    detailActivity.showHttpError(new ApiException("イイネ！に失敗しました・・・"), headersText, responseText);
                }
                break;
            // No success test: any body is treated as success, and it is only logged.
            case 1:
                Intrinsics.checkNotNullParameter(resultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                VoiceCommentHelper voiceCommentHelper2 = this.helper;
                PageMode mode2 = PageMode.INVALID;
                voiceCommentHelper2.activity.getClass();
                voiceCommentHelper2.activity.pageType = mode2;
                DetailActivity detailActivity2 = voiceCommentHelper2.activity;
                detailActivity2.closeProgress();
                MyLog.d("response: [" + responseText + "]");
                Toast.makeText(detailActivity2, "イイネを付けました！mixiに反映されるまで時間がかかる場合があります。", 0).show();
                android.os.Handler handler2 = detailActivity2.handler;
                ReloadTask action2 = new ReloadTask(voiceCommentHelper2, 3);
                handler2.postDelayed(action2, 500L);
                break;
            // Follows case 1 with a removal toast and ReloadTask code 4, again with no test on the
            // body.
            case 2:
                Intrinsics.checkNotNullParameter(resultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                VoiceCommentHelper voiceCommentHelper3 = this.helper;
                PageMode mode3 = PageMode.INVALID;
                voiceCommentHelper3.activity.getClass();
                voiceCommentHelper3.activity.pageType = mode3;
                DetailActivity detailActivity3 = voiceCommentHelper3.activity;
                detailActivity3.closeProgress();
                MyLog.d("response: [" + responseText + "]");
                Toast.makeText(detailActivity3, "イイネを削除しました！mixiに反映されるまで時間がかかる場合があります。", 0).show();
                android.os.Handler handler3 = detailActivity3.handler;
                ReloadTask action3 = new ReloadTask(voiceCommentHelper3, 4);
                handler3.postDelayed(action3, 500L);
                break;
            case 3:
                Intrinsics.checkNotNullParameter(resultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                VoiceCommentHelper voiceCommentHelper4 = this.helper;
                PageMode mode4 = PageMode.INVALID;
                voiceCommentHelper4.activity.getClass();
                voiceCommentHelper4.activity.pageType = mode4;
                DetailActivity detailActivity4 = voiceCommentHelper4.activity;
                detailActivity4.closeProgress();
                // Only the contains check against the status fragment decides success. Any other
                // body goes to showHttpError along with the headers.
                if (responseText.contains("\"status\":\"OK\"")) {
                    Toast.makeText(detailActivity4, "コメントを削除しました。mixiに反映されるまで時間がかかる場合があります。", 0).show();
                    android.os.Handler handler4 = detailActivity4.handler;
                    ReloadTask action4 = new ReloadTask(voiceCommentHelper4, 5);
                    handler4.postDelayed(action4, 500L);
                } else {
                    detailActivity4.showHttpError(new ApiException("コメントの削除に失敗しました・・・"), headersText, responseText);
                }
                break;
            case 4:
                Intrinsics.checkNotNullParameter(resultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                VoiceCommentHelper voiceCommentHelper5 = this.helper;
                PageMode mode5 = PageMode.INVALID;
                voiceCommentHelper5.activity.getClass();
                voiceCommentHelper5.activity.pageType = mode5;
                DetailActivity detailActivity5 = voiceCommentHelper5.activity;
                detailActivity5.closeProgress();
                // Success means the body contains the exact text "result":1; for example, a body
                // holding "result":0 goes to the error path.
                if (responseText.contains("\"result\":1")) {
                    Toast.makeText(detailActivity5, "つぶやきを削除しました。mixiに反映されるまで時間がかかる場合があります。", 0).show();
                    android.os.Handler handler5 = detailActivity5.handler;
                    ReloadTask action5 = new ReloadTask(voiceCommentHelper5, 6);
                    handler5.postDelayed(action5, 500L);
                } else {
                    detailActivity5.showHttpError(new ApiException("つぶやきの削除に失敗しました・・・"), headersText, responseText);
                }
                break;
            case 5:
                Intrinsics.checkNotNullParameter(resultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                // This case resets nothing itself; pageType, progress and the outcome are all left
                // to handleReplyResponse.
                VoiceCommentHelper.handleReplyResponse(this.helper, responseText, headersText);
                break;
            case 6:
                Intrinsics.checkNotNullParameter(resultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                VoiceCommentHelper voiceCommentHelper6 = this.helper;
                PageMode mode6 = PageMode.INVALID;
                voiceCommentHelper6.activity.getClass();
                voiceCommentHelper6.activity.pageType = mode6;
                DetailActivity detailActivity6 = voiceCommentHelper6.activity;
                detailActivity6.closeProgress();
                // The error branch comes first, but it is chosen by the same status test as case
                // 3; success posts ReloadTask code 7.
                if (!responseText.contains("\"status\":\"OK\"")) {
                    detailActivity6.showHttpError(new ApiException("イイネの削除に失敗しました・・・"), headersText, responseText);
                } else {
                    Toast.makeText(detailActivity6, "イイネを削除しました。mixiに反映されるまで時間がかかる場合があります。", 0).show();
                    android.os.Handler handler6 = detailActivity6.handler;
                    ReloadTask action6 = new ReloadTask(voiceCommentHelper6, 7);
                    handler6.postDelayed(action6, 500L);
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(resultType, "resultType");
                Intrinsics.checkNotNullParameter(responseText, "responseText");
                Intrinsics.checkNotNullParameter(headersText, "headersText");
                Intrinsics.checkNotNullParameter(location, "location");
                VoiceCommentHelper voiceCommentHelper7 = this.helper;
                PageMode mode7 = PageMode.INVALID;
                voiceCommentHelper7.activity.getClass();
                voiceCommentHelper7.activity.pageType = mode7;
                voiceCommentHelper7.activity.closeProgress();
                // The raw response body is passed on as the source of the viewer list.
                voiceCommentHelper7.showViewerList(responseText);
                break;
        }
    }
}
