/*
 * Handles the confirming click of a dialog on the comment reply compose screen, in one of two
 * modes set by kind. With kind 0 it shows a progress dialog and reads the reply target id from the
 * activity's entry JSON. It then writes the text to internal storage, saves the draft and last
 * submission, and builds a JSON body of title, body and inReplyTo. Finally it launches a coroutine
 * in the activity's lifecycle scope that POSTs that body to the message outbox. Any other kind
 * passes the text to the activity's emoji check together with an AppendCommentTask.
 */
package app.compose;

import android.content.DialogInterface;
import android.widget.Toast;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.fetch.HttpMethod;
import app.fetch.MixiApiClient;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

import tkmv.compose.ComposeActivityForCommentReply;

import app.tracking.MixiUtils;

import app.webview.AppUtilityHandler;

public final class ReplyClickListener implements DialogInterface.OnClickListener {
    // 0 posts the reply message; any other value checks the text before appending a comment
    public final int kind;
    public final ComposeActivityForCommentReply activity;
    public final String body;
    public final String title;

    public ReplyClickListener(ComposeActivityForCommentReply activity, String title, String body, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.title = title;
        this.body = body;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        String body = this.body;
        String title = this.title;
        ComposeActivityForCommentReply activity = this.activity;
        if (kind != 0) {
            // in this mode the text passed as "title" holds the body text
            activity.confirmCarrierEmoji(title, new AppendCommentTask(activity, body, 0));
            return;
        }
        activity.getProgressDialog().show(activity, "Sending...");
        MyLog.i("input text : title[" + title + "], body[" + body + "]");
        String replyToId;
        try {
            JSONObject entry = activity.entry;
            // getString throws when the entry has no id; the catch then logs, records an analytics
            // event, shows a long toast and returns before anything is saved or sent.
            replyToId = entry.getString("id");
        } catch (JSONException e) {
            MyLog.e("JSON Parse Error", e);
            MixiUtils.logSelectItemEvent("/error/reply_message/_failed_to_parse_json");
            Toast.makeText(activity, "データ生成中にエラーが発生しました(1)", 1).show();
            return;
        }
        MyLog.d("Message post start");
        // The text is title and body on two lines: trimIndent drops the blank first and last lines
        // and the shared five-space indent, so title "Hi" and body "Yo" become "Hi\nYo".
        IOUtil.INSTANCE.dumpFileToInternalStorageWithDate(activity.getApplicationContext(), activity.getDraftKey().concat("%s.txt"), StringsKt.trimIndent("\n     " + title + "\n     " + body + "\n     "));
        // Draft and last submission are saved before the request is built, so they are kept
        // whatever the post's outcome.
        activity.saveDraft();
        activity.saveLastSubmit();
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("body", body);
            json.put("inReplyTo", replyToId);
        } catch (JSONException e) {
            MyLog.e(e);
            MixiUtils.logSelectItemEvent("/error/reply_message/_failed_to_make_json");
            Toast.makeText(activity, "データ生成中にエラーが発生しました(2)", 1).show();
            return;
        }
        MixiApiClient client = new MixiApiClient("https://api.mixi-platform.com/2/messages/@me/@self/@outbox", HttpMethod.Post, new AppUtilityHandler(11), activity.getConfig());
        MyLog.d("make entity");
        MyLog.d("json:" + json);
        String jsonText = json.toString();
        client.getRequest().setTextBody(jsonText, "application/json; charset=UTF-8");
        // launch returns at once, so onClick ends while commentReplyCoroutine works with the
        // prepared client and activity.
        BuildersKt.launch(MixiUtils.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> CommentReplyCoroutineKt.commentReplyCoroutine(client, activity, continuation));

    }
}
