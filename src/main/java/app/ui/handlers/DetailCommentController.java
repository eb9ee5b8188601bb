/*
 * Holds the comment-related state of one DetailActivity and drives diary actions from it.
 * resolveDiaryParams splits the current URL and the loaded response into the identifiers a diary
 * action needs, showing an error dialog and returning null when any is missing. postDiaryComment
 * pulls the diary configuration out of the response, builds a JSON-RPC comment request and posts
 * it with a PostResultCallback, which uses commentText and retryCount kept here to retry once or
 * refill the composer.
 */
package app.ui.handlers;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tracking.MixiUtils;
import app.viewer.DialogClickListener2;
import tkmv.parser.MZ3ParserUtil;
import tkmv.parser.MixiJsonRPCWrapper;
import tkmv.ui.DetailActivity;

public final class DetailCommentController {

    public final DetailActivity activity;
    /**
     * Body of the last comment handed to postDiaryComment; PostResultCallback puts it back in the
     * composer when the post fails.
     */
    public String commentText;
    /**
     * Automatic retries already made after a 401 response; PostResultCallback retries only while
     * this is zero or less.
     */
    public int retryCount;
    public String commentTargetUrl;
    /**
     * Only the first JSON text shown by showFriendListDialog is kept here; later calls leave it
     * unchanged.
     */
    public String friendListJson;

    public DetailCommentController(DetailActivity detailActivity) {
        this.activity = detailActivity;
        this.commentText = "";
    }

    public final DiaryParams resolveDiaryParams(String tag, String action) {
        DetailActivity activity = this.activity;
        String str = activity.currentUrl;

        MyLog.d("DetailViewJavascriptBridge." + tag + " called. [" + str + "]");

        // A missing or empty id or owner_id parameter skips the response parsing and ends in the
        // URL error dialog below.
        HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(str);

        String ownerId = paramsFromUrl.get("id");
        String targetId = paramsFromUrl.get("owner_id");

        MixiJsonRPCWrapper wrapper;
        String loginId, authKey;

        if (ownerId != null && ownerId.length() != 0) {

            if (targetId != null && targetId.length() != 0) {
                // The login member id and auth key come from the loaded response, not the URL;
                // both must be non-empty.
                wrapper = new MixiJsonRPCWrapper(activity.responseText);
                loginId = wrapper.getLoginMemberId();
                authKey = wrapper.getAuthKey();

                if (loginId.length() != 0 && authKey.length() != 0) {
                    // targetId is "id", postType is "owner_id", viewerId is the login member id
                    // and url is the auth key.
                    return new DiaryParams(this, ownerId, targetId, loginId, authKey);
                }

                MyLog.e("DetailViewJavascriptBridge." + tag + ", invalid html");

                activity.showErrorDialog("パラメータ取得に失敗しました。[" + action + "]", wrapper.getOriginalJsonText());
                return null;
            }
        }
        MyLog.e("DetailViewJavascriptBridge." + tag + ", no suitable url. href[" + str + "]");

        activity.showErrorDialog("URL分解に失敗しました[" + action + "]", str);

        return null;
    }

    public final void showFriendListDialog(String str) {
        MixiUtils.logSelectItemEvent("/show_diary_viewer_list");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        ArrayList arrayList = new ArrayList();

        // Nicknames are added in array order, so the index of the tapped item is the index of the
        // same object in the JSONArray given to DialogClickListener2. Any JSONException, such as a
        // missing nickname, is only logged and no dialog is shown.
        try {
            JSONArray jSONArray = new JSONArray(str);
            int length = jSONArray.length();
            int i = 0;
            while (i < length) {
                arrayList.add(jSONArray.getJSONObject(i).getString("nickname"));
                i++;
            }
            if (this.friendListJson == null) {
                this.friendListJson = str;
            }
            CharSequence[] charSequenceArr = (CharSequence[]) arrayList.toArray(new CharSequence[0]);
            builder.setTitle("公開している友人一覧");
            builder.setItems(charSequenceArr, new DialogClickListener2(jSONArray, 19, this));
            builder.create().show();
        } catch (JSONException e) {
            MyLog.e(e);
        }
    }

    public final void postDiaryComment(String commentText, String recipientId) {
        MyLog.i("input text : [" + commentText + "]");

        DetailActivity activity = this.activity;
        String str = activity.currentUrl;

        // Only diary view pages over http or https go on; any other URL just closes the progress
        // indicator with no message.
        if (!str.matches("https?://mixi\\.jp/view_diary\\.pl.*")) {
            activity.closeProgress();
            return;
        }
        MyLog.d("Diary comment start");

        IOUtil iOUtil = IOUtil.INSTANCE;
        iOUtil.dumpFileToInternalStorageWithDate(activity.getApplicationContext(), "diary_comment_%s.txt", commentText);
        iOUtil.dumpFileToInternalStorageWithDate(activity.getApplicationContext(), "response.html", activity.responseText);

        this.commentText = commentText;
        MyLog.d("startPostDiaryComment called.");

        MixiJsonRPCWrapper wrapper = new MixiJsonRPCWrapper(activity.responseText);

        // The greedy pattern captures from the diary_config brace to the last closing brace in the
        // text, and the three ids are then read from that span by first match.
        String extractMatchString = StringUtil.extractMatchString("\"diary_config\":\\{(.*)\\}", wrapper.getOriginalJsonText());

        String memberId = StringUtil.extractMatchString("\"member_id\":\"(.*?)\"", extractMatchString);
        String diaryId = StringUtil.extractMatchString("\"diary_id\":\"(.*?)\"", extractMatchString);
        String ownerId = StringUtil.extractMatchString("\"owner_id\":\"(.*?)\"", extractMatchString);
        String authKey = wrapper.getAuthKey();

        JSONObject parameters;
        String responseSize;

        // All four values must be non-empty; otherwise the error dialog below reports the JSON
        // text, the URL and the response length.
        if (memberId.length() != 0 && diaryId.length() != 0 && ownerId.length() != 0 && authKey.length() != 0) {
            JSONObject jSONRPC2 = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.diary.comment.create", "0");

            try {
                parameters = new JSONObject();
                parameters.put("owner_id", ownerId);
                parameters.put("id", diaryId);
                parameters.put("viewer_id", memberId);
                parameters.put("body", commentText);
                // recipient_id is added as a one-element array only when a recipient is given;
                // null or empty posts a comment with no recipient.
                if (recipientId != null && recipientId.length() != 0) {
                    JSONArray jSONArrayPut = new JSONArray();
                    jSONArrayPut.put(recipientId);
                    parameters.put("recipient_id", jSONArrayPut);
                }
                jSONRPC2.put("params", parameters);
            } catch (JSONException e) {
                MyLog.e(e.getMessage(), e);
                activity.showErrorToast("JSON生成失敗");
                return;
            }
            MyLog.i("json : [" + jSONRPC2 + "]");
            activity.runDeferredLoad();

            MyLog.d("Diary comment post start");
            // Set before posting; PostResultCallback resets it to INVALID on the response and sets
            // it back for an automatic retry. Mode 2 below selects its comment-post branch.
            activity.pageType = PageMode.DIARY_COMMENT_AJAX;

            PostResultCallback callback = new PostResultCallback(this, 2);
            // The auth key is appended directly as the secret query value.
            String url = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=".concat(authKey);

            String json = jSONRPC2.toString();

            activity.postJsonRpc(
                    url,
                    json,
                    "送信中です...",
                    null,
                    null,
                    callback
            );
            return;
        }

        MyLog.e("startPostDiaryComment, invalid html");

        if (activity.responseText != null) {
            String responseText = activity.responseText;

            // The length lets an empty or short response be told apart from a missing one, which
            // is reported as null.
            responseSize = "" + responseText.length();
        } else {
            responseSize = "null";
        }

        String str3 = "[" + wrapper.getOriginalJsonText() + "], url[" + activity.getCurrentUrl() + "], responseSize[" + responseSize + "]";
        activity.showErrorDialog("パラメータ取得に失敗しました[日記コメント返信(201205形式)]", str3);
    }

}
