/*
 * Exposes log and a comment-menu trigger to JavaScript in the community-comment WebView. log wraps
 * the message in brackets for the debug log. showBbsCommentMenu1 forwards the comment HTML, the
 * int argument and the comment id to a CommentTask with selector 1, run on the UI thread.
 */
package app.compose;

import android.webkit.JavascriptInterface;

import kotlin.jvm.internal.Intrinsics;
import app.tasks.CommentTask;
import jp.quasatro.util.MyLog;

import tkmv.compose.ComposeActivityForCommunityComment;

public final class CommunityCommentBridge {
    public final ComposeActivityForCommunityComment activity;

    public CommunityCommentBridge(ComposeActivityForCommunityComment composeActivityForCommunityComment) {
        this.activity = composeActivityForCommunityComment;
    }

    @JavascriptInterface
    public final void log(String str) {
        Intrinsics.checkNotNullParameter(str, "msg");
        MyLog.dd("[" + str + "]");
    }

    @JavascriptInterface
    public final void showBbsCommentMenu1(String str, int i, String commentId) {
        Intrinsics.checkNotNullParameter(str, "commentHtml");
        Intrinsics.checkNotNullParameter(commentId, "commentId");
        MyLog.dd("called");
        ComposeActivityForCommunityComment composeActivityForCommunityComment = this.activity;
        // Android calls JavascriptInterface methods on a WebView background thread, so the work is
        // posted to the UI thread.
        composeActivityForCommunityComment.runOnUiThread(new CommentTask(composeActivityForCommunityComment, str, i, commentId, 1));
    }
}
