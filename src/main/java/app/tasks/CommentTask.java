package app.tasks;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.Toast;

import R.ActionTask;

import app.ui.handlers.DetailJsBridge;
import app.ui.handlers.ListDialogBuilder;

import app.detail.DetailCommentActions;

import app.menu.MenuItemActions;

import util.HtmlBuilder;

import app.util.RegexUtil;

import eventshare.ShareOrOpenTask;

import f3.q_2;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quasatro.util.IconAlertDialogUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

import r3.t_2;

import tkmv.compose.ComposeActivityForCommunityComment;
import tkmv.model.BbsComment;
import tkmv.model.CommentFinder;
import tkmv.model.UserProfile;
import tkmv.parser.MixiJsonRPCWrapper;
import tkmv.ui.DetailActivity;

import app.compose.CommentDialogClickListener;

/**
 * Runnable that carries three different jobs. mode picks the job, and what target, argument, extra
 * and count hold depends on mode.
 */
public final class CommentTask implements Runnable {
    public final int mode;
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
        // mode 0 sends or reschedules a request, mode 1 opens the comment menu on the compose
        // screen, and any other value opens it on the detail screen.
        switch(this.mode) {
            case 0: {
                final i_2 owner = (i_2) this.target;
                final b1.i_2 request = (b1.i_2) this.argument;
                final Runnable runnable = (Runnable) this.extra;
                final l_2 scheduler = owner.d;
                final i1.c_2 guard = owner.f;
                // The outer finally runs runnable on every path. That includes an i1.a_2 caught
                // below and any other exception from either branch.
                try {
                    try {
                        ((h1.l_2) guard).r(new R1.c_2(5, owner.c_3));
                        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) owner.a.getSystemService("connectivity"))
                                .getActiveNetworkInfo();
                        // With a connected network the request goes to owner.a with the current
                        // count. Otherwise it is rescheduled with count + 1 inside a transaction.
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            owner.a(request, this.count);
                        } else {
                            final h1.l_2 store = (h1.l_2) guard;
                            final SQLiteDatabase database = store.a();
                            final Q1.i_2 onLockTimeout = new Q1.i_2(3);
                            final j1.c_2 clock = (j1.c_2) store.c;
                            final long start = clock.a();
                            // Retry while the database is locked, until the configured timeout has passed
                            while (true) {
                                try {
                                    database.beginTransaction();
                                    break;
                                } catch (SQLiteDatabaseLockedException lockedException) {
                                    // The timeout is measured from the first attempt. start plus
                                    // store.d.c_3 is the deadline, not a per-attempt wait.
                                    if (clock.a() >= store.d.c_3 + start) {
                                        onLockTimeout.apply(lockedException);
                                        break;
                                    }
                                    // Waiting 50 ms between attempts keeps the loop from spinning
                                    // while another connection holds the lock.
                                    SystemClock.sleep(50L);
                                }
                            }
                            try {
                                ((c_2) scheduler).a(request, this.count + 1, false);
                                // The transaction is marked successful only after the reschedule
                                // returns. If it throws, endTransaction rolls the work back.
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    } catch (i1.a_2 exception) {
                        ((c_2) scheduler).a(request, this.count + 1, false);
                    }
                } finally {
                    runnable.run();
                }
                return;
            }
            case 1: {
                final ComposeActivityForCommunityComment this$0 = (ComposeActivityForCommunityComment) this.target;
                final String commentHtml = (String) this.argument;
                final String commentId = (String) this.extra;
                final int commentNumber = this.count;
                q_2.p(this$0, "this$0");
                q_2.p(commentHtml, "$commentHtml");
                q_2.p(commentId, "$commentId");
                MyLog.dd("[" + commentNumber + "], [" + commentId + "], [" + commentHtml + "]");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this$0);
                builder.setTitle("コメントメニュー");
                final ArrayList<IconAlertDialogUtil.IconItem> list = new ArrayList<>();
                list.add(new IconAlertDialogUtil.IconItem("返信する", 2131165397));
                list.add(new IconAlertDialogUtil.IconItem("引用して返信する", 2131165397));
                list.add(new IconAlertDialogUtil.IconItem("キャンセル", 2131165403));
                // The menu needs the loaded topic. A null topic or an unknown id shows a long
                // toast and no dialog.
                final CommentFinder communityTopic = this$0.getMCommunityTopic();
                final BbsComment comment;
                if (communityTopic != null) {
                    comment = communityTopic.findComment(commentId);
                }
                else {
                    comment = null;
                }
                if (comment == null) {
                    Toast.makeText(this$0, "対象コメントを取得できません", 1).show();
                }
                else {
                    // The item list is built before the lookup but is shown only when the comment
                    // was found.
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
                q_2.p(bridge, "this$0");
                q_2.p(commentHtml, "$commentHtml");
                q_2.p(commentId, "$commentId");
                final DetailCommentActions actions = new DetailCommentActions(bridge.activity, 1);
                final DetailActivity activity = actions.activity;
                final String url = activity.url;
                // The menu is offered only on http or https bbs, enquete and event pages. Any
                // other URL does nothing, with no toast and no dialog.
                if (RegexUtil.matches("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*", "compile(...)", url,
                        "input", url)) {
                    MyLog.dd("[" + count + "], [" + commentId + "], [" + commentHtml + "]");
                    final ListDialogBuilder dialogBuilder = new ListDialogBuilder(activity);
                    dialogBuilder.builder.setTitle("コメントメニュー");
                    final CommentFinder commentFinder = activity.commentFinder;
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
                        // A deleted comment gets only the cancel item.
                        if (!comment.deleted) {
                            final UserProfile user = comment.user;
                            boolean isOwnComment;
                            // The comment counts as the user's own only when its profile URL has
                            // an id parameter equal to the login member id. A null profileUrl or a
                            // missing id counts as someone else's.
                            if (user.profileUrl != null) {
                                final String loginMemberId = new MixiJsonRPCWrapper(activity.account).getLoginMemberId();
                                final HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(user.profileUrl);
                                isOwnComment = paramsFromUrl.containsKey("id")
                                        && q_2.f(paramsFromUrl.get("id"), loginMemberId);
                            }
                            else {
                                isOwnComment = false;
                            }
                            // The same holder instance is passed to both reply actions.
                            final t_2 preparedComment = new t_2();
                            // An own comment gets just the number, so count 3 gives ">>[3]\n".
                            // Others add the nickname followed by さん, giving ">>[3]
                            // <nickname>さん\n".
                            if (isOwnComment) {
                                preparedComment.a = RegexUtil.concat(">>[", count, "]\n");
                            }
                            else {
                                preparedComment.a = RegexUtil.concatToString(HtmlBuilder.concat(">>[", count, "] "), user.nickname, "さん\n");
                            }
                            final StringUtil util = StringUtil.INSTANCE;
                            // Entities are decoded before tags are stripped, so tags written as
                            // escaped text are removed as well.
                            final String body = util.stripTags(util.unescapeHtmlSpecialChars(comment.body));
                            dialogBuilder.addItem(2131165397, "返信する", new ActionTask(actions, 4, preparedComment));
                            dialogBuilder.addItem(2131165397, "引用して返信する", new ShareOrOpenTask(body, preparedComment, actions, 2));
                        }
                        dialogBuilder.addItem(2131165403, "キャンセル", MenuItemActions.CANCEL);
                        dialogBuilder.create2().show();
                    }
                }
                return;
            }
        }
    }
}
