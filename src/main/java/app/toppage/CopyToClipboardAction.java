package app.toppage;

import android.widget.Toast;

import app.detail.DetailCommentActions;

import jp.quasatro.util.TkUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tkmv.model.BbsComment;

/**
 * Copies a comment as number, space, user name, newline, body. For example, 12 with nickname A and
 * body "hi" gives "12 A\nhi".
 */
public final class CopyToClipboardAction extends Lambda implements Function0 {

    public final int commentNumber;
    public final BbsComment comment;
    public final String body;
    public final DetailCommentActions host;

    public CopyToClipboardAction(int i, BbsComment bbsComment, String str, DetailCommentActions detailCommentActions) {
        super(0);
        this.commentNumber = i;
        this.comment = bbsComment;
        this.body = str;
        this.host = detailCommentActions;
    }

    @Override
    public final Object invoke() {
        // comment.user must be non-null, because its nickname is read unconditionally.
        String str = this.commentNumber + " " + this.comment.user.nickname + "\n" + this.body;
        TkUtil tkUtil = TkUtil.INSTANCE;
        DetailCommentActions detailCommentActions = this.host;
        tkUtil.setTextToClipboard(detailCommentActions.activity, str);
        Toast.makeText(detailCommentActions.activity, "クリップボードにコピーしました", 0).show();
        return Unit.INSTANCE;
    }
}
