/*
 * Handles replies, likes, like removal, comment and entry deletion, and the viewer list for voice
 * posts shown in a DetailActivity, building JSON-RPC 2 payloads and sending them through the
 * activity or as a multipart request. Replies run in order: replyVoice or replyVoiceFromPage
 * stores the target href, author name and HTML in the "TkViewer" preferences and opens the
 * composer. sendVoiceReply later reads that href back, parses post_time and owner_id, and posts.
 * handleReplyResponse then reads the result, retrying once on a 401 or reopening the composer from
 * the same stored values. Several senders take the login member id and auth key from the
 * activity's last response text, and they abort with an error report when a value is empty. Shared
 * state lives in the fields: the throttle timestamp, the retry counter, the last like href and the
 * first viewer-list JSON.
 */
package app.ui.handlers;

import tkmv.R;

import app.webview.AppUtilityHandler;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.fetch.FetchSession;
import app.fetch.FileWithContentType;
import app.fetch.HttpMethod;
import app.fetch.MixiRequest;
import app.net2.ApiRequestBuilder;
import app.toppage.CommentLauncher;
import app.tracking.MixiUtils;
import app.viewer.DialogClickHandler;
import app.viewer.DialogClickListener2;
import jp.quasatro.util.IOUtil;
import jp.quasatro.util.IconAlertDialogUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tkmv.parser.MZ3ParserUtil;
import tkmv.parser.MixiJsonRPCWrapper;
import tkmv.ui.DetailActivity;

/**
 * ボイスへの返信・イイネ・削除・閲覧者一覧などの操作をまとめたヘルパー
 */
public final class VoiceCommentHelper {

    /**
     * Owning screen; it supplies the last response text, the current URL, the page type, the
     * progress UI and the postJsonRpc sender used throughout.
     */
    public final DetailActivity activity;
    /**
     * Initial composer text used when handleReplyResponse reopens the composer after a failed
     * reply; empty until assigned.
     */
    public String defaultComment = "";

    // 二重タップ対策
    public long lastClickTime = 0L;

    /**
     * Passed to the composer as its referer when handleReplyResponse reopens it after a failed
     * reply.
     */
    public String replyReferer;
    /**
     * The photo of the reply being posted, kept for a retry; null without a photo.
     */
    public String photoFilePath;
    /**
     * Counts automatic 401 retries in handleReplyResponse; a retry happens only while it is 0 or
     * less, so there is one retry per reset. sendFeedbackCreate sets it back to 0.
     */
    public int retryCount;
    /**
     * Last href given to sendFeedbackCreate; reused when that method is called with a null url.
     */
    public String lastHref = "";
    public String lastText;
    /**
     * First viewer-list response seen by showViewerList; later calls leave it unchanged.
     */
    public String viewerListJson;

    public VoiceCommentHelper(DetailActivity mActivity) {
        this.activity = mActivity;
    }

    /**
     * ボイス閲覧者一覧表示
     */
    public final void showViewerList(String jsonObject) {
        MixiUtils.logSelectItemEvent("/show_voice_viewer_list");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // Names are added in array order, so dialog item i matches viewers[i] in the array handed
        // to the click listener.
        ArrayList<String> codes = new ArrayList<>();
        try {
            // Expects {"result":{"viewers":[{"display_name":...}]}}; any missing key or wrong type
            // throws JSONException, which is logged, and no dialog appears.
            JSONObject jo = new JSONObject(jsonObject);
            JSONObject resObj = jo.getJSONObject("result");
            JSONArray viewersInfoArray = resObj.getJSONArray("viewers");
            int count = viewersInfoArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject vi = viewersInfoArray.getJSONObject(i);
                codes.add(vi.getString("display_name"));
            }

            // 最初に受け取ったJSONを保持する
            if (viewerListJson == null) {
                // Reached only after every entry parsed, so a malformed response is never stored.
                viewerListJson = jsonObject;
            }

            CharSequence[] items = codes.toArray(new CharSequence[0]);

            alertDialog.setTitle("公開している友人一覧");
            alertDialog.setItems(items, new DialogClickListener2(viewersInfoArray, 21, this));
            alertDialog.create().show();
        } catch (JSONException e) {
            MyLog.e(e);
        }
    }

    /**
     * ボイスに返信する。画像パスがあればフォーム送信で添付する。
     */
    public final void sendVoiceReply(String commentText, String viewerId, String imagePath) {
        // 送信内容を日付付きで内部ストレージに保存する
        IOUtil.INSTANCE.dumpFileToInternalStorageWithDate(activity.getApplicationContext(), "voice_comment_%s.txt", commentText);

        // Reads the href that replyVoice or replyVoiceFromPage stored under this key, defaulting
        // to an empty string.
        SharedPreferences prefs = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
        String pref_key_for_HrefBasedOnWebView = "HrefForReplyVoice";

        String link = prefs.getString(pref_key_for_HrefBasedOnWebView, "");
        MyLog.dd("called. [" + link + "]");

        // "&amp;"という文字列が含まれるかもしれないので置き換え
        String href = link;
        if (link.contains("&amp;")) {
            href = link.replace("&amp;", "&");
        }

        TkUtil tkUtil = TkUtil.INSTANCE;
        // post_time identifies the voice and owner_id its author; if either is missing, the raw
        // and unescaped href are reported with the current URL and nothing is sent.
        HashMap<String, String> params = tkUtil.getParamsFromUrl(href);
        String post_time_value = params.get("post_time");
        String owner_id_value = params.get("owner_id");
        if (post_time_value == null || owner_id_value == null) {
            MyLog.e("DetailViewJavascriptBridge.doRecentVoiceReply, no suitable url. href[" + href + "]");
            activity.showErrorReport("URL分解に失敗しました[ボイス返信orVV]", "[" + href + "][" + link + "], url[" + activity.getCurrentUrl() + "]");
            return;
        }

        // A null response text becomes empty so the wrapper always gets a string; the error report
        // then shows a response size of 0.
        String html = activity.responseText;
        if (html == null) {
            html = "";
        }

        // ログイン者のIDと認証用パラメータ(auth_key or postkey)を取得
        MixiJsonRPCWrapper rpcWrapper = new MixiJsonRPCWrapper(html);
        String loginMemberId = rpcWrapper.getLoginMemberId();
        // Unlike the like paths, a reply accepts either the auth key or the RPC post key.
        String authKey = rpcWrapper.getAuthKeyOrRpcPostKey();
        if (loginMemberId.length() == 0 || authKey.length() == 0) {
            MyLog.e("DetailViewJavascriptBridge.doReplyVoiceReply, invalid html");
            StringBuilder sb2 = new StringBuilder();
            sb2.append(html.length());
            String htmlLenStr = sb2.toString();
            activity.showErrorReport("パラメータ取得に失敗しました[ボイス返信orVV]", "[" + rpcWrapper + "], url[" + activity.getCurrentUrl() + "], responseSize[" + htmlLenStr + "]");
            return;
        }

        MZ3ParserUtil parserUtil = MZ3ParserUtil.INSTANCE;
        // The request id is fixed at "0"; in params, post_time becomes id and the login member
        // becomes viewer_id.
        JSONObject jsonRPC = parserUtil.createJsonRPC2("jp.mixi.voice.comment.create", "0");
        try {
            JSONObject params2 = new JSONObject();
            params2.put("owner_id", owner_id_value);
            params2.put("id", post_time_value);
            params2.put("viewer_id", loginMemberId);
            params2.put("body", commentText);
            // recipient_id is added as a one-element array only for a non-empty viewerId; null or
            // "" sends no recipient.
            if (viewerId != null && viewerId.length() != 0) {
                JSONArray recipientArray = new JSONArray();
                recipientArray.put(viewerId);
                params2.put("recipient_id", recipientArray);
            }
            jsonRPC.put("params", params2);
        } catch (JSONException e) {
            MyLog.e(e.getMessage(), e);
            activity.showErrorToast("JSON生成失敗");
            return;
        }

        // This check runs before runDeferredLoad and the page-type change, so a missing image
        // marks the page INVALID and nothing is sent; a null imagePath skips the check and takes
        // the plain JSON path.
        if (imagePath != null && !new File(imagePath).exists()) {
            MyLog.e("ファイルがないので処理中止");
            Toast.makeText(activity, "ファイルが見つかりませんでした", 1).show();
            activity.pageType = PageMode.INVALID;
            return;
        }

        activity.runDeferredLoad();
        // handleReplyResponse resets this to INVALID once a response arrives, and sets it back to
        // VOICE_REPLY for its single retry.
        activity.pageType = PageMode.VOICE_REPLY;
        MyLog.d("Voice Reply Start");

        if (imagePath != null) {
            File image = new File(imagePath);
            String json = jsonRPC.toString();
            MyLog.dd("start");
            HashMap headers = new HashMap();
            // With an image, the RPC goes as multipart form data: the key is the secret field, the
            // JSON text is the request field and the file is upload1.
            String urlRPC = "https://mixi.jp/system/rpc_form_gateway.pl";
            headers.put("Referer", "https://mixi.jp/");
            HashMap formParams = new HashMap();
            HashMap fileParams = new HashMap();
            formParams.put("auth_type", "postkey");
            formParams.put("secret", authKey);
            formParams.put("request", json);
            fileParams.put("upload1", new FileWithContentType(image, "application/octet-stream"));

            MyLog.i("like execPost: post url[" + urlRPC + "]");
            MixiRequest request = new MixiRequest(urlRPC, HttpMethod.Post, new AppUtilityHandler(11), null);
            FetchSession session = request.session;
            session.statusText = "送信中です...";
            ApiRequestBuilder builder = request.request;
            ((HashMap) builder.headers).putAll(headers);
            builder.setMultipartBody(formParams, fileParams, "UTF-8");

            RefreshCoroutine refresh = new RefreshCoroutine(request, this);
            // The request runs in the activity's lifecycle scope, and RefreshCoroutine receives
            // both the request and this helper.
            BuildersKt.launch(MixiUtils.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> refresh.run(cont));
        } else {
            String json2 = jsonRPC.toString();
            MyLog.dd("start");
            // Without an image, the key goes in the query string and the body is the JSON text;
            // the headers match those of buildRpcHeaders.
            String urlRPC2 = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=" + authKey;
            HashMap headers2 = new HashMap();
            headers2.put("X-Requested-With", "XMLHttpRequest");
            headers2.put("X-Prototype-Version", "1.6.0.2");
            headers2.put("Referer", "https://mixi.jp/recent_voice.pl?from=home_gadget");
            headers2.put("Pragma", "no-cache");
            headers2.put("Cache-Control", "no-cache");
            ResponseHandler handler = new ResponseHandler(this, 5);

            this.activity.postJsonRpc(urlRPC2, json2, "送信中です...", headers2, null, handler);
        }
    }

    /**
     * イイネのJSON-RPCを送信する。
     */
    public final void sendIineVoice(String json, String referer) {
        MyLog.ii("json : [" + json + "]");

        // Called before the send, as in the other senders; this method does no validation of the
        // JSON or the key.
        activity.runDeferredLoad();

        MyLog.d("Iine Voice Comment Start");

        // The referer argument is used as the secret query value, and the caller supplies the JSON
        // already built.
        String url = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=".concat(referer);
        HashMap headers = buildRpcHeaders();
        ResponseHandler onResponse = new ResponseHandler(this, 1);
        activity.postJsonRpc(url, json, "送信中です...", headers, null, onResponse);
    }

    /**
     * イイネ削除のJSON-RPCを送信する。
     */
    public final void sendDeleteIineVoice(String json, String referer) {
        MyLog.i("json : [" + json + "]");

        activity.runDeferredLoad();

        MyLog.d("Delete Voice Comment Iine Start");

        // Same request shape as sendIineVoice, differing only in the handler code passed to
        // ResponseHandler.
        String url = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=" + referer;
        HashMap headers = buildRpcHeaders();
        ResponseHandler onResponse = new ResponseHandler(this, 2);
        activity.postJsonRpc(url, json, "送信中です...", headers, null, onResponse);
    }

    /**
     * コメント削除
     */
    public final void confirmDeleteComment(String ownerId, String entryId, String commentMemberId, String commentId, String displayName, String viewerId, String referer) {
        DetailActivity detailActivity = activity;
        // The payload is built before asking, so a JSON failure shows a toast and no dialog opens.
        JSONObject jsonPayload = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.voice.comment.delete", "0");
        try {
            JSONObject objectJson = new JSONObject();
            objectJson.put("owner_id", ownerId);
            objectJson.put("id", entryId);
            objectJson.put("viewer_id", viewerId);
            objectJson.put("comment_member_id", commentMemberId);
            objectJson.put("comment_id", commentId);
            jsonPayload.put("params", objectJson);
        } catch (JSONException e) {
            MyLog.e(e.getMessage(), e);
            detailActivity.showErrorToast("JSON生成失敗");
            return;
        }
        StringUtil stringUtil = StringUtil.INSTANCE;
        // displayName is HTML-unescaped for the message; OK hands the payload and referer to
        // DialogClickHandler, while the neutral button has no listener and only closes the dialog.
        new AlertDialog.Builder(detailActivity).setMessage(stringUtil.unescapeHtmlSpecialChars(displayName) + "さんのコメントを削除します。よろしいですか？").setPositiveButton("OK", new DialogClickHandler(this, jsonPayload, referer, 7)).setNeutralButton("キャンセル", null).show();
    }

    /**
     * コメントメニュー（返信・引用）.
     */
    public final void showCommentMenu(String liTagHtml, String commentId, String authorName, String quoteText, boolean isVoiceEntry) {
        DetailActivity detailActivity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(detailActivity);
        // Item order sets the adapter positions the listener receives: reply, quote reply, cancel.
        ArrayList<IconAlertDialogUtil.IconItem> arrayList = new ArrayList<>();
        arrayList.add(new IconAlertDialogUtil.IconItem("返信する", R.drawable.ic_reply));
        arrayList.add(new IconAlertDialogUtil.IconItem("引用して返信する", R.drawable.ic_reply));
        arrayList.add(new IconAlertDialogUtil.IconItem("キャンセル", R.drawable.ic_cancel));
        builder.setTitle("コメントメニュー");
        // The listener gets the comment id, entry flag, helper, li HTML, quote text and author
        // name, so it can act on whichever row is chosen.
        builder.setAdapter(IconAlertDialogUtil.INSTANCE.createAdapter(detailActivity, arrayList), new QuoteReplyClickListener(commentId, isVoiceEntry, this, liTagHtml, quoteText, authorName));
        builder.create().show();
    }

    /**
     * イイネ登録
     */
    public final void sendFeedbackCreate(String url, String authorName, boolean isVoiceEntry) {
        // A null url reuses lastHref, and lastHref always takes the final value, so a repeat call
        // with null targets the same voice.
        if (url == null) {
            url = lastHref;
        }
        lastHref = url;
        String href = url;

        TkUtil tkUtil = TkUtil.INSTANCE;
        HashMap<String, String> params = tkUtil.getParamsFromUrl(href);
        String post_time_value = params.get("post_time");
        String owner_id_value = params.get("owner_id");
        if (post_time_value == null || owner_id_value == null) {
            MyLog.ee("no suitable url. href[" + href + "]");
            activity.showErrorReport("URL分解に失敗しました[" + authorName + "]", href);
            return;
        }

        String str = activity.responseText;
        MixiJsonRPCWrapper rpcWrapper = new MixiJsonRPCWrapper(str);
        String loginMemberId = rpcWrapper.getLoginMemberId();
        // Only the auth key is accepted here, not the RPC post key that replies also allow.
        String authKey = rpcWrapper.getAuthKey();
        if (loginMemberId.length() == 0 || authKey.length() == 0) {
            MyLog.ee("invalid html");
            activity.showErrorReport("パラメータ取得に失敗しました。[" + authorName + "]", rpcWrapper.getOriginalJsonText());
            return;
        }

        MZ3ParserUtil parserUtil = MZ3ParserUtil.INSTANCE;
        JSONObject jsonRPC = parserUtil.createJsonRPC2("jp.mixi.voice.feedback.create", "0");
        try {
            JSONObject params2 = new JSONObject();
            params2.put("owner_id", owner_id_value);
            params2.put("id", post_time_value);
            params2.put("viewer_id", loginMemberId);
            jsonRPC.put("params", params2);
        } catch (JSONException e) {
            MyLog.e(e.getMessage(), e);
            activity.showErrorToast("JSON生成失敗");
            return;
        }

        // The retry counter is cleared before confirmation; JsonPostTask gets the payload and key,
        // and isVoiceEntry is passed through to confirmThenRun with the prompt.
        retryCount = 0;
        activity.confirmThenRun(new JsonPostTask(this, jsonRPC, authKey, 0), "イイネを付けます。よろしいですか？", isVoiceEntry);
    }

    /**
     * イイネ削除
     */
    public final void sendFeedbackDelete(String url, String authorName) {
        MyLog.dd("called. [" + url + "]");
        String href = url;

        TkUtil tkUtil = TkUtil.INSTANCE;
        HashMap<String, String> params = tkUtil.getParamsFromUrl(href);
        String post_time_value = params.get("post_time");
        String owner_id_value = params.get("owner_id");
        if (post_time_value == null || owner_id_value == null) {
            MyLog.ee("no suitable url. href[" + href + "]");
            activity.showErrorReport("URL分解に失敗しました[" + authorName + "]", href);
            return;
        }

        String str = activity.responseText;
        MixiJsonRPCWrapper rpcWrapper = new MixiJsonRPCWrapper(str);
        String loginMemberId = rpcWrapper.getLoginMemberId();
        String authKey = rpcWrapper.getAuthKey();
        if (loginMemberId.length() == 0 || authKey.length() == 0) {
            MyLog.ee("invalid html");
            activity.showErrorReport("パラメータ取得に失敗しました。[" + authorName + "]", rpcWrapper.getOriginalJsonText());
            return;
        }

        MZ3ParserUtil parserUtil = MZ3ParserUtil.INSTANCE;
        JSONObject jsonRPC = parserUtil.createJsonRPC2("jp.mixi.voice.feedback.delete", "0");
        try {
            JSONObject params2 = new JSONObject();
            params2.put("owner_id", owner_id_value);
            params2.put("id", post_time_value);
            // The login member appears twice: once as the author of the feedback to delete and
            // once as the viewer.
            params2.put("feedback_member_id", loginMemberId);
            params2.put("viewer_id", loginMemberId);
            jsonRPC.put("params", params2);
        } catch (JSONException e) {
            MyLog.e(e.getMessage(), e);
            activity.showErrorToast("JSON生成失敗");
            return;
        }

        MyLog.i("json : [" + jsonRPC + "]");

        // No confirmation is asked here; the request goes out as soon as the payload is built.
        activity.runDeferredLoad();

        MyLog.dd("start");

        // As in the other JSON paths, the key travels as the secret query value.
        String rpcUrl = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=".concat(authKey);
        HashMap headers = buildRpcHeaders();
        String json = jsonRPC.toString();
        ResponseHandler onResponse = new ResponseHandler(this, 6);
        activity.postJsonRpc(rpcUrl, json, "送信中です...", headers, null, onResponse);
    }

    /**
     * ボイスエントリ削除
     */
    public final void confirmDeleteEntry(String url) {
        String href = url;

        TkUtil tkUtil = TkUtil.INSTANCE;
        HashMap<String, String> params = tkUtil.getParamsFromUrl(href);
        String postTime = params.get("post_time");
        String memberId = params.get("owner_id");
        if (postTime == null || memberId == null) {
            MyLog.ee("no suitable url. href[" + href + "]");
            activity.showErrorReport("URL分解に失敗しました[ボイス削除]", href);
            return;
        }

        String str = activity.responseText;
        MixiJsonRPCWrapper rpcWrapper = new MixiJsonRPCWrapper(str);
        // Only the auth key is checked; this method does not use the login member id.
        CharSequence authKey = rpcWrapper.getAuthKey();
        if (authKey.length() == 0) {
            MyLog.ee("invalid html");
            activity.showErrorReport("パラメータ取得に失敗しました。[ボイス削除]", rpcWrapper.getOriginalJsonText());
            return;
        }

        MZ3ParserUtil parserUtil = MZ3ParserUtil.INSTANCE;
        JSONObject jsonRPC = parserUtil.createJsonRPC2("Voice.DeleteEntry", "0");
        try {
            JSONObject params2 = new JSONObject();
            // This method takes member_id and post_time, and the key travels inside params, since
            // the OK listener is given only this payload.
            params2.put("member_id", memberId);
            params2.put("post_time", postTime);
            params2.put("auth_key", authKey);
            jsonRPC.put("params", params2);
        } catch (JSONException e) {
            MyLog.e(e.getMessage(), e);
            activity.showErrorToast("JSON生成失敗");
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("つぶやきを削除します。よろしいですか？")
                .setPositiveButton("OK", new DialogClickListener2(this, 20, jsonRPC))
                .setNeutralButton("キャンセル", null)
                .show();
    }

    /**
     * ボイス返信
     *
     * @param sourceHtml       返信対象のHTML
     * @param defaultComment   コメント入力欄の初期値
     * @param referer          コメント入力画面に渡す値
     * @param isVoiceEntry     true の場合は連打判定を行わない
     */
    public final void replyVoice(String sourceHtml, String defaultComment, String referer, boolean isVoiceEntry) {
        // With isVoiceEntry true, the throttle is bypassed and lastClickTime is not updated.
        if (!isVoiceEntry) {
            if (isThrottled()) {
                MyLog.ww("skip");
                return;
            }
        }

        String html = sourceHtml;
        String pref_key_for_HrefBasedOnWebView = "HrefForReplyVoice";
        String pref_key_for_LastCommentNameForComment = "LastCommentNameForComment";
        String pref_key_for_LastCommentHtml = "LastCommentHtml";

        // HTML without any view_voice.pl link stops here, and the HTML goes into the error report.
        String link = extractViewVoiceUrl(html);
        if (link.length() == 0) {
            MyLog.e("doReplyVoice, href not found...");
            MyLog.e(html);
            activity.showErrorReport("返信先のURLを取得出来ませんでした。[つぶやき返信]", html);
            return;
        }

        // The author name is the text of the first list_voice.pl anchor.
        String name = StringUtil.extractMatchString("href=\"list_voice.pl.*?\">([^<>]+)</a", html);

        // These values are read back later: the href by sendVoiceReply, and the name and HTML by
        // handleReplyResponse when it reopens the composer. apply writes to disk asynchronously,
        // but the in-memory values are visible at once.
        SharedPreferences prefs = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
        SharedPreferences.Editor save = prefs.edit();
        save.putString(pref_key_for_HrefBasedOnWebView, link);
        save.putString(pref_key_for_LastCommentNameForComment, name);
        save.putString(pref_key_for_LastCommentHtml, html);
        save.apply();

        new CommentLauncher(activity, 2).composeVoiceComment(name, defaultComment, html, referer);
    }

    /**
     * 表示中ページのボイスへの返信
     *
     * @param sourceHtml       返信対象のHTML
     * @param defaultComment   コメント入力欄の初期値
     * @param referer          コメント入力画面に渡す値
     * @param isVoiceEntry     true の場合は連打判定を行わない
     */
    public final void replyVoiceFromPage(String sourceHtml, String defaultComment, String referer, boolean isVoiceEntry) {
        if (!isVoiceEntry) {
            if (isThrottled()) {
                MyLog.ww("skip");
                return;
            }
        }

        String html = sourceHtml;

        String pref_key_for_HrefBasedOnWebView = "HrefForReplyVoice";
        String pref_key_for_LastCommentNameForComment = "LastCommentNameForComment";
        String pref_key_for_LastCommentHtml = "LastCommentHtml";

        DetailActivity detailActivity = activity;
        // The current URL becomes the reply target instead of a link in the HTML, so
        // sendVoiceReply parses post_time and owner_id from this URL.
        String url = detailActivity.getCurrentUrl();
        if (url == null || url.length() == 0) {
            MyLog.e("doReplyVoice, href not found...");
            detailActivity.showErrorReport("返信先のURLを取得出来ませんでした。[ボイス返信VV]", null);
            return;
        }

        // The name stays empty unless the voiced block holds a show_friend.pl link; in that case
        // the first such anchor's text is used.
        String name = "";
        String voicedHtml = StringUtil.INSTANCE.extractBetweenString(html, "<div class=\"voiced\">", "</div>");
        if (voicedHtml != null && voicedHtml.contains("show_friend.pl")) {
            name = StringUtil.extractMatchString("href=\"show_friend.pl.*?\">([^<>]+)</a", voicedHtml);
        }

        SharedPreferences prefs = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
        SharedPreferences.Editor save = prefs.edit();
        save.putString(pref_key_for_HrefBasedOnWebView, url);
        save.putString(pref_key_for_LastCommentNameForComment, name);
        save.putString(pref_key_for_LastCommentHtml, html);
        save.apply();

        new CommentLauncher(detailActivity, 2).composeVoiceComment(name, defaultComment, html, referer);
    }

    // ボイス返信の応答処理。401なら一度だけ再読み込みして再送し、失敗時は入力画面を開き直す
    public static final void handleReplyResponse(VoiceCommentHelper voiceCommentHelper, String result, String headers) {
        // The page mode is reset and the progress UI closed before any branch, so every outcome
        // starts from the same state.
        PageMode pageMode = PageMode.INVALID;
        DetailActivity detailActivity = voiceCommentHelper.activity;
        detailActivity.pageType = pageMode;
        detailActivity.closeProgress();

        Handler handler = detailActivity.handler;
        // Both markers must appear while retryCount is 0 or less. For example, a first 401 with
        // retryCount 0 raises the count to 1, restores VOICE_REPLY and reloads the current URL in
        // AUTO_RELOAD_AND_POST mode; a second 401 falls through to the failure path.
        if (result.contains("\"message\":\"Unauthorized Request\"") && result.contains("\"code\":401") && voiceCommentHelper.retryCount <= 0) {
            voiceCommentHelper.retryCount++;
            detailActivity.pageType = PageMode.VOICE_REPLY;
            MyLog.i("start auto retry");
            detailActivity.loadUrlWithType(detailActivity.currentUrl, ReloadMode.AUTO_RELOAD_AND_POST);
            return;
        }

        // Success is matched in raw JSON or in its HTML-escaped form.
        if (result.contains("\"status\":\"OK\"") || result.contains("&quot;status&quot;:&quot;OK&quot;")) {
            Toast.makeText(detailActivity, "コメントを付けました！mixiに反映されるまで時間がかかる場合があります。", 0).show();
            // The ReloadTask runs after a 500 ms delay on the activity's handler.
            handler.postDelayed(new ReloadTask(voiceCommentHelper, 1), 500L);
            return;
        }

        Toast.makeText(detailActivity, "コメント投稿に失敗しました。再度時間をおいてやり直してください。", 1).show();
        MixiUtils.logSelectItemEvent("/error/reply_voice/_failed_to_post");

        IOUtil ioUtil = IOUtil.INSTANCE;
        // The failing body is written to an app file under a fixed name for later inspection.
        ioUtil.dumpFileToInternalStorageAppFilesDirectory("20_post_response.txt", result);
        MyLog.d("response[" + result + "]");
        MyLog.d("headers[" + headers + "]");

        // Reopens the composer with the name and HTML that replyVoice or replyVoiceFromPage
        // stored, plus this helper's defaultComment and replyReferer, so the user can resend.
        SharedPreferences prefs = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
        String str = prefs.getString("LastCommentNameForComment", "");
        String str2 = prefs.getString("LastCommentHtml", "");
        new CommentLauncher(detailActivity, 2).composeVoiceComment(str, voiceCommentHelper.defaultComment, str2, voiceCommentHelper.replyReferer);
        handler.postDelayed(new ReloadTask(voiceCommentHelper, 0), 500L);
    }

    // "yyyyMMddHHmmss" 形式の文字列をUNIX時間(秒)の文字列に変換する
    public static String toUnixTime(String str) {
        // Any other length returns null; non-digit text makes Integer.parseInt throw
        // NumberFormatException.
        if (str.length() != 14) {
            return null;
        }
        String substring = str.substring(0, 4);
        // Offsets: chars 0–3 are the year, 4–5 the month, 6–7 the day, 8–9 the hour, 10–11 the
        // minute and 12–13 the second. The Date constructor expects the year minus 1900 and a
        // zero-based month, hence the adjustments.
        int year = Integer.parseInt(substring) - 1900;
        String substring2 = str.substring(4, 6);
        int month = Integer.parseInt(substring2) - 1;
        String substring3 = str.substring(6, 8);
        int date = Integer.parseInt(substring3);
        String substring4 = str.substring(8, 10);
        int hours = Integer.parseInt(substring4);
        String substring5 = str.substring(10, 12);
        int minutes = Integer.parseInt(substring5);
        String substring6 = str.substring(12, 14);
        // This deprecated constructor reads the fields in the default time zone, so the result
        // depends on the device's zone setting.
        Date date2 = new Date(year, month, date, hours, minutes, Integer.parseInt(substring6));
        long time = date2.getTime();
        StringBuilder sb = new StringBuilder();
        // Dividing the milliseconds by 1000 truncates to whole seconds.
        sb.append(time / 1000);
        return sb.toString();
    }

    // "view_voice.pl"をURLから抽出する
    // 複数のパターンを順番にマッチングする
    public static String extractViewVoiceUrl(String str) {
        StringUtil stringUtil = StringUtil.INSTANCE;

        // パターン1: href="view_voice.pl..."
        String href = stringUtil.extractMatchString("href=\"(view_voice.pl.*?)\"", str);

        // パターン2: href="https://mixi.jp/view_voice.pl..."
        if (href == null || href.length() == 0) {
            // The absolute-URL pattern is tried only when the relative one yields null or an empty
            // string.
            String href2 = stringUtil.extractMatchString("href=\"(https?://mixi.jp/view_voice.pl.*?)\"", str);
            return href2.contains("&amp;") ? href2.replace("&amp;", "&") : href2;
        }

        // "&amp;"という文字列が含まれるかもしれないので置き換え
        return href.contains("&amp;") ? href.replace("&amp;", "&") : href;
    }

    /**
     * Builds a fresh mutable map on each call, so a caller may change it; sendVoiceReply's
     * non-image path writes the same five headers inline.
     */
    public static HashMap buildRpcHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Requested-With", "XMLHttpRequest");
        headers.put("X-Prototype-Version", "1.6.0.2");
        headers.put("Referer", "https://mixi.jp/recent_voice.pl?from=home_gadget");
        headers.put("Pragma", "no-cache");
        headers.put("Cache-Control", "no-cache");
        return headers;
    }

    // 前回の呼び出しから1秒以内ならダブルタップとみなす
    public final boolean isThrottled() {
        // Both branches store now, so steady tapping at gaps of 1000 ms or less keeps being
        // rejected; for example, last 5000 and now 5800 give diff 800, which returns true. The
        // initial lastClickTime of 0 lets the first call pass.
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        if (diff <= 1000) {
            MyLog.ww("チャタリング判定時間内なのでダブルタップとみなす");
            lastClickTime = now;
            return true;
        }
        MyLog.dd("経過時間:[" + diff + "ms]");
        lastClickTime = now;
        return false;
    }
}
