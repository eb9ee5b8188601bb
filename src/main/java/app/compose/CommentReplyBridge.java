/*
 * Exposes two methods to JavaScript in the comment-reply WebView. log wraps the message in
 * brackets and writes it to the debug log. showDiaryCommentMenu opens a three-item icon menu for
 * the tapped comment, but only when the activity's type is 4. The raw comment HTML goes to
 * DialogClickListener2 with selector 5, which handles the chosen item.
 */
package app.compose;

import tkmv.R;

import android.app.AlertDialog;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import jp.quasatro.util.IconAlertDialogUtil;
import jp.quasatro.util.MyLog;
import app.viewer.DialogClickListener2;

import tkmv.compose.ComposeActivityForCommentReply;

public final class CommentReplyBridge {
    public final ComposeActivityForCommentReply activity;

    public CommentReplyBridge(ComposeActivityForCommentReply composeActivityForCommentReply) {
        this.activity = composeActivityForCommentReply;
    }

    @JavascriptInterface
    public final void log(String str) {
        Intrinsics.checkNotNullParameter(str, "msg");
        MyLog.dd("[" + str + "]");
    }

    @JavascriptInterface
    public final void showDiaryCommentMenu(String str) {
        Intrinsics.checkNotNullParameter(str, "commentHtml");
        MyLog.dd("called");
        ComposeActivityForCommentReply composeActivityForCommentReply = this.activity;
        int i = composeActivityForCommentReply.type;
        // Activity types other than 4 ignore the request, so no menu appears.
        if (i == 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(composeActivityForCommentReply);
            ArrayList arrayList = new ArrayList();
            // List order fixes the positions the click listener receives: 0 reply, 1 reply with
            // quote, 2 cancel.
            arrayList.add(new IconAlertDialogUtil.IconItem("返信する", R.drawable.ic_reply));
            arrayList.add(new IconAlertDialogUtil.IconItem("引用して返信する", R.drawable.ic_reply));
            arrayList.add(new IconAlertDialogUtil.IconItem("キャンセル", R.drawable.ic_cancel));
            builder.setTitle("コメントメニュー");
            // The HTML passes through unmodified; any parsing happens in the listener.
            builder.setAdapter(IconAlertDialogUtil.INSTANCE.createAdapter(composeActivityForCommentReply, arrayList), new DialogClickListener2(str, 5, composeActivityForCommentReply));
            builder.create().show();
        }
    }
}
