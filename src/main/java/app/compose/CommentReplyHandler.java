/*
 * Acts as a one-argument callback with two behaviours, chosen by kind, and always returns Unit.
 * Kind 0 receives a Boolean login result and, when it is true, tells the user to send the reply
 * again. Other kinds receive the FetchResult of posting a reply and branch on its type's ordinal.
 * Ordinal 0 reports a network error, 1 parses the response, and 2 dismisses progress and opens the
 * login dialog. Ordinal 2 chains a new kind-0 handler as the login callback. Any other ordinal is
 * ignored.
 */
package app.compose;

import tkmv.R;

import android.widget.Toast;

import app.fetch.FetchResult;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import jp.quasatro.util.MyLog;
import app.connection.MixiAuthHelper;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.activity.ApiException;

import tkmv.compose.ComposeActivityForCommentReply;

public final class CommentReplyHandler extends Lambda implements Function1 {
    public final int kind;
    public final ComposeActivityForCommentReply activity;

    /**
     * super(1) declares the function's arity as one argument, matching invoke(Object).
     */
    public CommentReplyHandler(ComposeActivityForCommentReply composeActivityForCommentReply, int i) {
        super(1);
        this.kind = i;
        this.activity = composeActivityForCommentReply;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                // A false login result is silent. Toast duration 0 is Toast.LENGTH_SHORT.
                if (((Boolean) obj).booleanValue()) {
                    Toast.makeText(this.activity, "ログインが完了したのでもう一度返信してください", 0).show();
                }
                return unit;
            default:
                FetchResult fetchResult = (FetchResult) obj;
                Intrinsics.checkNotNullParameter(fetchResult, "result");
                // Branching is on the enum's declaration order, so reordering FetchResult's type
                // constants would silently swap these branches.
                int ordinal = fetchResult.type.ordinal();
                if (ordinal == 0) {
                    ComposeActivityForCommentReply composeActivityForCommentReply = this.activity;
                    // trimIndent strips the shared indentation. The user sees the network error
                    // string, then the note about limited reception on its own line.
                    composeActivityForCommentReply.onRequestError(fetchResult, kotlin.text.StringsKt.trimIndent("\n                                  " + this.activity.getString(R.string.error_network) + "\n                                  ※メッセージ送信先の方の受信範囲が限定されている可能性があります\n                                  "));
                } else if (ordinal == 1) {
                    try {
                        // ApiException thrown while handling the response is caught and shown, so
                        // a bad server reply does not crash the callback.
                        ComposeActivityForCommentReply.onPostResponse(this.activity, fetchResult.responseText);
                    } catch (ApiException e) {
                        this.activity.showError(e);
                    }
                } else if (ordinal == 2) {
                    MyLog.ii("ログイン画面表示");
                    // Progress is dismissed before the login dialog so the spinner does not stay
                    // behind it. After login, the kind-0 handler only prompts; nothing is resent
                    // automatically.
                    this.activity.dismissProgress();
                    new MixiAuthHelper(this.activity, true).showAuthDialog(new CommentReplyHandler(this.activity, 0));
                }
                return unit;
        }
    }
}
