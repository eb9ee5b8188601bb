/*
 * Looks up one comment by commentId in the detail activity's community topic and shows a list
 * dialog for it with mute, unmute and cancel entries. If the topic or the comment is missing, a
 * toast appears instead of the dialog. The mute and unmute entries both call
 * DetailCommentActions.muteComment, passing true or false.
 */
package app.menu;

import tkmv.R;

import android.widget.Toast;

import app.detail.DetailCommentActions;
import app.ui.handlers.DetailJsBridge;
import app.ui.handlers.ListDialogBuilder;
import tkmv.model.BbsComment;
import tkmv.model.CommentFinder;
import tkmv.ui.DetailActivity;

/**
 * The sub-menu of a community (bbs, event, enquete) comment on the detail page
 * (showBbsCommentSubMenu1): mute or unmute the member who wrote it.
 */
public final class CommentSubMenuTask implements Runnable {
    /**
     * Used only in the dialog title: position 3 with nickname "a" gives "[3] a".
     */
    public final int position;
    public final int mode;
    public final DetailJsBridge bridge;
    public final String commentId;

    public CommentSubMenuTask(int position, int mode, DetailJsBridge bridge, String commentId) {
        this.position = position;
        this.mode = mode;
        this.bridge = bridge;
        this.commentId = commentId;
    }

    @Override
    public final void run() {
        DetailActivity activity = bridge.activity;
        CommentFinder finder = activity.getCommunityTopic();
        // A topic that is null and an id that is not found both lead to the same toast.
        BbsComment comment = finder != null ? finder.findComment(commentId) : null;
        if (comment == null) {
            Toast.makeText(activity, "対象コメントを取得できません", Toast.LENGTH_LONG).show();
            return;
        }
        // Both mute entries share this single actions object.
        DetailCommentActions actions = new DetailCommentActions(activity, 1);
        ListDialogBuilder dialogBuilder = new ListDialogBuilder(activity);
        dialogBuilder.builder.setTitle("[" + position + "] " + comment.user.nickname);
        dialogBuilder.addItem(R.drawable.ic_cancel, "このメンバーをミュートする", () -> {
            DetailCommentActions.muteComment(actions, true, comment);
            // Each entry returns Unit because addItem takes a Kotlin function, so the cancel entry
            // only closes the dialog.
            return kotlin.Unit.INSTANCE;
        });
        dialogBuilder.addItem(R.drawable.ic_cancel, "ミュートを解除する", () -> {
            DetailCommentActions.muteComment(actions, false, comment);
            return kotlin.Unit.INSTANCE;
        });
        dialogBuilder.addItem(R.drawable.ic_cancel, "キャンセル", () -> kotlin.Unit.INSTANCE);
        dialogBuilder.create2().show();
    }
}
