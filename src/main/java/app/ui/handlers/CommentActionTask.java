/*
 * Runs one comment-related action for a detail page, chosen by an integer code, using two HTML
 * fragments passed in by DetailJsBridge. Each numbered case first gets the VoiceCommentHelper page
 * state from the owner's activity, and stops with only a warning log when isThrottled reports
 * true. Actions 0 and 6 pull a nickname, member id and body out of the row fragment and open the
 * comment menu. Actions 1 and 2 gather five identifiers plus login credentials and pass them to
 * confirmDeleteComment. Actions 3 to 5 build JSON-RPC 2 feedback create or delete requests, and
 * any other code opens the add-photo screen. Each failed lookup ends in a log line and an error
 * dialog.
 */
package app.ui.handlers;

import android.content.Intent;

import java.util.HashMap;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import tkmv.parser.MZ3ParserUtil;
import tkmv.parser.MixiJsonRPCWrapper;
import tkmv.parser.MyExtractor;
import tkmv.ui.DetailActivity;

import provider.IntentFactory;

/**
 * Command object whose four fields are final and set once in the constructor, so running it twice
 * uses the same inputs, though each run reads activity state such as the current URL and
 * responseText again.
 */
public final class CommentActionTask implements Runnable {

    /**
     * Picks the switch branch in run. Values 0 to 6 have their own cases, and every other value,
     * negatives included, goes to the add-photo default.
     */
    public final int action;

    /**
     * Route to the DetailActivity. Every case reaches the activity through owner.activity, and the
     * page-state cases reach VoiceCommentHelper through its getPageState.
     */
    public final DetailJsBridge owner;

    /**
     * First HTML fragment. Depending on the action it holds the comment list area, a list item
     * with the voice link and post_time input, data attributes for a feedback delete, or, in the
     * default case, a string carrying album_id.
     */
    public final String inputHtml;

    /**
     * Second fragment, mostly the markup of one comment row. In the default case it is passed on
     * unchanged as the album name.
     */
    public final String rowHtml;

    /**
     * Stores the arguments as given without any checks, so a problem with a fragment shows up only
     * inside run.
     */
    public CommentActionTask(int action, String inputHtml, String rowHtml, DetailJsBridge owner) {
        this.action = action;
        this.owner = owner;
        this.inputHtml = inputHtml;
        this.rowHtml = rowHtml;
    }

    /**
     * Each case ends with an explicit return, so no case falls into the next. The throttle check
     * comes before any HTML is parsed, so a skipped call parses nothing and shows no dialog.
     */
    @Override
    public final void run() {
        // The action code selects which comment operation runs; inputHtml and rowHtml carry its HTML fragments
        switch (this.action) {
            case 0: {
                // The page state is fetched again on every run rather than kept in the task, so
                // the task acts on whatever helper the activity holds when it runs.
                VoiceCommentHelper pageState = owner.activity.getPageState();
                if (pageState.isThrottled()) {
                    MyLog.ww("skip");
                } else {
                    // The lazy group stops at the first '<' after the nickname class, so
                    // class="commentNickname">abc</span> gives "abc".
                    String nickname = StringUtil.extractMatchString("class=\"commentNickname\">(.*?)<", rowHtml);
                    // Needs the id digits to be followed directly by the closing quote, so
                    // href="show?id=42" gives "42".
                    String memberId = StringUtil.extractMatchString("<a href=\".*?id=([0-9]+)\"", rowHtml);
                    // The body is also cut at its first '<', so any markup inside the body
                    // shortens it. The final false sets this menu apart from the one action 6
                    // opens with true.
                    pageState.showCommentMenu(inputHtml, nickname,
                            StringUtil.extractMatchString("class=\"commentBody\".*?>(.*?)<", rowHtml), memberId, false);
                }
                return;
            }
            case 1: {
                VoiceCommentHelper pageState = owner.activity.getPageState();
                if (pageState.isThrottled()) {
                    MyLog.ww("skip");
                } else {
                    DetailActivity activity = pageState.activity;
                    // Action 1 takes owner_id from the page URL, while action 2 reads it from a
                    // link inside inputHtml. A null or empty URL skips straight to the dialog in
                    // the final else.
                    String currentUrl = activity.getCurrentUrl();
                    if (currentUrl != null && currentUrl.length() != 0) {
                        // getParamsFromUrl returns a HashMap, so get yields null when the map has
                        // no owner_id key, and that case is reported together with the URL.
                        String ownerId = TkUtil.INSTANCE.getParamsFromUrl(currentUrl).get("owner_id");
                        if (ownerId == null) {
                            MyLog.ee("no suitable url. href[" + currentUrl + "]");
                            activity.showErrorDialog("URL分解に失敗しました[ボイスコメント削除VV]", currentUrl);
                        } else {
                            // post_time comes from the list-area fragment, while the three comment
                            // values come from the row fragment, each as the value attribute of a
                            // hidden input. For example, value="123" gives "123".
                            String postTime = StringUtil.extractMatchString(
                                    "<input type=\"hidden\" name=\"post_time\" value=\"(.*?)\"", inputHtml);
                            String commentMemberId = StringUtil.extractMatchString(
                                    "<input type=\"hidden\" name=\"comment_member_id\" value=\"(.*?)\"", rowHtml);
                            String commentPostTime = StringUtil.extractMatchString(
                                    "<input type=\"hidden\" name=\"comment_post_time\" value=\"(.*?)\"", rowHtml);
                            String commentNickname = StringUtil.extractMatchString(
                                    "<input type=\"hidden\" name=\"comment_nickname\" value=\"(.*?)\"", rowHtml);
                            // All five values must be non-empty. ownerId is tested again because
                            // an owner_id key with an empty value passes the null check above.
                            if (ownerId.length() == 0 || postTime.length() == 0 || commentMemberId.length() == 0
                                    || commentPostTime.length() == 0 || commentNickname.length() == 0) {
                                MyLog.ee("param not found...");
                                MyLog.e("div_commentListAreaHtml: ".concat(inputHtml));
                                MyLog.e("li_commentRowHtml: ".concat(rowHtml));
                                // Puts every extracted value and both fragments into one bracketed
                                // detail string, so the dialog shows which value came back empty.
                                // The row fragment and the closing bracket are appended inside the
                                // call below.
                                StringBuilder paramsString = new StringBuilder("member_id[");
                                paramsString.append(ownerId);
                                paramsString.append("]post_time[");
                                paramsString.append(postTime);
                                paramsString.append("]comment_member_id[");
                                paramsString.append(commentMemberId);
                                paramsString.append("]comment_post_time[");
                                paramsString.append(commentPostTime);
                                paramsString.append("]comment_nickname[");
                                paramsString.append(commentNickname);
                                paramsString.append("]div_commentListAreaHtml[");
                                paramsString.append(inputHtml);
                                paramsString.append("]li_commentRowHtml[");
                                activity.showErrorDialog(
                                        "\u524a\u9664\u5bfe\u8c61\u306e\u30b3\u30e1\u30f3\u30c8\u306e\u30d1\u30e9\u30e1\u30fc\u30bf\u3092\u53d6\u5f97\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002[\u30dc\u30a4\u30b9\u30b3\u30e1\u30f3\u30c8\u524a\u9664VV]",
                                        paramsString.append(rowHtml).append(']').toString());
                            } else {
                                // The login member id and auth key come from the activity's stored
                                // responseText, not from the fragments. If either is empty the
                                // action stops, and the dialog shows the wrapper's string form
                                // with both fragments.
                                MixiJsonRPCWrapper mixiJsonRPCWrapper = new MixiJsonRPCWrapper(activity.responseText);
                                String loginMemberId = mixiJsonRPCWrapper.getLoginMemberId();
                                String authKey = mixiJsonRPCWrapper.getAuthKey();
                                if (loginMemberId.length() == 0 || authKey.length() == 0) {
                                    MyLog.ee("invalid html");
                                    activity.showErrorDialog(
                                            "\u30d1\u30e9\u30e1\u30fc\u30bf\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002[\u30dc\u30a4\u30b9\u30b3\u30e1\u30f3\u30c8\u524a\u9664VV]",
                                            "[" + mixiJsonRPCWrapper + "]div_commentListAreaHtml[" + inputHtml
                                                    + "]li_commentRowHtml[" + rowHtml + "]");
                                } else {
                                    // Only the confirmation step is reached here: this task sends
                                    // nothing itself and passes the seven values on in the order
                                    // shown.
                                    pageState.confirmDeleteComment(ownerId, postTime, commentMemberId, commentPostTime,
                                            commentNickname, loginMemberId, authKey);
                                }
                            }
                        }
                    } else {
                        MyLog.ee("href not found...");
                        activity.showErrorDialog(
                                "\u524a\u9664\u5bfe\u8c61URL\u3092\u53d6\u5f97\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002[\u30dc\u30a4\u30b9\u30b3\u30e1\u30f3\u30c8\u524a\u9664VV]",
                                null);
                    }
                }
                return;
            }
            case 2: {
                VoiceCommentHelper pageState = owner.activity.getPageState();
                if (pageState.isThrottled()) {
                    MyLog.ww("skip");
                } else {
                    // The link is taken from the list item and tested with length(), so an empty
                    // string marks a missing link and leads to the dialog that shows inputHtml.
                    String url = VoiceCommentHelper.extractViewVoiceUrl(inputHtml);
                    int length = url.length();
                    DetailActivity activity = pageState.activity;
                    if (length == 0) {
                        MyLog.ee("href not found...");
                        MyLog.ee("[" + inputHtml + "]");
                        activity.showErrorDialog("削除対象コメントのボイスURLを取得出来ませんでした。[ボイスコメント削除]", inputHtml);
                    } else {
                        // Unlike action 1, owner_id is taken from this extracted link, so this
                        // path does not depend on the current page URL.
                        String ownerId = TkUtil.INSTANCE.getParamsFromUrl(url).get("owner_id");
                        if (ownerId == null) {
                            MyLog.ee("no suitable url. href[" + url + "]");
                            activity.showErrorDialog("URL分解に失敗しました[ボイスコメント削除]", url);
                        } else {
                            // From here the extraction, the five-value check and the credential
                            // check match action 1; only the log labels and dialog texts differ.
                            String postTime = StringUtil.extractMatchString(
                                    "<input type=\"hidden\" name=\"post_time\" value=\"(.*?)\"", inputHtml);
                            String commentMemberId = StringUtil.extractMatchString(
                                    "<input type=\"hidden\" name=\"comment_member_id\" value=\"(.*?)\"", rowHtml);
                            String commentPostTime = StringUtil.extractMatchString(
                                    "<input type=\"hidden\" name=\"comment_post_time\" value=\"(.*?)\"", rowHtml);
                            String commentNickname = StringUtil.extractMatchString(
                                    "<input type=\"hidden\" name=\"comment_nickname\" value=\"(.*?)\"", rowHtml);
                            if (ownerId.length() == 0 || postTime.length() == 0 || commentMemberId.length() == 0
                                    || commentPostTime.length() == 0 || commentNickname.length() == 0) {
                                MyLog.ee("param not found...");
                                MyLog.e("liTagInnerHtml: ".concat(inputHtml));
                                MyLog.e("commentRowDdTagInnerHtml: ".concat(rowHtml));
                                StringBuilder paramsString = new StringBuilder("member_id[");
                                paramsString.append(ownerId);
                                paramsString.append("]post_time[");
                                paramsString.append(postTime);
                                paramsString.append("]comment_member_id[");
                                paramsString.append(commentMemberId);
                                paramsString.append("]comment_post_time[");
                                paramsString.append(commentPostTime);
                                paramsString.append("]comment_nickname[");
                                paramsString.append(commentNickname);
                                paramsString.append("]liTagInnerHtml[");
                                paramsString.append(inputHtml);
                                paramsString.append("]commentRowDdTagInnerHtml[");
                                activity.showErrorDialog(
                                        "\u524a\u9664\u5bfe\u8c61\u306e\u30b3\u30e1\u30f3\u30c8\u306e\u30d1\u30e9\u30e1\u30fc\u30bf\u3092\u53d6\u5f97\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002[\u30dc\u30a4\u30b9\u30b3\u30e1\u30f3\u30c8\u524a\u9664]",
                                        paramsString.append(rowHtml).append(']').toString());
                            } else {
                                MixiJsonRPCWrapper mixiJsonRPCWrapper = new MixiJsonRPCWrapper(activity.responseText);
                                String loginMemberId = mixiJsonRPCWrapper.getLoginMemberId();
                                String authKey = mixiJsonRPCWrapper.getAuthKey();
                                if (loginMemberId.length() == 0 || authKey.length() == 0) {
                                    MyLog.ee("invalid html");
                                    activity.showErrorDialog(
                                            "\u30d1\u30e9\u30e1\u30fc\u30bf\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002[\u30dc\u30a4\u30b9\u30b3\u30e1\u30f3\u30c8\u524a\u9664]",
                                            "[" + mixiJsonRPCWrapper + "]liTagInnerHtml[" + inputHtml
                                                    + "]commentRowDdTagInnerHtml[" + rowHtml + "]");
                                } else {
                                    // Same hand-off as action 1, with the same seven values in the
                                    // same order.
                                    pageState.confirmDeleteComment(ownerId, postTime, commentMemberId, commentPostTime,
                                            commentNickname, loginMemberId, authKey);
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 3: {
                VoiceCommentHelper pageState = owner.activity.getPageState();
                if (pageState.isThrottled()) {
                    MyLog.ww("skip");
                } else {
                    // Jsoup parses the row fragment into a document. attr returns the value of the
                    // first matched input that has one, or an empty string if none does, so
                    // commentMemberId is never null but may be empty.
                    Element element = Jsoup.parse(rowHtml);
                    String commentMemberId = element.select("input.commentMemberId").attr("value");
                    String rawPostTime = element.select("input.commentPostTime").attr("value");
                    // The raw post time from the row is converted first. A null result from
                    // toUnixTime stops the action with a dialog before any URL or credential is
                    // read.
                    String commentPostTime = VoiceCommentHelper.toUnixTime(rawPostTime);
                    DetailActivity activity = pageState.activity;
                    if (commentPostTime == null) {
                        MyLog.ee("invalid commentPostTime[null]");
                        activity.showErrorDialog("コメントIDを取得出来ませんでした。", null);
                    } else {
                        MyLog.d("commentMemberId: [" + commentMemberId + "]");
                        MyLog.d("commentPostTime: [" + commentPostTime + "]");
                        // The post being reacted to is identified by post_time and owner_id from
                        // the current page URL. Both keys must be present, or the else branch
                        // shows the URL in a dialog.
                        String url = activity.getCurrentUrl();
                        if (url != null && url.length() != 0) {
                            HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(url);
                            String postTime = paramsFromUrl.get("post_time");
                            String ownerId = paramsFromUrl.get("owner_id");
                            if (postTime != null && ownerId != null) {
                                MixiJsonRPCWrapper mixiJsonRPCWrapper = new MixiJsonRPCWrapper(activity.responseText);
                                String loginMemberId = mixiJsonRPCWrapper.getLoginMemberId();
                                String authKey = mixiJsonRPCWrapper.getAuthKey();
                                if (loginMemberId.length() == 0 || authKey.length() == 0) {
                                    MyLog.ee("invalid html");
                                    activity.showErrorDialog(
                                            "\u30d1\u30e9\u30e1\u30fc\u30bf\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002[\u3064\u3076\u3084\u304d\u30b3\u30e1\u30f3\u30c8\u30a4\u30a4\u30cd]",
                                            mixiJsonRPCWrapper.getOriginalJsonText());
                                } else {
                                    // createJsonRPC2 builds the request envelope for the feedback
                                    // create method with the second argument "0". The params
                                    // object is attached afterwards, inside the try.
                                    JSONObject request = MZ3ParserUtil.INSTANCE.createJsonRPC2(
                                            "jp.mixi.voice.comment.feedback.create", "0");
                                    try {
                                        JSONObject params = new JSONObject();
                                        params.put("id", postTime);
                                        params.put("owner_id", ownerId);
                                        // resource_id joins the owner and the post time, so
                                        // owner_id 7 and post_time 9 give "voice/7-9".
                                        params.put("resource_id", "voice/" + ownerId + "-" + postTime);
                                        params.put("comment_member_id", commentMemberId);
                                        params.put("comment_post_time", commentPostTime);
                                        params.put("service_type", "voice");
                                        params.put("viewer_id", loginMemberId);
                                        request.put("params", params);
                                        // toString(4) pretty-prints with four-space indents for
                                        // the debug log. Like put, it can throw JSONException,
                                        // which is why it sits inside the try.
                                        MyLog.d("json[" + request.toString(4) + "]");
                                    } catch (JSONException e) {
                                        // A JSON failure shows a short toast and returns before
                                        // retryCount is touched or any task is built.
                                        MyLog.e(e.getMessage(), e);
                                        activity.showToast("JSON\u751f\u6210\u5931\u6557");
                                        return;
                                    }
                                    // retryCount lives on the page state, which other tasks share.
                                    // Setting it to zero before the hand-off keeps a count left by
                                    // an earlier request from carrying into this one.
                                    pageState.retryCount = 0;
                                    // The JsonPostTask is built now but handed to confirmAndRun
                                    // together with a prompt text; whether and when it runs is up
                                    // to that method.
                                    activity.confirmAndRun(new JsonPostTask(pageState, request, authKey, 1),
                                            "\u30a4\u30a4\u30cd\u3092\u4ed8\u3051\u307e\u3059\u3002\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f",
                                            false);
                                }
                            } else {
                                MyLog.ee("no suitable url. href[" + url + "]");
                                activity.showErrorDialog(
                                        "URL\u5206\u89e3\u306b\u5931\u6557\u3057\u307e\u3057\u305f[\u3064\u3076\u3084\u304d\u30b3\u30e1\u30f3\u30c8\u30a4\u30a4\u30cdVV]",
                                        url);
                            }
                        } else {
                            MyLog.ee("href not found...");
                            activity.showErrorDialog(
                                    "\u8fd4\u4fe1\u5148\u306eURL\u3092\u53d6\u5f97\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002[\u30dc\u30a4\u30b9\u30b3\u30e1\u30f3\u30c8\u30a4\u30a4\u30cdVV]",
                                    url);
                        }
                    }
                }
                return;
            }
            case 4: {
                VoiceCommentHelper pageState = owner.activity.getPageState();
                if (pageState.isThrottled()) {
                    MyLog.ww("skip");
                } else {
                    DetailActivity activity = pageState.activity;
                    // Action 4 needs no page URL: every identifier comes from data attributes in
                    // the fragments, and only the credentials come from responseText.
                    MixiJsonRPCWrapper mixiJsonRPCWrapper = new MixiJsonRPCWrapper(activity.responseText);
                    String loginMemberId = mixiJsonRPCWrapper.getLoginMemberId();
                    String authKey = mixiJsonRPCWrapper.getAuthKey();
                    if (loginMemberId.length() == 0 || authKey.length() == 0) {
                        MyLog.ee("invalid html");
                        activity.showErrorDialog(
                                "\u30d1\u30e9\u30e1\u30fc\u30bf\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002[\u3064\u3076\u3084\u304d\u30b3\u30e1\u30f3\u30c8\u30a4\u30a4\u30cd\u524a\u9664]",
                                mixiJsonRPCWrapper.getOriginalJsonText());
                    } else {
                        JSONObject request = MZ3ParserUtil.INSTANCE.createJsonRPC2(
                                "jp.mixi.voice.comment.feedback.delete", "0");
                        try {
                            JSONObject params = new JSONObject();
                            // Each value is a MyExtractor over inputHtml, narrowed by between to
                            // the text after the attribute's opening part and before the next
                            // quote.
                            MyExtractor postTime = new MyExtractor(inputHtml).between("data-post-time=\"", "\"");
                            MyExtractor ownerId = new MyExtractor(inputHtml).between("data-owner-id=\"", "\"");
                            params.put("id", postTime);
                            params.put("owner_id", ownerId);
                            params.put("resource_id", "voice/" + ownerId + "-" + postTime);
                            params.put("comment_member_id",
                                    new MyExtractor(inputHtml).between("data-comment-member-id=\"", "\""));
                            params.put("comment_post_time",
                                    new MyExtractor(inputHtml).between("data-comment-post-time=\"", "\""));
                            params.put("service_type", "voice");
                            // feedback_member_id is the only value read from rowHtml here. Action
                            // 5 instead fills it with the logged-in member's id.
                            params.put("feedback_member_id",
                                    new MyExtractor(rowHtml).between("data-feedback-member-id=\"", "\""));
                            params.put("viewer_id", loginMemberId);
                            request.put("params", params);
                            MyLog.d("json[" + request.toString(4) + "]");
                        } catch (JSONException e) {
                            MyLog.e(e.getMessage(), e);
                            activity.showToast("JSON\u751f\u6210\u5931\u6557");
                            return;
                        }
                        String json = request.toString();
                        // Unlike action 3, there is no confirmation prompt and retryCount is not
                        // reset. The request goes out at once as a compact JSON string together
                        // with the auth key.
                        pageState.sendDeleteIineVoice(json, authKey);
                    }
                }
                return;
            }
            case 5: {
                VoiceCommentHelper pageState = owner.activity.getPageState();
                if (pageState.isThrottled()) {
                    MyLog.ww("skip");
                } else {
                    // The lookups and checks match action 3. Only the RPC method, the dialog texts
                    // and the feedback_member_id value differ.
                    Element element = Jsoup.parse(rowHtml);
                    String commentMemberId = element.select("input.commentMemberId").attr("value");
                    String rawPostTime = element.select("input.commentPostTime").attr("value");
                    String commentPostTime = VoiceCommentHelper.toUnixTime(rawPostTime);
                    DetailActivity activity = pageState.activity;
                    if (commentPostTime == null) {
                        MyLog.ee("invalid commentPostTime[null]");
                        activity.showErrorDialog("コメントIDを取得出来ませんでした。", null);
                    } else {
                        MyLog.d("commentMemberId: [" + commentMemberId + "]");
                        MyLog.d("commentPostTime: [" + commentPostTime + "]");
                        String url = activity.getCurrentUrl();
                        if (url != null && url.length() != 0) {
                            HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(url);
                            String postTime = paramsFromUrl.get("post_time");
                            String ownerId = paramsFromUrl.get("owner_id");
                            if (postTime != null && ownerId != null) {
                                MixiJsonRPCWrapper mixiJsonRPCWrapper = new MixiJsonRPCWrapper(activity.responseText);
                                String loginMemberId = mixiJsonRPCWrapper.getLoginMemberId();
                                String authKey = mixiJsonRPCWrapper.getAuthKey();
                                if (loginMemberId.length() == 0 || authKey.length() == 0) {
                                    MyLog.ee("invalid html");
                                    activity.showErrorDialog(
                                            "\u30d1\u30e9\u30e1\u30fc\u30bf\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002[\u3064\u3076\u3084\u304d\u30b3\u30e1\u30f3\u30c8\u30a4\u30a4\u30cd\u524a\u9664VV]",
                                            mixiJsonRPCWrapper.getOriginalJsonText());
                                } else {
                                    JSONObject request = MZ3ParserUtil.INSTANCE.createJsonRPC2(
                                            "jp.mixi.voice.comment.feedback.delete", "0");
                                    try {
                                        JSONObject params = new JSONObject();
                                        params.put("id", postTime);
                                        params.put("owner_id", ownerId);
                                        params.put("resource_id", "voice/" + ownerId + "-" + postTime);
                                        params.put("comment_member_id", commentMemberId);
                                        params.put("comment_post_time", commentPostTime);
                                        params.put("service_type", "voice");
                                        // feedback_member_id and viewer_id both take
                                        // loginMemberId, so the request names the logged-in member
                                        // as the feedback's member. Action 4 reads that value from
                                        // the row instead.
                                        params.put("feedback_member_id", loginMemberId);
                                        params.put("viewer_id", loginMemberId);
                                        request.put("params", params);
                                        MyLog.d("json[" + request.toString(4) + "]");
                                    } catch (JSONException e) {
                                        MyLog.e(e.getMessage(), e);
                                        activity.showToast("JSON\u751f\u6210\u5931\u6557");
                                        return;
                                    }
                                    String json = request.toString();
                                    // Sent right away through the same sendDeleteIineVoice call as
                                    // action 4, with no confirmation step.
                                    pageState.sendDeleteIineVoice(json, authKey);
                                }
                            } else {
                                MyLog.ee("no suitable url. href[" + url + "]");
                                activity.showErrorDialog(
                                        "URL\u5206\u89e3\u306b\u5931\u6557\u3057\u307e\u3057\u305f[\u3064\u3076\u3084\u304d\u30b3\u30e1\u30f3\u30c8\u30a4\u30a4\u30cd\u524a\u9664]",
                                        url);
                            }
                        } else {
                            MyLog.ee("href not found...");
                            activity.showErrorDialog(
                                    "\u8fd4\u4fe1\u5148\u306eURL\u3092\u53d6\u5f97\u51fa\u6765\u307e\u305b\u3093\u3067\u3057\u305f\u3002[\u30dc\u30a4\u30b9\u30b3\u30e1\u30f3\u30c8\u30a4\u30a4\u30cdVV]",
                                    url);
                        }
                    }
                }
                return;
            }
            case 6: {
                VoiceCommentHelper pageState = owner.activity.getPageState();
                if (pageState.isThrottled()) {
                    MyLog.ww("skip");
                } else {
                    String nickname = StringUtil.extractMatchString("class=\"commentNickname\">(.*?)<", rowHtml);
                    String memberId = StringUtil.extractMatchString("<a href=\".*?id=([0-9]+)\"", rowHtml);
                    // The body is the text between the first "dd>" and the next "</dd", with inner
                    // markup kept, so <dd>hi</dd> gives "hi".
                    String body = StringUtil.extractMatchString("dd>(.*?)</dd", rowHtml);
                    // replaceEmojiImgTagToGooglePUAChars converts the emoji img tags in that body
                    // into characters before the menu shows it, and true marks this as the second
                    // menu variant.
                    pageState.showCommentMenu(
                            inputHtml,
                            nickname,
                            MZ3ParserUtil.INSTANCE.replaceEmojiImgTagToGooglePUAChars(body),
                            memberId,
                            true);
                }
                return;
            }
            default: {
                // Reached for any action outside 0 to 6. This branch skips the throttle check and
                // never touches the page state.
                final DetailActivity mActivity = owner.activity;
                MyLog.d("addPhoto, param[" + inputHtml + "], albumName[" + rowHtml + "]");
                // The group stops at the first '&' or at the end of inputHtml, so
                // "album_id=12&x=1&y=2" yields "12", and a trailing "album_id=12" also yields "12".
                final String albumId = StringUtil.extractMatchString("album_id=([^&]*)", inputHtml);
                // getAdConfig builds the add-photo intent from the activity, the extracted album
                // id and rowHtml, which serves as the album name.
                final Intent intent = mActivity.getAdConfig().createAddPhotoIntent(mActivity, albumId, rowHtml);
                // The intent is started through the activity's composeLauncher, with null as the
                // second argument.
                mActivity.composeLauncher.launch(intent, null);
                return;
            }
        }
    }
}
