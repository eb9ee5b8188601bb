/*
 * Handles the callbacks for posting a voice from ComposeActivityForVoice, with two roles chosen by
 * mode. Any non-zero mode takes the FetchResult of the post. Ordinal 0 goes to onRequestError,
 * ordinal 1 goes to handlePostResponse, and ordinal 2 dismisses the progress indicator and opens
 * the login dialog with a mode-0 instance. The mode-0 instance only shows a toast asking the user
 * to post again when login reports true. The post is not resent automatically.
 */
package app.compose;

import android.widget.Toast;

import jp.quasatro.util.MyLog;

import tkmv.compose.ComposeActivityForVoice;

import app.connection.MixiAuthHelper;
import app.fetch.FetchResult;
import app.activity.ApiException;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class VoiceLoginResultHandler extends Lambda implements Function1 {
    public final int mode;
    public final ComposeActivityForVoice voice;

    public VoiceLoginResultHandler(ComposeActivityForVoice composeActivityForVoice, int i) {
        super(1);
        this.mode = i;
        this.voice = composeActivityForVoice;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        ComposeActivityForVoice composeActivityForVoice = this.voice;
        switch (this.mode) {
            case 0:
                if (((Boolean) obj).booleanValue()) {
                    Toast.makeText(composeActivityForVoice, "ログインが完了したのでもう一度投稿してください", 0).show();
                }
                return unit;
            default:
                FetchResult fetchResult = (FetchResult) obj;
                Intrinsics.checkNotNullParameter(fetchResult, "result");
                // The body is read before the branch because the error path below logs it as well.
                String str = fetchResult.responseText;
                // Ordinals above 2 match no branch, and nothing is done for them.
                int ordinal = fetchResult.type.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            MyLog.ii("ログイン画面表示");
                            composeActivityForVoice.dismissProgress();
                            new MixiAuthHelper(composeActivityForVoice, true).showAuthDialog(new VoiceLoginResultHandler(composeActivityForVoice, 0));
                        }
                    } else {
                        try {
                            ComposeActivityForVoice.handlePostResponse(composeActivityForVoice, str, fetchResult.headersText);
                        } catch (ApiException e) {
                            // Unlike the diary and album handlers, a failed parse also logs the
                            // raw response.
                            composeActivityForVoice.showError(e);
                            // Logs the body only when it is shorter than 1024 characters. For
                            // example, a 200-character error body is logged, but a 5000-character
                            // page is not.
                            if (str.length() < 1024) {
                                MyLog.e("response:".concat(str));
                            }
                        }
                    }
                } else {
                    composeActivityForVoice.onRequestError(fetchResult, null);
                }
                return unit;
        }
    }
}
