/*
 * Runs one detail-screen action chosen by an integer id, reaching the screen's helpers through the
 * bridge's activity. Most branches read parameters from the current URL or the last response text.
 * They build a JSON-RPC 2 request object and then confirm it, post it or show an error. Other
 * branches only forward to an activity method, such as reload, a page selector or an activity
 * launch. Each branch returns right away, so exactly one action runs per call to run.
 */
package app.ui.handlers;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.tracking.MixiUtils;

import kotlin.jvm.internal.Intrinsics;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;

import app.core.DispatchRunnable;
import app.detail.DetailCommentActions;
import app.fetch.HttpMethod;
import app.fetch.MixiRequest;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;
import app.toppage.IineRequestRunnable;
import app.viewer.DialogClickHandler;
import app.webview.AppUtilityHandler;

import org.json.JSONException;
import org.json.JSONObject;

import tkmv.parser.MZ3ParserUtil;
import tkmv.parser.MixiJsonRPCWrapper;
import tkmv.parser.PagerUtil;
import tkmv.ui.DetailActivity;

/**
 * Runs one of the detail screen actions, selected by the action id.
 */
public final class DetailActionRunnable implements Runnable {
    /**
     * Selects the switch branch in run; ids 0 to 17 have their own branches and any other value
     * falls to the default branch.
     */
    public final int actionId;
    /**
     * Bridge whose activity field supplies every controller, helper and UI call that run uses.
     */
    public final DetailJsBridge owner;

    /**
     * Holds both values unchanged so the action can be posted and executed later, for example on
     * the UI thread, as a plain Runnable.
     */
    public DetailActionRunnable(DetailJsBridge owner, int actionId) {
        this.actionId = actionId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Fields are copied into locals once so each branch works on the same values for the whole
        // run.
        int actionId = this.actionId;
        // Used only by branch 1, as the fallback tag value when the response holds a literal null
        // tag.
        String empty = "";
        DetailJsBridge owner = this.owner;
        switch (actionId) {
            case 0:
                {
                    // resolveDiaryParams reports its own failure, so a null result simply ends
                    // this branch with no request built.
                    DetailCommentController commentController = owner.activity.getCommentController();
                    DetailActivity activity = commentController.activity;
                    DiaryParams request = commentController.resolveDiaryParams("doDeleteDiaryIine", "日記イイネ削除");
                    if (request != null) {
                        // Builds the delete payload first and asks for confirmation afterwards, so
                        // a JSON failure never shows a dialog.
                        JSONObject rpcJson = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.diary.feedback.delete", "0");
                        try {
                            JSONObject params = new JSONObject();
                            params.put("id", request.targetId);
                            params.put("owner_id", request.postType);
                            // The viewer id fills both the feedback member and the viewer fields,
                            // so the deleted like is the current viewer's own.
                            params.put("feedback_member_id", request.viewerId);
                            params.put("viewer_id", request.viewerId);
                            params.put("device", "pc");
                            rpcJson.put("params", params);
                        } catch (JSONException e) {
                            MyLog.e(e.getMessage(), e);
                            activity.showMessage("JSON生成失敗");
                            return;
                        }
                        // The request is sent only through the OK handler; the neutral button has
                        // a null listener, so cancelling just closes the dialog.
                        new AlertDialog.Builder(activity)
                                .setTitle("イイネを削除します。よろしいですか？")
                                .setPositiveButton("OK", new DialogClickHandler(commentController, rpcJson, request, 6))
                                .setNeutralButton("キャンセル", null).show();
                    }
                    return;
                }
            case 1:
                {
                    DetailCommentController commentController = owner.activity.getCommentController();
                    // A cached friend list is reused so the network is hit only the first time;
                    // the else path fetches it.
                    String cachedFriendList = commentController.friendListJson;
                    if (cachedFriendList != null) {
                        commentController.showFriendListDialog(cachedFriendList);
                    } else {
                        TkUtil util = TkUtil.INSTANCE;
                        DetailActivity activity = commentController.activity;
                        // Owner and diary ids come from the current page URL's query string; a
                        // missing key yields null, which is concatenated as the text null.
                        HashMap<String, String> paramsFromUrl = util.getParamsFromUrl(activity.currentUrl);
                        String ownerId = paramsFromUrl.get("owner_id");
                        String diaryId = paramsFromUrl.get("id");
                        // Pulls the raw tag_id value from the response JSON and strips quotes, so
                        // "tag_id":"5", gives 5 and "tag_id":null, gives the text null.
                        String tagId = (StringUtil.extractMatchString("\"tag_id\":(.*?),",
                                new MixiJsonRPCWrapper(activity.responseText).getOriginalJsonText())).replace("\"", "");
                        // A literal null tag becomes an empty tag_id parameter, so the URL ends in
                        // tag_id=&diary_id= followed by the diary id rather than tag_id=null.
                        String groupMemberUrl = "https://mixi.jp/ajax_show_group_member.pl?owner_id=" + ownerId + "&tag_id="
                                + (!Intrinsics.areEqual(tagId, "null") ? tagId : empty) + "&diary_id=" + diaryId;
                        // The progress dialog is shown before the request is stored and the
                        // coroutine launched, so it is already visible while the fetch runs.
                        activity.progressDialog.show(activity, "Now loading...");
                        // The request is stored on the activity, not sent here; the coroutine
                        // launched below is given the controller and works with this stored
                        // request.
                        activity.currentRequest = new MixiRequest(groupMemberUrl, HttpMethod.Get, new AppUtilityHandler(11), activity.getRequestClient());
                        ReloadCoroutine reload = new ReloadCoroutine(commentController);
                        // Launched in the activity's lifecycle scope with default start, so the
                        // coroutine is tied to the activity's lifecycle and begins right away.
                        BuildersKt.launch(MixiUtils.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> reload.run(cont));
                    }
                    return;
                }
            case 2:
                // Branches 2, 3, 4, 10, 11 and 17 need no local parameters and hand the work
                // straight to the activity.
                owner.activity.handleBridgeAction();
                return;
            case 3:
                // Branch 3 and branch 10 open the same selector with different page-type filters.
                owner.activity.showPageSelector(PagerUtil.GET_PAGES_TYPE.TOPIC_EVENT_ENQUETE_ONLY);
                return;
            case 4:
                // Branches 4 and 11 run the same reload.
                owner.activity.reload();
                return;
            case 5:
                {
                    VoiceCommentHelper voiceHelper = owner.activity.getVoiceHelper();
                    // While the helper reports throttling, the tap is logged and dropped instead
                    // of opening a second voice reply.
                    if (voiceHelper.isThrottled()) {
                        MyLog.ww("skip");
                    } else {
                        // Starts a voice reply with empty initial text.
                        voiceHelper.activity.startVoiceReply("");
                    }
                    return;
                }
            case 6:
                {
                    DetailActivity activity;
                    // Branches 6 and 9 share this setup and differ only in the RPC method, the
                    // confirm text, the error tag and the last IineRequestRunnable argument.
                    DetailCommentActions actions = new DetailCommentActions(activity = owner.activity, 1);
                    String location = activity.currentUrl;
                    DetailActivity actionActivity;
                    // The auth key is taken from the last response text; without it the RPC call
                    // cannot be signed, so an empty key aborts the branch.
                    MixiJsonRPCWrapper wrapper = new MixiJsonRPCWrapper((actionActivity = actions.activity).responseText);
                    String authKeyOrRpcPostKey = wrapper.getAuthKeyOrRpcPostKey();
                    // An empty key is logged (the log shows invalid html[] because the key is
                    // empty), and the error detail carries the response JSON for diagnosis.
                    if (authKeyOrRpcPostKey.length() == 0) {
                        MyLog.ee("invalid html[" + authKeyOrRpcPostKey + "]");
                        actionActivity.showErrorWithDetail("パラメータ取得に失敗しました。[startEventRemoveInterest]",
                                wrapper.getOriginalJsonText());
                    } else {
                        JSONObject rpcJson = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.community.event.member.interest.delete",
                                "0");
                        try {
                            JSONObject params = new JSONObject();
                            // Community and topic ids come from the comm_id and id query
                            // parameters of the page URL.
                            HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(location);
                            params.put("community_id", paramsFromUrl.get("comm_id"));
                            params.put("bbs_id", paramsFromUrl.get("id"));
                            rpcJson.put("params", params);
                        } catch (JSONException e) {
                            MyLog.e(e.getMessage(), e);
                            actionActivity.showMessage("JSON生成失敗");
                            return;
                        }
                        // The request runs only after the user confirms; the false flag is passed
                        // through unchanged.
                        actionActivity.confirmAndRun(new IineRequestRunnable(actions, rpcJson, authKeyOrRpcPostKey, 0),
                                "気になる！を取り消します。よろしいですか？",
                                false);
                    }
                    return;
                }
            case 7:
                {
                    VoiceCommentHelper voiceHelper = owner.activity.getVoiceHelper();
                    DetailActivity activity = voiceHelper.activity;
                    String href = activity.getHref();
                    // Both null and empty href abort the branch with an error instead of sending
                    // feedback to an unknown post.
                    if (href != null && href.length() != 0) {
                        voiceHelper.sendFeedbackCreate(href, "つぶやきイイネVV", false);
                    } else {
                        MyLog.ee("href not found...");
                        activity.showErrorWithDetail("返信先のURLを取得出来ませんでした。[ボイスイイネVV]",
                                null);
                    }
                    return;
                }
            case 8:
                {
                    DetailActivity activity = owner.activity;
                    MyLog.d("addSimplePhoto");
                    // Launched through historyLauncher with no options, so the result comes back
                    // to the activity's registered callback.
                    Intent intent = activity.getAdConfig().createSimplePhotoIntent(activity, "@default", "かんたん公開");
                    activity.historyLauncher.launch(intent, null);
                    return;
                }
            case 9:
                {
                    DetailActivity activity;
                    DetailCommentActions actions = new DetailCommentActions(activity = owner.activity, 1);
                    String location = activity.currentUrl;
                    DetailActivity actionActivity;
                    MixiJsonRPCWrapper wrapper = new MixiJsonRPCWrapper((actionActivity = actions.activity).responseText);
                    String authKeyOrRpcPostKey = wrapper.getAuthKeyOrRpcPostKey();
                    // Same empty-key guard as branch 6, with its own tag in the error text.
                    if (authKeyOrRpcPostKey.length() == 0) {
                        MyLog.ee("invalid html[" + authKeyOrRpcPostKey + "]");
                        actionActivity.showErrorWithDetail("パラメータ取得に失敗しました。[startEventInterest]",
                                wrapper.getOriginalJsonText());
                    } else {
                        JSONObject rpcJson = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.community.event.member.interest.create",
                                "0");
                        try {
                            JSONObject params = new JSONObject();
                            HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(location);
                            params.put("community_id", paramsFromUrl.get("comm_id"));
                            params.put("bbs_id", paramsFromUrl.get("id"));
                            rpcJson.put("params", params);
                        } catch (JSONException e) {
                            MyLog.e(e.getMessage(), e);
                            actionActivity.showMessage("JSON生成失敗");
                            return;
                        }
                        // Last argument 1 marks this as the create path, where branch 6 passes 0
                        // for delete.
                        actionActivity.confirmAndRun(new IineRequestRunnable(actions, rpcJson, authKeyOrRpcPostKey, 1),
                                "気になる！を付けます。よろしいですか？",
                                false);
                    }
                    return;
                }
            case 10:
                owner.activity.showPageSelector(PagerUtil.GET_PAGES_TYPE.PAGE_NUMBER_ONLY);
                return;
            case 11:
                owner.activity.reload();
                return;
            case 12:
                {
                    VoiceCommentHelper voiceHelper = owner.activity.getVoiceHelper();
                    DetailActivity activity = voiceHelper.activity;
                    String href = activity.getHref();
                    // Mirrors branch 7 but removes the like; with no href, an error naming the
                    // missing delete target is shown.
                    if (href != null && href.length() != 0) {
                        voiceHelper.sendFeedbackDelete(href, "つぶやきイイネ削除VV");
                    } else {
                        MyLog.ee("href not found...");
                        activity.showErrorWithDetail("削除対象のURLを取得出来ませんでした。[ボイスイイネ削除VV]",
                                null);
                    }
                    return;
                }
            case 13:
                // Opens the reply composer with empty text fields and no extra argument.
                new DetailCommentActions(owner.activity, 2).openReplyCompose("", "", null);
                return;
            case 14:
                {
                    DetailActivity activity = owner.activity;
                    // The toast is shown before the reload; duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity.getApplicationContext(),
                            "参加用ページに切り替えます", 1).show();
                    activity.reload();
                    return;
                }
            case 15:
                {
                    VoiceCommentHelper voiceHelper = owner.activity.getVoiceHelper();
                    // As in branch 1, a cached viewer list is shown directly and only a cache miss
                    // leads to a request.
                    String cachedList = voiceHelper.viewerListJson;
                    if (cachedList != null) {
                        voiceHelper.showViewerList(cachedList);
                    } else {
                        TkUtil util = TkUtil.INSTANCE;
                        DetailActivity activity = voiceHelper.activity;
                        HashMap<String, String> paramsFromUrl = util.getParamsFromUrl(activity.currentUrl);
                        String postTime = paramsFromUrl.get("post_time");
                        String ownerId = paramsFromUrl.get("owner_id");
                        String responseText = activity.responseText;
                        // A null response is treated as empty, so the wrapper and the size report
                        // below never see null.
                        if (responseText == null) {
                            responseText = "";
                        }
                        MixiJsonRPCWrapper wrapper = new MixiJsonRPCWrapper(responseText);
                        String loginMemberId = wrapper.getLoginMemberId();
                        String authKeyOrRpcPostKey = wrapper.getAuthKeyOrRpcPostKey();
                        // Both the login member id and the auth key are required; if either is
                        // empty, no request is sent.
                        if (loginMemberId.length() == 0 || authKeyOrRpcPostKey.length() == 0) {
                            MyLog.ee("invalid html");
                            // The detail message adds the wrapper, current href and response
                            // length, for example responseSize[0] when no response was loaded.
                            String responseSize = "" + responseText.length();
                            activity.showErrorWithDetail("パラメータ取得に失敗しました[つぶやきを公開している友人一覧]",
                                    "[" + wrapper + "], url[" + activity.getHref() + "], responseSize[" + responseSize + "]");
                        } else {
                            JSONObject rpcJson = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.voice.getRestrictedViewerList",
                                    "0");
                            try {
                                JSONObject params = new JSONObject();
                                params.put("owner_id", ownerId);
                                params.put("id", postTime);
                                // Asks for the first page only: offset 0 and at most 200 viewers.
                                params.put("offset", 0);
                                params.put("limit", 200);
                                params.put("viewer_id", loginMemberId);
                                rpcJson.put("params", params);
                            } catch (JSONException e) {
                                MyLog.e(e.getMessage(), e);
                                activity.showMessage("JSON生成失敗");
                                return;
                            }
                            // onBeforeRequest runs before the URL is built and the body posted,
                            // giving the activity its pre-request step ahead of the network call.
                            activity.onBeforeRequest();
                            MyLog.dd("start");
                            // The auth key goes in as the secret query parameter and the current
                            // time in milliseconds is appended, so each request URL is distinct.
                            String requestUrl = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret="
                                    + authKeyOrRpcPostKey + "&&" + System.currentTimeMillis();
                            String body = rpcJson.toString();
                            // The reply is routed to the voice helper through a ResponseHandler
                            // built with code 7.
                            ResponseHandler handler = new ResponseHandler(voiceHelper, 7);
                            voiceHelper.activity.postJson(requestUrl, body, "取得中です...", null, "UTF-8", handler);
                        }
                    }
                    return;
                }
            case 16:
                {
                    DetailCommentController commentController = owner.activity.getCommentController();
                    DetailActivity activity = commentController.activity;
                    DiaryParams request = commentController.resolveDiaryParams("doDiaryIine", "日記イイネ");
                    if (request != null) {
                        // Diary like create; unlike the delete in branch 0, the params omit
                        // feedback_member_id and device.
                        JSONObject rpcJson = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.diary.feedback.create", "0");
                        try {
                            JSONObject params = new JSONObject();
                            params.put("id", request.targetId);
                            params.put("owner_id", request.postType);
                            params.put("viewer_id", request.viewerId);
                            rpcJson.put("params", params);
                        } catch (JSONException e) {
                            MyLog.e(e.getMessage(), e);
                            activity.showMessage("JSON生成失敗");
                            return;
                        }
                        // Confirmed through the activity's confirm helper rather than an
                        // AlertDialog, and dispatched with code 9.
                        activity.confirmAndRun(new DispatchRunnable(commentController, rpcJson, request, 9),
                                "イイネを付けます。よろしいですか？",
                                false);
                    }
                    return;
                }
            case 17:
                {
                    DetailActivity activity = owner.activity;
                    MyLog.d("addAlbum");
                    // Same launch path as branch 8, but the intent comes from createAlbumIntent.
                    Intent intent = activity.getAdConfig().createAlbumIntent(activity);
                    activity.historyLauncher.launch(intent, null);
                    return;
                }
            default:
                // Ids outside 0 to 17 are not dropped; they go to the activity's default bridge
                // action.
                owner.activity.handleDefaultBridgeAction();
                return;
        }
    }
}
