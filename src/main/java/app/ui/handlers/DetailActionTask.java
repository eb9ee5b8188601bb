package app.ui.handlers;

import tkmv.R;

import android.app.AlertDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import app.detail.DetailCommentActions;
import app.toppage.IineRequestRunnable;
import jp.quasatro.util.IconAlertDialogUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import tkmv.parser.MZ3ParserUtil;
import tkmv.parser.MixiJsonRPCWrapper;
import tkmv.ui.DetailActivity;

/**
 * Runs one of the detail page's actions, chosen by {@code action}, with {@code input} as its argument.
 */
public final class DetailActionTask implements Runnable {
   /**
    * Selects the branch in run(): 0 to 12 each have their own case, and any other value, including
    * negatives, falls to the default branch that likes a voice comment.
    */
   public final int action;
   /**
    * Supplies the activity through which every branch reaches page state, comment state, dialogs
    * and navigation.
    */
   public final DetailJsBridge owner;
   /**
    * The raw argument for the chosen action; depending on the branch it is parsed as an HTML
    * fragment, read for attributes, used as a URL, or passed straight on.
    */
   public final String input;

   public DetailActionTask(int action, String input, DetailJsBridge owner) {
      this.action = action;
      this.owner = owner;
      this.input = input;
   }

   /**
    * Shortcut for action 3, so the input is treated as an image URL and opened in the image
    * viewer.
    */
   public DetailActionTask(String input, DetailJsBridge owner) {
      action = 3;
      this.input = input;
      this.owner = owner;
   }

   /**
    * Each arrow case runs on its own with no fall-through, and every failure path logs and shows
    * an error dialog or toast instead of throwing; ParseException and JSONException end the run
    * with an early return before any confirmation dialog appears.
    */
   @Override
   public void run() {
      String input = this.input;
      DetailJsBridge owner = this.owner;
      switch (this.action) {
         case 0 -> {
            VoiceCommentHelper helper = owner.activity.getPageState();
            // The first src attribute value in the fragment is taken as the image address; an
            // empty match means the fragment had no quoted src.
            String imageUrl = StringUtil.extractMatchString("src=\"([^\"]+)\"", input);
            DetailActivity activity = helper.activity;
            if (imageUrl.length() == 0) {
               MyLog.ee("no suitable src. [" + input + "]");
               activity.showErrorDialog("画像URLが取得できませんでした。[ボイス画像]", input);
            } else {
               MyLog.dd("imageUrl[" + imageUrl + "]");
               activity.openImageViewer(imageUrl);
            }
         }
         // Starts a voice reply with an empty initial text, a null extra argument and false as the
         // flag; those arguments' meaning lives in replyVoice.
         case 1 -> owner.activity.getPageState().replyVoice(input, "", null, false);
         case 2 -> {
            VoiceCommentHelper helper = owner.activity.getPageState();
            // Both the like branch and the unlike branch (case 10) read the target voice page from
            // the input's link, and an empty result stops the request before anything is sent.
            String url = VoiceCommentHelper.extractViewVoiceUrl(input);
            if (url.length() == 0) {
               MyLog.ee("href not found...");
               MyLog.e(input);
               helper.activity.showErrorDialog("返信先のURLを取得出来ませんでした。[ボイスイイネ]", input);
            } else {
               helper.sendFeedbackCreate(url, "つぶやきイイネ", false);
            }
         }
         // Worked example: "/a.jpg" has a leading slash, so only the bare site root is prepended;
         // "a.jpg" has none, so the root with a trailing slash is used; either way the result is a
         // single slash join, and any http: or https: input is kept unchanged.
         case 3 -> {
            // relative URLs are resolved against mixi.jp
            String url = !input.startsWith("http:") && !input.startsWith("https:")
                  ? (input.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/").concat(input) : input;
            owner.activity.openImageViewer(url);
         }
         case 4 -> {
            // Case 4 removes a like from a board comment and case 6 adds one; the two differ only
            // in the RPC method name, the code passed to IineRequestRunnable (3 versus 2), and the
            // dialog texts.
            DetailCommentActions actions = new DetailCommentActions(owner.activity, 1);
            StringUtil util = StringUtil.INSTANCE;
            // Each id is the text between the quoted data attribute and the next quote; a missing
            // attribute yields null, which sends the branch to the error path that lists all five
            // values.
            String communityId = util.extractBetweenString(input, "data-community-id=\"", "\"");
            String bbsId = util.extractBetweenString(input, "data-bbs-id=\"", "\"");
            String commentId = util.extractBetweenString(input, "data-comment-id=\"", "\"");
            String commentMemberId = util.extractBetweenString(input, "data-comment-member-id=\"", "\"");
            String commentPostTime = util.extractBetweenString(input, "data-comment-post-time=\"", "\"");
            DetailActivity activity = actions.activity;
            if (communityId != null && bbsId != null && commentId != null && commentMemberId != null && commentPostTime != null) {
               // Login member id and key are read from the page's stored response text, not from
               // the input, so they describe the viewer and not the comment.
               MixiJsonRPCWrapper wrapper = new MixiJsonRPCWrapper(activity.responseText);
               String loginMemberId = wrapper.getLoginMemberId();
               String authKeyOrRpcPostKey = wrapper.getAuthKeyOrRpcPostKey();
               if (loginMemberId.length() == 0 || authKeyOrRpcPostKey.length() == 0) {
                  // Only "***" or an empty string is logged in place of the key, so the log shows
                  // whether a key was found without writing its value.
                  MyLog.e("DetailViewJavascriptBridge.doBbsDeleteIine, invalid html[" + loginMemberId + "]["
                        + (authKeyOrRpcPostKey.length() == 0 ? "" : "***") + "]");
                  activity.showErrorDialog("パラメータ取得に失敗しました。[startBbsDeleteIine]", wrapper.getOriginalJsonText());
               } else {
                  JSONObject json = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.community.bbs.comment.feedback.deleteEntry", "0");

                  try {
                     JSONObject params = new JSONObject();
                     params.put("community_id", communityId);
                     params.put("bbs_id", bbsId);
                     params.put("comment_id", commentId);
                     params.put("comment_member_id", commentMemberId);
                     // The post time from the attribute is converted to a Unix time string here;
                     // if it cannot be parsed, the ParseException path shows a toast and nothing
                     // is sent.
                     params.put("comment_post_time", DetailCommentActions.toUnixTimeString(commentPostTime));
                     // viewer_id comes from the page response, while comment_member_id names the
                     // comment's author.
                     params.put("viewer_id", loginMemberId);
                     json.put("params", params);
                  } catch (ParseException e) {
                     MyLog.e(e.getMessage(), e);
                     activity.showErrorToast("日付解析失敗");
                     return;
                  } catch (JSONException e) {
                     MyLog.e(e.getMessage(), e);
                     activity.showErrorToast("JSON生成失敗");
                     return;
                  }

                  // The request is only built here; IineRequestRunnable sends it only if the user
                  // confirms, using the key found above.
                  activity.confirmThenRun(new IineRequestRunnable(actions, json, authKeyOrRpcPostKey, 3), "イイネを削除します。よろしいですか？", false);
               }
            } else {
               MyLog.e("doBbsDeleteIine, invalid params...");
               // The message keeps one bracketed line per attribute, so a null shows as "null" and
               // the user can see which attribute was missing.
               StringBuilder builder = new StringBuilder("community_id[");
               builder.append(communityId);
               builder.append("]\nbbs_id[");
               builder.append(bbsId);
               builder.append("]\ncomment_id[").append(commentId).append("]\ncomment_member_id[").append(commentMemberId);
               String message = builder.append("]\ncomment_post_time[").append(commentPostTime).append(']').toString();
               MyLog.e(message);
               activity.showErrorDialog("イイネ！削除用パラメータを取得出来ませんでした。[BBSイイネ削除]", message);
            }
         }
         // The input goes unchanged to the activity's voice comment screen.
         case 5 -> owner.activity.openVoiceComment(input);
         case 6 -> {
            DetailCommentActions actions = new DetailCommentActions(owner.activity, 1);
            StringUtil util = StringUtil.INSTANCE;
            String communityId = util.extractBetweenString(input, "data-community-id=\"", "\"");
            String bbsId = util.extractBetweenString(input, "data-bbs-id=\"", "\"");
            String commentId = util.extractBetweenString(input, "data-comment-id=\"", "\"");
            String commentMemberId = util.extractBetweenString(input, "data-comment-member-id=\"", "\"");
            String commentPostTime = util.extractBetweenString(input, "data-comment-post-time=\"", "\"");
            DetailActivity activity = actions.activity;
            if (communityId != null && bbsId != null && commentId != null && commentMemberId != null && commentPostTime != null) {
               MixiJsonRPCWrapper wrapper = new MixiJsonRPCWrapper(activity.responseText);
               String loginMemberId = wrapper.getLoginMemberId();
               String authKeyOrRpcPostKey = wrapper.getAuthKeyOrRpcPostKey();
               if (loginMemberId.length() == 0 || authKeyOrRpcPostKey.length() == 0) {
                  MyLog.e("DetailViewJavascriptBridge.doBbsIine, invalid html[" + loginMemberId + "]["
                        + (authKeyOrRpcPostKey.length() == 0 ? "" : "***") + "]");
                  activity.showErrorDialog("パラメータ取得に失敗しました。[startBbsIine]", wrapper.getOriginalJsonText());
               } else {
                  JSONObject json = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.community.bbs.comment.feedback.createEntry", "0");

                  try {
                     JSONObject params = new JSONObject();
                     params.put("community_id", communityId);
                     params.put("bbs_id", bbsId);
                     params.put("comment_id", commentId);
                     params.put("comment_member_id", commentMemberId);
                     params.put("comment_post_time", DetailCommentActions.toUnixTimeString(commentPostTime));
                     params.put("viewer_id", loginMemberId);
                     json.put("params", params);
                  } catch (ParseException e) {
                     MyLog.e(e.getMessage(), e);
                     activity.showErrorToast("日付解析失敗");
                     return;
                  } catch (JSONException e) {
                     MyLog.e(e.getMessage(), e);
                     activity.showErrorToast("JSON生成失敗");
                     return;
                  }

                  // Same flow as the removal branch, but with the create method and code 2 instead
                  // of 3.
                  activity.confirmThenRun(new IineRequestRunnable(actions, json, authKeyOrRpcPostKey, 2), "イイネを付けます。よろしいですか？", false);
               }
            } else {
               MyLog.e("doBbsIine, invalid params...");
               StringBuilder builder = new StringBuilder("community_id[");
               builder.append(communityId);
               builder.append("]\nbbs_id[");
               builder.append(bbsId);
               builder.append("]\ncomment_id[").append(commentId).append("]\ncomment_member_id[").append(commentMemberId);
               String message = builder.append("]\ncomment_post_time[").append(commentPostTime).append(']').toString();
               MyLog.e(message);
               activity.showErrorDialog("イイネ！送信用パラメータを取得出来ませんでした。[BBSイイネ]", message);
            }
         }
         case 7 -> {
            VoiceCommentHelper helper = owner.activity.getPageState();
            // While the helper reports throttling, the request is dropped with only a warning log,
            // so repeated taps do not stack delete dialogs.
            if (helper.isThrottled()) {
               MyLog.ww("skip");
            } else {
               DetailActivity activity = helper.activity;
               // The entry to delete is the page currently shown, not the input; the input appears
               // only in the error dialog when no URL is available.
               String url = activity.getCurrentUrl();
               if (url != null && url.length() != 0) {
                  MyLog.dd("called. [" + url + "]");
                  helper.confirmDeleteEntry(url);
               } else {
                  MyLog.ee("href not found...");
                  activity.showErrorDialog("削除対象のボイスURLを取得出来ませんでした。[ボイス削除VV]", input);
               }
            }
         }
         case 8 -> {
            DetailCommentController controller = owner.activity.getCommentState();
            DetailActivity activity = controller.activity;
            String currentUrl = activity.currentUrl;
            // The comment menu is shown only when the current page matches the diary view pattern;
            // on any other page this action does nothing.
            if (Pattern.compile("https?://mixi\\.jp/view_diary\\.pl.*").matcher(currentUrl).matches()) {
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               // The three items are added in a fixed order, so the positions
               // CommentMenuClickListener receives follow this order: reply, quote and reply,
               // cancel.
               ArrayList<IconAlertDialogUtil.IconItem> items = new ArrayList<>();
               items.add(new IconAlertDialogUtil.IconItem("返信する", R.drawable.ic_reply));
               items.add(new IconAlertDialogUtil.IconItem("引用して返信する", R.drawable.ic_reply));
               items.add(new IconAlertDialogUtil.IconItem("キャンセル", R.drawable.ic_cancel));
               builder.setTitle("コメントメニュー");
               builder.setAdapter(IconAlertDialogUtil.INSTANCE.createAdapter(activity, items), new CommentMenuClickListener(input, controller));
               builder.create().show();
            }
         }
         // Same argument pattern as case 1, but the reply starts from the page instead.
         case 9 -> owner.activity.getPageState().replyVoiceFromPage(input, "", null, false);
         case 10 -> {
            VoiceCommentHelper helper = owner.activity.getPageState();
            String url = VoiceCommentHelper.extractViewVoiceUrl(input);
            if (url.length() == 0) {
               MyLog.ee("href not found...");
               MyLog.e(input);
               helper.activity.showErrorDialog("削除対象のURLを取得出来ませんでした。[ボイスイイネ削除]", input);
            } else {
               helper.sendFeedbackDelete(url, "つぶやきイイネ削除");
            }
         }
         case 11 -> {
            VoiceCommentHelper helper = owner.activity.getPageState();
            if (helper.isThrottled()) {
               MyLog.ww("skip");
            } else {
               // Unlike case 7, the delete target here is the voice link in the input, which lets
               // a listed entry be deleted without opening it.
               String url = VoiceCommentHelper.extractViewVoiceUrl(input);
               if (url.length() == 0) {
                  MyLog.ee("href not found...");
                  MyLog.e(input);
                  helper.activity.showErrorDialog("削除対象のボイスURLを取得出来ませんでした。[ボイス削除]", input);
               } else {
                  MyLog.dd("called. [" + url + "]");
                  helper.confirmDeleteEntry(url);
               }
            }
         }
         // The input goes unchanged to the activity as the page to load.
         case 12 -> owner.activity.downloadOtherPage(input);
         default -> {
            VoiceCommentHelper helper = owner.activity.getPageState();
            MyLog.dd("liTagHtml[" + input + "]");
            if (helper.isThrottled()) {
               MyLog.ww("skip");
            } else {
               // The fragment is expected to contain an li element; Jsoup's attr returns an empty
               // string for a missing attribute, so absent values go into the request as empty
               // strings instead of stopping it.
               Element doc = Jsoup.parse(input);
               String postTime = doc.select("li").attr("data-post-time");
               String ownerId = doc.select("li").attr("data-owner-id");
               String memberId = doc.select("li").attr("data-comment-member-id");
               String commentPostTime = doc.select("li").attr("data-comment-post-time");
               DetailActivity activity = helper.activity;
               MixiJsonRPCWrapper wrapper = new MixiJsonRPCWrapper(activity.responseText);
               String loginMemberId = wrapper.getLoginMemberId();
               // This branch uses getAuthKey, while the board branches use getAuthKeyOrRpcPostKey;
               // an empty value or an empty login id stops before the request is built.
               String authKey = wrapper.getAuthKey();
               if (loginMemberId.length() == 0 || authKey.length() == 0) {
                  MyLog.ee("invalid html");
                  activity.showErrorDialog("パラメータ取得に失敗しました。[つぶやきコメントイイネ]", wrapper.getOriginalJsonText());
               } else {
                  JSONObject json = MZ3ParserUtil.INSTANCE.createJsonRPC2("jp.mixi.voice.comment.feedback.create", "0");

                  try {
                     JSONObject params = new JSONObject();
                     params.put("id", postTime);
                     params.put("owner_id", ownerId);
                     // The resource id combines owner and post time, for example owner "7" and
                     // post time "100" give "voice/7-100", so it repeats the values already sent
                     // as owner_id and id.
                     params.put("resource_id", "voice/" + ownerId + "-" + postTime);
                     params.put("comment_member_id", memberId);
                     params.put("comment_post_time", commentPostTime);
                     params.put("service_type", "voice");
                     params.put("viewer_id", loginMemberId);
                     json.put("params", params);
                     // toString(4) pretty-prints with four-space indentation for the debug log and
                     // can itself throw the JSONException caught below.
                     MyLog.d("json[" + json.toString(4) + "]");
                  } catch (JSONException e) {
                     MyLog.e(e.getMessage(), e);
                     activity.showErrorToast("JSON生成失敗");
                     return;
                  }

                  // The helper's retry counter is reset before JsonPostTask is created with that
                  // helper, so a new post does not carry over the count from an earlier one.
                  helper.retryCount = 0;
                  // As in the board branches, nothing is posted until the user accepts the
                  // confirmation; the final argument 2 is passed to JsonPostTask.
                  activity.confirmThenRun(new JsonPostTask(helper, json, authKey, 2), "イイネを付けます。よろしいですか？", false);
               }
            }
         }
      }
   }
}
