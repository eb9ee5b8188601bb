/*
 * Turns a JSON notification response into list items on data.items, either one item per like,
 * comment or reply notice or, when "result" is an object rather than an array, one item per
 * visitor. parse clears the list, checks for "error" and then "result", and picks the branch by
 * whether "result" reads as an array. In the array branch each entry's detail, unreads and
 * identity_data fill a ListItem, and _createServiceViewUrl turns service_name plus identity_data
 * into the item's link. An entry that throws JSONException is logged and dropped, so the others
 * still load. A null return means the list was built; otherwise a fixed error message is returned
 * for display.
 */
package tkmv.parser.list;

import app.viewer.MenuRegistry;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import app.activity.MixiUrl;

import util.HtmlBuilder;

import java.util.ArrayList;
import java.util.HashSet;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tkmv.parser.MZ3ParserUtil;

/**
 * Holds no fields, so every call works only on the ListItem passed to parse.
 */
public final class ListIineCommentNoticeParser {

    /**
     * Chooses the page link for one notice by service name, reading ids from identityData and
     * query-building a page URL on the site's host. community.bbs, a null name and any name not
     * listed all use the entry's own "permalink". For example, "diary" with id 5 and member_id 7
     * links to the diary view with id 5 and owner_id 7. A missing key throws JSONException, which
     * the caller catches, dropping that notice.
     */
    private final String _createServiceViewUrl(String serviceName, JSONObject identityData, JSONObject jsonObject) throws JSONException {
        // A string switch on null would throw NullPointerException, so a null name skips straight
        // to the permalink fallback.
        if (serviceName != null) {
            switch (serviceName) {
                case "wall_comment_response":
                    return "https://mixi.jp/list_wall.pl?id=" + identityData.getString("member_id");
                case "album":
                    return "https://photo.mixi.jp/view_album.pl?album_id=" + identityData.getString("id") + "&owner_id=" + identityData.getString("member_id");
                case "community.bbs":
                    String string = jsonObject.getString("permalink");
                    return string;
                case "diary":
                    return "https://mixi.jp/view_diary.pl?id=" + identityData.getString("id") + "&owner_id=" + identityData.getString("member_id");
                case "schedule":
                    return "https://mixi.jp/view_schedule_entry.pl?id=" + identityData.getString("id") + "&owner_id=" + identityData.getString("member_id");
                case "photo":
                    return "https://photo.mixi.jp/view_photo.pl?photo_id=" + identityData.getString("id") + "&owner_id=" + identityData.getString("member_id");
                case "community_bbs_comment_feedback":
                    // For this service "id" is a nested object holding the bbs, comment and
                    // feedback keys, while community_id sits directly on identityData.
                    JSONObject jSONObject = identityData.getJSONObject("id");
                    return "https://mixi.jp/redirect_community_notification.pl?community_id=" + identityData.getString("community_id") + "&bbs_id=" + jSONObject.getString("bbs_id") + "&comment_member_id=" + jSONObject.getString("comment_member_id") + "&comment_post_time=" + jSONObject.getString("comment_post_time") + "&feedback_member_id=" + jSONObject.getString("feedback_member_id") + "&mode=comment_feedback";
                case "community_comment_response":
                    return "https://mixi.jp/redirect_community_notification.pl?comment_id=" + identityData.getString("id") + "&bbs_id=" + identityData.getString("bbs_id") + "&mode=comment";
                case "profile_image":
                    return "https://mixi.jp/view_profile_image.pl?id=" + identityData.getString("member_id") + "&image_entry_id=" + identityData.getString("entry_id");
                case "review":
                    return "https://mixi.jp/view_item.pl?id=" + identityData.getString("id") + "&reviewer_id=" + identityData.getString("member_id");
                case "voice_comment_feedback":
                    // Unlike "voice" below, post_time here is read from the nested "id" object.
                    return "https://mixi.jp/view_voice.pl?post_time=" + identityData.getJSONObject("id").getString("post_time") + "&owner_id=" + identityData.getString("member_id");
                case "fan_response":
                    return "https://page.mixi.jp/redirect_page_notification.pl?uuid=" + identityData.getString("uuid") + "&page_id=" + identityData.getString("page_id");
                case "easyshare":
                    return "https://mixi.jp/view_check.pl?post_time=" + identityData.getString("post_time") + "&owner_id=" + identityData.getString("member_id");
                case "voice":
                    return "https://mixi.jp/view_voice.pl?post_time=" + identityData.getString("post_time") + "&owner_id=" + identityData.getString("member_id");
            }
        }
        // Unknown names are only logged; if the entry also lacks "permalink", getString throws and
        // the notice is dropped.
        MyLog.ww("unknown service[" + serviceName + "], [" + jsonObject + "]");
        String string2 = jsonObject.getString("permalink");
        return string2;
    }

    /**
     * Reads result.data and adds one item per visitor, titled with the unescaped nickname and
     * linked to the visitor's profile page with the visitor photo as image. The body shows the
     * attribute name and detail when present, otherwise the common friend count with an optional
     * list of friend nicknames. The visitor list menu entry is appended last; str is returned only
     * when result.data cannot be read.
     */
    private final String parseVisitorsNotice(JSONObject jObject, ArrayList<ListItem> items, String str) {
        JSONArray data;
        try {
            data = jObject.getJSONObject("result").getJSONArray("data");
        } catch (JSONException e) {
            MyLog.e(e);
            // Returning here leaves the list empty, since parse cleared it first.
            return str;
        }
        int length = data.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject json = data.getJSONObject(i);
                String visitorNickname = json.getString("visitor_nickname");
                String visitorId = json.getString("visitor_id");
                String visitorPhoto = json.getString("visitor_photo");
                int commonFriends = json.getInt("common_friends");
                // Without common_friend_list the body shows only the count.
                JSONArray jsonArray = json.has("common_friend_list") ? json.getJSONArray("common_friend_list") : null;
                // Attribute counts as absent both when the key is missing and when it holds JSON
                // null.
                JSONObject attribute = json.has("attribute") ? !json.isNull("attribute") ? json.getJSONObject("attribute") : null : null;
                ListItem listItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                StringUtil stringUtil = StringUtil.INSTANCE;
                listItem.setTitle(stringUtil.unescapeHtmlSpecialChars(visitorNickname) + "さんが来ました");
                if (attribute != null) {
                    String str2 = listItem.body;
                    String string = attribute.getString("name");
                    String strUnescapeHtmlSpecialChars = stringUtil.unescapeHtmlSpecialChars(string);
                    String string2 = attribute.getString("detail");
                    listItem.setBody(str2 + strUnescapeHtmlSpecialChars + "(" + stringUtil.unescapeHtmlSpecialChars(string2) + ") から来ました");
                } else {
                    listItem.setBody("共通の友人：" + commonFriends + "人");
                    if (jsonArray != null) {
                        // Two friends A and B give "(Aさん, Bさん)" appended after the count text.
                        String str3 = "";
                        int length2 = jsonArray.length();
                        for (int i2 = 0; i2 < length2; i2++) {
                            JSONObject json2 = jsonArray.getJSONObject(i2);
                            // The separator is added only before the second and later names, so no
                            // leading comma appears.
                            if (str3.length() > 0) {
                                str3 = str3 + ", ";
                            }
                            String string3 = json2.getString("friend_nickname");
                            str3 = str3 + "" + string3 + "さん";
                        }
                        listItem.setBody(listItem.body + "(" + str3 + ")");
                    }
                }
                listItem.setUrl("https://mixi.jp/show_friend.pl?id=" + visitorId);
                listItem.imageUrl = visitorPhoto;
                items.add(listItem);
            } catch (JSONException e2) {
                MyLog.e(e2);
            }
        }
        ListItem topPage = MenuRegistry.topPage;
        // Appended after the loop, so it is present even when data is empty.
        items.add(MenuRegistry.visitorList);
        HtmlBuilder.logCount(items, new StringBuilder("count: "));
        return null;
    }


    /**
     * Returns null when items were built and the error message otherwise.
     */
    public final String parse(MixiUrl requestUrl, String responseText, ListItem data) {
        // The raw response is saved before any parsing, so it is on disk even when parsing fails.
        if (TkConfig.INSTANCE.getDebugMode()) {
            IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory("response_iine_comment.txt", responseText);
        }
        MyLog.d("parseIineCommentNotice");
        ArrayList items  = data.items;
        // Cleared first, so an error return leaves an empty list.
        items.clear();
        try {
            JSONObject jObject = new JSONObject(responseText);
            // "error" is checked before "result", so a response carrying both is treated as a
            // failure.
            if (!jObject.has("error")) {
                if (jObject.has("result")) {
                    JSONArray result = null;
                    // getJSONArray throws when "result" is an object; that exception is swallowed
                    // and the resulting null selects the visitors branch.
                    try {
                        result = jObject.getJSONArray("result");
                    } catch (JSONException unused) {
                    }
                    // "result" is not an array: the response is a visitors notice
                    if (result == null) {
                        return parseVisitorsNotice(jObject, items, "通知メッセージの取得に失敗しました。再度トップページをリロードしてから取得してください。");
                    }
                    // Used only for logging: a name outside this set still becomes an item, linked
                    // through the permalink fallback.
                    HashSet<String> hashSet = new HashSet<String>() {
                        {
                            add("voice");
                            add("diary");
                            add("easyshare");
                            add("album");
                            add("photo");
                            add("schedule");
                            add("fan_response");
                            add("wall_comment_response");
                            add("community_comment_response");
                            add("community_bbs_comment_feedback");
                            add("profile_image");
                            add("voice_comment_feedback");
                            add("review");
                        }
                    };
                    int length = result.length();
                    for (int i = 0; i < length; i++) {
                        try {
                            JSONObject json = result.getJSONObject(i);
                            String serviceName = json.getString("service_name");
                            String message_name = json.getString("message_name");
                            String updatedOn = json.getString("updated_on");
                            MyLog.d("parseIineCommentNotice: service_name[" + serviceName + "]");
                            if (!hashSet.contains(serviceName)) {
                                MyLog.w("parseIineCommentNotice: unsupported service_name:[" + serviceName + "] [" + json + "]");
                            }
                            // optJSONObject yields null instead of throwing, so entries without
                            // detail are skipped with a warning rather than an error log.
                            JSONObject jSONObjectOptJSONObject = json.optJSONObject("detail");
                            if (jSONObjectOptJSONObject == null) {
                                MyLog.w("parseIineCommentNotice: no detail[" + json + "]");
                                continue;
                            }
                            // sender_nickname is optional; when empty the title is left as
                            // constructed.
                            String sender_nickname = jSONObjectOptJSONObject.optString("sender_nickname", "");
                            String summary = jSONObjectOptJSONObject.getString("summary");
                            // Emoji image tags in the summary are replaced first and HTML entities
                            // unescaped after, giving the text quoted in the body.
                            String strReplaceEmojiImgTagToMixiInternalCode = MZ3ParserUtil.INSTANCE.replaceEmojiImgTagToMixiInternalCode(summary);
                            StringUtil stringUtil = StringUtil.INSTANCE;
                            String str = strReplaceEmojiImgTagToMixiInternalCode;
                            String strUnescapeHtmlSpecialChars = stringUtil.unescapeHtmlSpecialChars(str);
                            JSONObject jSONObject = json.getJSONObject("identity_data");
                            ListItem listItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                            if (sender_nickname.length() > 0) {
                                listItem.setTitle(stringUtil.unescapeHtmlSpecialChars(sender_nickname) + "さん");
                            }
                            listItem.date = updatedOn;
                            // unreads is required; a missing value drops the entry, and the value
                            // feeds both the like count and isHidden.
                            int i2 = json.getInt("unreads");
                            // With "feedback" and unreads 3 the body states three likes; with
                            // unreads 0 it omits the count. Any message_name other than feedback
                            // or comment leaves the body as constructed.
                            if ("feedback".equals(message_name)) {
                                if (i2 > 0) {
                                    listItem.setBody("「" + strUnescapeHtmlSpecialChars + "」に" + i2 + "件イイネ！がつきました。");
                                } else {
                                    listItem.setBody("「" + strUnescapeHtmlSpecialChars + "」にイイネ！がつきました。");
                                }
                            } else if ("comment".equals(message_name)) {
                                listItem.setBody("「" + strUnescapeHtmlSpecialChars + "」にコメントがつきました。");
                            }
                            // Checked after message_name, so a wall reply always gets the reply
                            // text, replacing any body set above.
                            if ("wall_comment_response".equals(serviceName)) {
                                listItem.setBody("「" + strUnescapeHtmlSpecialChars + "」のコメントに返信がありました。");
                            }
                            listItem.setUrl(_createServiceViewUrl(serviceName, jSONObject, json));
                            listItem.isHidden = i2 > 0;
                            items.add(listItem);
                        } catch (JSONException e) {
                            MyLog.e(e);
                        }
                    }
                    // Null signals success even if every entry was skipped.
                    HtmlBuilder.logCount(items, new StringBuilder("count: "));
                    return null;
                }
                MyLog.e("json has no result");
                MyLog.e("json:" + responseText);
                // Same message for a missing "result", an "error" key and unparsable JSON.
                return "通知メッセージの取得に失敗しました。再度トップページをリロードしてから取得してください。";
            }
            MyLog.e("json has error");
            MyLog.e("json:" + responseText);
            return "通知メッセージの取得に失敗しました。再度トップページをリロードしてから取得してください。";
        } catch (JSONException e2) {
            MyLog.e(e2);
            return "通知メッセージの取得に失敗しました。再度トップページをリロードしてから取得してください。";
        }
    }
}
