/*
 * Activity-result callback for DetailActivity, where the mode chosen at construction decides how a
 * returning screen's result is applied. Modes 1 to 5 first pass the result code to
 * finishIfRequested and stop when the activity is closing. Mode 0 hands a picked file URI to the
 * pending file-upload callback. Modes 1, 2, 6 and 7 reload the page, go back or finish, depending
 * on the current URL. Mode 8 and the default take composed text from the returned extras and post
 * it through the activity's comment state or page state objects.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import tkmv.parser.UrlController;
import tkmv.ui.DetailActivity;

public final class DetailResultListener implements ActivityResultCallback<ActivityResult> {
    public final int mode;
    public final DetailActivity activity;

    public DetailResultListener(DetailActivity detailActivity, int mode) {
        this.mode = mode;
        this.activity = detailActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult activityResult) {
        DetailActivity detailActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.getLogger().dd("FileChooser");
                // Without a pending upload callback there is nothing to deliver the file to, so
                // the result is dropped here.
                if (detailActivity.fileUploadCallback == null) {
                    detailActivity.getLogger().ee("no message");
                    return;
                }
                Intent resultIntent = activityResult.getData();
                // The URI is null when the picker returned no intent or a result code other than
                // RESULT_OK (-1). That null is still passed to the callback below.
                final Uri uri = (resultIntent != null && activityResult.getResultCode() == -1) ? resultIntent.getData() : null;
                detailActivity.getLogger().dd("[" + uri + "]");
                ValueCallback valueCallback = detailActivity.fileUploadCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(uri);
                }
                // The callback is cleared after one delivery, so a later result cannot reach the
                // same callback twice.
                detailActivity.fileUploadCallback = null;
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                // The page reloads only when the activity stays open and the launched screen
                // returned RESULT_OK. A cancelled result changes nothing.
                if (!detailActivity.finishIfRequested(activityResult.getResultCode()) && activityResult.getResultCode() == -1) {
                    detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD);
                    return;
                }
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                if (detailActivity.finishIfRequested(activityResult.getResultCode())) {
                    return;
                }
                String currentUrl = detailActivity.getCurrentUrl();
                UrlController urlController = UrlController.INSTANCE;
                // A current URL that UrlController recognises as a redirect URL is left through
                // goBackOrFinish. Any other URL stays as it is.
                if (urlController.isMixiRedirectUrl(currentUrl)) {
                    detailActivity.goBackOrFinish();
                    return;
                }
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                // Modes 3, 4 and 5 only check whether the result code asks the activity to finish.
                detailActivity.finishIfRequested(activityResult.getResultCode());
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.finishIfRequested(activityResult.getResultCode());
                return;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.finishIfRequested(activityResult.getResultCode());
                return;
            }
            case 6: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                detailActivity.getLogger().dd(" SHOW_EXTERNAL_BROWSER, location[" + detailActivity.currentUrl + "]");
                // The activity finishes unless the current URL is in the domain and does not
                // contain bypass_stats.pl. For example, an outside URL finishes, an in-domain page
                // without that path stays, and an in-domain bypass_stats.pl URL finishes.
                if (!UrlController.INSTANCE.isMixiDomainUrl(detailActivity.currentUrl)) {
                    detailActivity.finish();
                    return;
                } else if (!detailActivity.currentUrl.contains("mixi.jp/bypass_stats.pl")) {
                    return;
                } else {
                    detailActivity.finish();
                    return;
                }
            }
            case 7: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                // Mode 7 reloads whatever the result code is.
                detailActivity.reloadPage();
                return;
            }
            case 8: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                // Only a RESULT_OK result is read. Any other code returns here, before the
                // non-null checks below would throw on a missing intent or extras.
                if (activityResult.getResultCode() != -1) {
                    return;
                }
                Intent intent = activityResult.getData();
                Intrinsics.checkNotNull(intent);
                BaseBundle extras = intent.getExtras();
                Intrinsics.checkNotNull(extras);
                String text = extras.getString("TEXT");
                String recipientId = extras.getString("RECIPIENT_ID");
                DetailCommentController commentState = detailActivity.getCommentState();
                // TEXT must be present, while RECIPIENT_ID may be null and is stored as it is.
                Intrinsics.checkNotNull(text);
                commentState.getClass();
                // The text, the target and a zeroed retryCount are stored on the shared comment
                // state before postDiaryComment runs with the same values.
                commentState.commentText = text;
                detailActivity.getCommentState().commentTargetUrl = recipientId;
                detailActivity.getCommentState().retryCount = 0;
                detailActivity.getCommentState().postDiaryComment(text, recipientId);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(detailActivity, "this$0");
                if (activityResult.getResultCode() != -1) {
                    return;
                }
                Intent intent = activityResult.getData();
                Intrinsics.checkNotNull(intent);
                BaseBundle extras = intent.getExtras();
                Intrinsics.checkNotNull(extras);
                String text = extras.getString("TEXT");
                String recipientId = extras.getString("RECIPIENT_ID");
                // PHOTO_FILE_PATH may be null, like RECIPIENT_ID. Only TEXT is checked for null.
                String photoFilePath = extras.getString("PHOTO_FILE_PATH");
                VoiceCommentHelper pageState = detailActivity.getPageState();
                Intrinsics.checkNotNull(text);
                pageState.getClass();
                // The text, referer, photo path and a zeroed retryCount are stored on the page
                // state before sendVoiceReply receives the same three values.
                pageState.defaultComment = text;
                detailActivity.getPageState().replyReferer = recipientId;
                detailActivity.getPageState().photoFilePath = photoFilePath;
                detailActivity.getPageState().retryCount = 0;
                detailActivity.getPageState().sendVoiceReply(text, recipientId, photoFilePath);
                return;
            }
        }
    }
}
