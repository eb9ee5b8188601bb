/*
 * Builds and shows the comment menu for one comment, from the compose screen or from the detail
 * screen's web bridge. Both paths look the comment up by id through a CommentFinder taken from the
 * activity. When that finder or the comment is missing, they show a long toast instead of a menu.
 * The compose path sends every item click to one CommentDialogClickListener. The detail path runs
 * only on bbs, enquete or event page URLs and attaches a separate task to each item, with the
 * reply and quote-reply tasks sharing one prepared prefix.
 */
package app.tasks;

import tkmv.R;

import android.app.AlertDialog;
import android.widget.Toast;

import R.ActionTask;

import app.ui.handlers.DetailJsBridge;
import app.ui.handlers.ListDialogBuilder;

import app.detail.DetailCommentActions;

import app.menu.MenuItemActions;

import eventshare.ShareOrOpenTask;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quasatro.util.IconAlertDialogUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import tkmv.compose.ComposeActivityForCommunityComment;
import tkmv.model.BbsComment;
import tkmv.model.CommentFinder;
import tkmv.model.UserProfile;
import tkmv.parser.MixiJsonRPCWrapper;
import tkmv.ui.DetailActivity;

import app.compose.CommentDialogClickListener;

/**
 * Runnable that opens the comment menu. mode picks the screen (1 the compose screen, any other
 * the detail screen), and what target, argument, extra and count hold depends on mode.
 */
public final class CommentTask implements Runnable {
    /**
     * Each field is cast on use to the type the chosen mode expects, so an object of another type
     * makes run() throw ClassCastException.
     */
    public final int mode;
    /**
     * The comment number, shown in the debug log; the compose path passes it to the click
     * listener, and the detail path puts it in the reply prefix.
     */
    public final int count;
    public final Object extra;
    public final Object argument;
    public final Object target;

    public CommentTask(Object target, Object argument, int count, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
        this.count = count;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // mode 1 opens the comment menu on the compose screen, and any other value opens it on
        // the detail screen.
        switch(this.mode) {
            case 1: {
                final ComposeActivityForCommunityComment this$0 = (ComposeActivityForCommunityComment) this.target;
                final String commentHtml = (String) this.argument;
                final String commentId = (String) this.extra;
                final int commentNumber = this.count;
                // A null target, html or id fails these checks before any dialog work starts.
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(commentHtml, "$commentHtml");
                Intrinsics.checkNotNullParameter(commentId, "$commentId");
                MyLog.dd("[" + commentNumber + "], [" + commentId + "], [" + commentHtml + "]");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this$0);
                builder.setTitle("コメントメニュー");
                // The builder and this list are built before the lookup, so they are dropped
                // unused when the comment is not found.
                final ArrayList<IconAlertDialogUtil.IconItem> list = new ArrayList<>();
                list.add(new IconAlertDialogUtil.IconItem("返信する", R.drawable.ic_reply));
                list.add(new IconAlertDialogUtil.IconItem("引用して返信する", R.drawable.ic_reply));
                list.add(new IconAlertDialogUtil.IconItem("キャンセル", R.drawable.ic_cancel));
                final CommentFinder communityTopic = this$0.getMCommunityTopic();
                final BbsComment comment;
                // A missing topic is treated like a missing comment and leads to the toast below.
                if (communityTopic != null) {
                    comment = communityTopic.findComment(commentId);
                }
                else {
                    comment = null;
                }
                if (comment == null) {
                    // Duration 1 is Toast.LENGTH_LONG, and no dialog is shown in this branch.
                    Toast.makeText(this$0, "対象コメントを取得できません", 1).show();
                }
                else {
                    // One listener gets every item click, along with the comment number, a 0 flag,
                    // the found comment and the activity.
                    builder.setAdapter(IconAlertDialogUtil.INSTANCE.createAdapter(this$0, list),
                            new CommentDialogClickListener(commentNumber, 0, comment, this$0));
                    builder.create().show();
                }
                return;
            }
            default: {
                final DetailJsBridge bridge = (DetailJsBridge) this.target;
                final String commentHtml = (String) this.argument;
                final String commentId = (String) this.extra;
                final int count = this.count;
                Intrinsics.checkNotNullParameter(bridge, "this$0");
                Intrinsics.checkNotNullParameter(commentHtml, "$commentHtml");
                Intrinsics.checkNotNullParameter(commentId, "$commentId");
                // The actions object wraps the bridge's activity; that activity supplies the URL,
                // dialog and toast below, and the actions object is also the target of both reply
                // tasks.
                final DetailCommentActions actions = new DetailCommentActions(bridge.activity, 1);
                final DetailActivity activity = actions.activity;
                final String url = activity.getCurrentUrl();
                // String.matches needs the whole URL to match, so the trailing .* admits query
                // strings; on any other page run() returns without logging or showing anything.
                if (url.matches("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*")) {
                    MyLog.dd("[" + count + "], [" + commentId + "], [" + commentHtml + "]");
                    final ListDialogBuilder dialogBuilder = new ListDialogBuilder(activity);
                    dialogBuilder.builder.setTitle("コメントメニュー");
                    final CommentFinder commentFinder = activity.getCommunityTopic();
                    final BbsComment comment;
                    if (commentFinder != null) {
                        comment = commentFinder.findComment(commentId);
                    }
                    else {
                        comment = null;
                    }
                    if (comment == null) {
                        Toast.makeText(activity, "対象コメントを取得できません", 1).show();
                    }
                    else {
                        // A deletable comment gets only the cancel item, so no prefix or body is
                        // prepared for it.
                        if (!comment.isDeletable) {
                            final UserProfile user = comment.user;
                            boolean isOwnComment;
                            // The comment counts as the viewer's own only when its profile URL has
                            // an id parameter equal to the login member id read from the
                            // activity's responseText; a null profile URL means not own.
                            if (user.profileUrl != null) {
                                final String loginMemberId = new MixiJsonRPCWrapper(activity.responseText).getLoginMemberId();
                                final HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(user.profileUrl);
                                isOwnComment = paramsFromUrl.containsKey("id")
                                        && Intrinsics.areEqual(paramsFromUrl.get("id"), loginMemberId);
                            }
                            else {
                                isOwnComment = false;
                            }
                            // One holder is shared by both reply tasks so they see the same
                            // prefix; for count 5 and nickname abc this gives ">>[5] abcさん" plus a
                            // newline, and an own comment gives ">>[5]" plus a newline.
                            final Ref.ObjectRef<String> preparedComment = new Ref.ObjectRef<>();
                            if (isOwnComment) {
                                preparedComment.element = ">>[" + count + "]\n";
                            }
                            else {
                                preparedComment.element = ">>[" + count + "] " + user.nickname + "さん\n";
                            }
                            final StringUtil util = StringUtil.INSTANCE;
                            // Entities are decoded first, then tags are stripped from the decoded
                            // text, and the result is what the quote-reply task receives.
                            final String body = util.stripTags(util.unescapeHtmlSpecialChars(comment.body));
                            dialogBuilder.addItem(R.drawable.ic_reply, "返信する", new ActionTask(actions, 4, preparedComment));
                            dialogBuilder.addItem(R.drawable.ic_reply, "引用して返信する", new ShareOrOpenTask(body, preparedComment, actions, 2));
                        }
                        // The cancel item is added for every found comment, deletable or not.
                        dialogBuilder.addItem(R.drawable.ic_cancel, "キャンセル", MenuItemActions.CANCEL);
                        dialogBuilder.create2().show();
                    }
                }
                return;
            }
        }
    }
}
