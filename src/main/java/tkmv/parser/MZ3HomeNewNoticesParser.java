/*
 * Extracts notice entries from a home page's HTML and appends them as ListItems to a
 * caller-supplied list. parseNewNotices is the only public entry point. It runs three private
 * parsers in a fixed order, so like/comment/visitor notices come first, then the birthday notice,
 * then the general notice links. Each parser finds its own region with a regex, and when that
 * region is absent it logs and returns without touching dataList. The like/comment/visitor path
 * also reads a post key and member id from the full response text to build a JSON-RPC request per
 * entry; the other two parsers read only centerLeftSideAreaHtml.
 */
package tkmv.parser;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import kotlin.jvm.internal.Intrinsics;

import kotlin.enums.EnumEntriesKt;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import kotlin.enums.EnumEntries;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import app.activity.ViewerPrefs;


import java.util.ArrayList;

public final class MZ3HomeNewNoticesParser {
    public static final MZ3HomeNewNoticesParser INSTANCE = new MZ3HomeNewNoticesParser();

    private MZ3HomeNewNoticesParser() {
    }

    /**
     * Kind of notice an li block represents; INVALID marks blocks whose class matches none of the
     * three suffixes, and the caller skips them.
     */
    public enum NoticeType {
        INVALID,
        IINE,
        COMMENT,
        RELATION;

        private static final EnumEntries<NoticeType> ENTRIES;

        public static EnumEntries<NoticeType> getEntries() {
            return ENTRIES;
        }

        static {
            NoticeType[] entryValues = values();
            ENTRIES = EnumEntriesKt.enumEntries(entryValues);
        }
    }

    /**
     * All three arguments must be non-null; the checks throw before any parsing starts, so
     * dataList is left unchanged in that case.
     */
    public static final void parseNewNotices(String responseText, String centerLeftSideAreaHtml, ArrayList<ListItem> dataList) {
        Intrinsics.checkNotNullParameter(responseText, "responseText");
        Intrinsics.checkNotNullParameter(centerLeftSideAreaHtml, "centerLeftSideAreaHtml");
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        parse\u30A4\u30A4\u30CD\u30B3\u30E1\u30F3\u30C8\u8A2A\u554F\u8005\u901A\u77E5(responseText, centerLeftSideAreaHtml, dataList);
        parse\u8A95\u751F\u65E5\u901A\u77E5(centerLeftSideAreaHtml, dataList);
        parse\u65B0\u7740\u901A\u77E5(centerLeftSideAreaHtml, dataList);
    }

    /**
     * Builds one notice item for a single li block, or returns null when the anchor class contains
     * "none" (except for RELATION), when type is INVALID, or when building the JSON fails.
     */
    private static final ListItem parseイイネコメント訪問者_one(String ajaxPostKey, String loginMemberId, String blockHtml, NoticeType type) {
        JSONObject rpc2;
        ElementGroup menuId;
        String text = StringUtil.extractMatchString(
                "<a .*? class=\"(.*?)\"", blockHtml);
        // Visitor notices are never skipped by the "none" class; like and comment notices with it
        // yield no item.
        if (type != NoticeType.RELATION && text.contains("none")) {
            return null;
        }
        StringUtil stringUtil = StringUtil.INSTANCE;
        String title_encoded = stringUtil.extractBetweenStringNotNull(
                blockHtml, "title=\"", "\"");
        // The item's URL (and its image URL field) carries the RPC endpoint with the post key; the
        // request body travels in linkUrl.
        String imageUrl = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret="
                + ajaxPostKey;
        try {
            // Likes and comments call the same RPC method and differ only in mailbox name and menu
            // group; visitors use a separate method that asks for page 1 of the notify list.
            switch (type) {
                case IINE:
                    rpc2 = MZ3ParserUtil.INSTANCE.createJsonRPC2(
                            "jp.mixi.notify.mailbox.findRecentMessages", "0");
                    JSONObject params = new JSONObject();
                    params.put("member_id", loginMemberId);
                    params.put("mailbox_name", "feedback");
                    menuId = ElementGroup.IineNotice;
                    params.put("detail_limit", 10);
                    params.put("limit", 100);
                    rpc2.put("params", params);
                    break;
                case COMMENT:
                    rpc2 = MZ3ParserUtil.INSTANCE.createJsonRPC2(
                            "jp.mixi.notify.mailbox.findRecentMessages", "0");
                    JSONObject params2 = new JSONObject();
                    params2.put("member_id", loginMemberId);
                    params2.put("mailbox_name", "comment");
                    menuId = ElementGroup.CommentNotice;
                    params2.put("detail_limit", 10);
                    params2.put("limit", 100);
                    rpc2.put("params", params2);
                    break;
                case RELATION:
                    rpc2 = MZ3ParserUtil.INSTANCE.createJsonRPC2(
                            "jp.mixi.visitor.findListVisitors", "0");
                    JSONObject params3 = new JSONObject();
                    params3.put("member_id", loginMemberId);
                    params3.put("page", 1);
                    params3.put("is_notify", 1);
                    rpc2.put("params", params3);
                    menuId = ElementGroup.VisitorNotice;
                    break;
                // Reached only for INVALID, which the caller already filters out before calling.
                default:
                    MyLog.ww("invalid type [" + type + "]");
                    return null;
            }
            // the JSON-RPC request is kept on the item and posted to the URL later
            ListItem item = new ListItem(ElementKind.SIMPLE_POST_CATEGORY, null, 62);
            item.linkUrl = rpc2.toString();
            item.setTitle(stringUtil.unescapeHtmlSpecialChars(title_encoded));
            item.setImageUrl(imageUrl);
            item.setUrl(imageUrl);
            item.menuId = menuId;
            // isHidden records whether the anchor class contains "new"; the caller reads it as the
            // unread flag when deciding whether to publish the container.
            item.isHidden = text.contains("new");
            String str = " title[" + title_encoded + "], new[";
            MyLog.dd(str + (item.isHidden ? "YES" : "NO") + ']');
            return item;
        } catch (JSONException e) {
            MyLog.e(e);
            return null;
        }
    }

    /**
     * Collects the li entries of the noticeList ul into one PROFILE_NOTICE container, which is
     * appended only when at least one entry qualifies.
     */
    private static final void parseイイネコメント訪問者通知(String responseText, String centerLeftSideAreaHtml, ArrayList<ListItem> dataList) {
        ListItem listItem;
        long time_start = System.currentTimeMillis();
        // A null result means the list is missing; the method then logs and returns without the
        // elapsed-time log.
        String str = StringUtil.INSTANCE.extractBetweenString(centerLeftSideAreaHtml, "<ul class=\"noticeList", "</ul>");
        if (str != null) {
            MixiJsonRPCWrapper rpcWrapper = new MixiJsonRPCWrapper(responseText);
            String ajaxPostKey = rpcWrapper.getAjaxPostKey();
            String loginMemberId = rpcWrapper.getLoginMemberId();
            ListItem noticesItem = new ListItem(ElementKind.PROFILE_NOTICE, null, 62);
            noticesItem.title = "";
            noticesItem.body = "";
            boolean isNewNoticeExists = false;
            // The lazy li pattern makes each match one complete li element, so a list with three
            // li tags gives three blocks.
            String[] liList = StringUtil.INSTANCE.extractMatchStrings(
                    "(<li.*?>.*?</li>)", str);
            for (String li : liList) {
                NoticeType type = NoticeType.INVALID;
                // Classes are tested in the order iine, comment, relation, and the first match
                // wins; for example class="notice comment" fails the first pattern and becomes
                // COMMENT.
                String classValue = StringUtil.INSTANCE.extractMatchString(
                        "class=\"(.*?iine)\"", li, null);
                if (classValue != null) {
                    type = NoticeType.IINE;
                } else {
                    String classValue2 = StringUtil.INSTANCE.extractMatchString(
                            "class=\"(.*?comment)\"", li, null);
                    if (classValue2 != null) {
                        type = NoticeType.COMMENT;
                    } else {
                        String classValue3 = StringUtil.INSTANCE.extractMatchString(
                                "class=\"(.*?relation)\"", li, null);
                        if (classValue3 != null) {
                            type = NoticeType.RELATION;
                        }
                    }
                }
                MyLog.dd("type[" + type + "][" + li + "]");
                if (type != NoticeType.INVALID && (listItem = parseイイネコメント訪問者_one(ajaxPostKey, loginMemberId, li, type)) != null) {
                    // With showHints on, any parsed entry qualifies; otherwise only entries
                    // flagged new do.
                    if (ViewerPrefs.showHints || listItem.isHidden) {
                        isNewNoticeExists = true;
                    }
                    noticesItem.items.add(listItem);
                }
            }
            int currentCount_li = liList.length;
            int currentCount_notice = noticesItem.items.size();
            MyLog.dd(" li-size[" + currentCount_li + "], noticeList[" + currentCount_notice + "], added[" + isNewNoticeExists + "]");
            // If nothing qualifies, nothing is added, even when the container holds items. In
            // debug mode the children are appended flat instead of the container.
            if (isNewNoticeExists) {
                if (!ViewerPrefs.debugMode) {
                    dataList.add(noticesItem);
                } else {
                    dataList.addAll(noticesItem.items);
                }
            }
        } else {
            MyLog.ww("no result");
            return;
        }
        MyLog.dWithElapsedTime(" parseイイネコメント訪問者通知: イイネ・コメント通知 [{elapsed}ms]", time_start);
    }

    /**
     * Turns each li in the list inside the mixiInfo div into a BASIC_ELEMENT link item.
     */
    private static final void parse新着通知(String centerLeftSideAreaHtml, ArrayList<ListItem> dataList) {
        MyLog.dd("start");
        long time_start = System.currentTimeMillis();
        String extractMatchString = StringUtil.extractMatchString("<div[^>]+id=\"mixiInfo\"(.*?)</ul>", centerLeftSideAreaHtml);
        // An empty match means the region is absent; the method then logs and returns without the
        // elapsed-time log.
        if (extractMatchString.length() != 0) {
            String[] matchList = StringUtil.INSTANCE.extractMatchStrings("(<li.*?>.*?)</li", extractMatchString);
            int length = matchList.length;
            for (int i = 0; i < length; i++) {
                String li = matchList[i];
                String label = new MyExtractor(li).match("<a.*?>(.*?)<").decode().toString();
                String url = new MyExtractor(li).between("href=\"", "\"").complementMixiUrl().toString();
                // Entries with no href, and redirector links, are dropped.
                if (url != null && url.length() != 0 && !url.contains("redirector.pl")) {
                    // Message-list links are swapped for API endpoints: a box=noticebox query maps
                    // to the noticebox endpoint, and any other list_message.pl link maps to the
                    // inbox endpoint.
                    if (url.contains("list_message.pl")) {
                        if (url.contains("box=noticebox")) {
                            url = "https://api.mixi-platform.com/2/messages/@me/@noticebox?fields=@all";
                        } else {
                            url = "https://api.mixi-platform.com/2/messages/@me/@inbox?fields=@all";
                        }
                    }
                    ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                    item.setTitle(label);
                    item.url = url;
                    // A redTxt class anywhere in the li marks the item as flagged.
                    item.isHidden = li.contains("class=\"redTxt");
                    dataList.add(item);
                }
            }
            MyLog.d(" mixiInfo size: " + matchList.length);
        } else {
            MyLog.ww("no result");
            return;
        }
        MyLog.dWithElapsedTime(" parse新着通知: 新着通知(お知らせ) [{elapsed}ms]", time_start);
    }

    /**
     * Adds at most one item, built from the birthdayInfo li, linking to the profile URL found in
     * p.birthday.
     */
    private static final void parse誕生日通知(String centerLeftSideAreaHtml, ArrayList<ListItem> dataList) {
        ListItem noticesItem;
        long time_start = System.currentTimeMillis();
        String birthday_area = StringUtil.extractMatchString("(<li id=\"birthdayInfo\".*?</li>)", centerLeftSideAreaHtml);
        if (birthday_area.length() != 0) {
            try {
                // Jsoup wraps the fragment in a full document, so the selectors below search the
                // whole li.
                Element li_birthday = Jsoup.parse(birthday_area);
                String bd_url = li_birthday.select("p.birthday a").attr("href");
                if (bd_url == null || bd_url.length() == 0) {
                    bd_url = "";
                } else if (!bd_url.startsWith("http:")) {
                    if (!bd_url.startsWith("https:")) {
                        String prefix = bd_url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/";
                        bd_url = prefix + bd_url;
                    }
                }
                if (bd_url.length() != 0) {
                    noticesItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                    noticesItem.imageUrl = li_birthday.select("div.thumbnail > img").attr("src");
                    String text = li_birthday.select("p.birthday").text();
                    Intrinsics.checkNotNullExpressionValue(text, "text(...)");
                    noticesItem.title = text;
                    noticesItem.url = bd_url;
                    // Birthday items are always flagged, regardless of any class in the HTML.
                    noticesItem.isHidden = true;
                    dataList.add(noticesItem);
                    MyLog.d(" parse誕生日通知: [" + noticesItem.title + "], url[" + bd_url + "]");
                } else {
                    MyLog.e(" 誕生日の対象ユーザー プロフィールURL取得失敗");
                    return;
                }
            } catch (Exception e) {
                MyLog.e(" parse誕生日通知: 誕生日通知 取得失敗");
                MyLog.e(e);
            }
        } else {
            MyLog.ww("no result");
            return;
        }
        MyLog.dWithElapsedTime(" parse誕生日通知: 誕生日通知 [{elapsed}ms]", time_start);
    }
}
