/*
 * Turns the home page's HTML regions and, for some sections, pre-grouped JSON activity objects
 * into ListItem rows for one sectioned list. parseMixiHomeForTarget is the entry point: for one
 * section it adds that section's header item from MenuRegistry through
 * addDataListIfEnableAndRemove, and when the header was added and isCurrentTarget is set it calls
 * the matching private parser, which appends that section's rows right after the header in the
 * same dataList. Each parser cuts its region out of the center-left or right HTML given to the
 * constructor, splits it into entries and builds one ListItem per entry. The check, voice,
 * calendar, diary and activity sections read the JSON map instead whenever it is non-null and use
 * the HTML only when it is null. Many feed-style sections stop at ViewerPrefs.defaultPageCount
 * rows, and each parser logs its elapsed time and row count; rows land in dataList in the order
 * the caller asks for sections.
 */
package tkmv.parser;

import tkmv.R;

import java.util.regex.Pattern;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.UrlText;


import util.HtmlBuilder;

import app.activity.ReadHistory;
import app.activity.ViewerPrefs;
import app.util.StringUtil2;
import app.viewer.MenuRegistry;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import jp.quasatro.util.MyLogger;
import jp.quasatro.util.StringSearcher;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;


/**
 * ホーム上の各要素のパース処理を行うクラス
 */
public final class MZ3HomeOrderedSectionParser {
    /**
     * Built by LazyKt.lazy in the constructor, so the logger object is only created on the first
     * getLogger call; every parser reaches it through getLogger rather than reading this field.
     */
    private final Lazy<MyLogger> loggerDelegate;
    private final MyLogger getLogger() {
        return loggerDelegate.getValue();
    }

    /**
     * JSON objects grouped by object type; the parsers read the keys "easyshare", "voice",
     * "schedule", "diary" and "activity". A null map makes the sections that have a JSON variant
     * parse the HTML instead, and a non-null map always wins even when it lacks the key they need.
     */
    private final HashMap<String, ArrayList<JSONObject>> mJsonArrayByObjectType;
    /**
     * HTML of the center and left columns; the comment history, activity, diary, voice, check,
     * photo, calendar, community list, friend list, recommend and voice topic sections read it.
     * When null, those sections still get their header but no rows.
     */
    private final String mCenterLeftSideAreaHtml;
    /**
     * HTML of the right column; the notice, community feed, news, news ranking, pickup community
     * and pickup review sections read it, and a null value leaves those sections with a header
     * only.
     */
    private final String mRightSideAreaHtml;

    /**
     * Only stores the three inputs by reference and parses nothing; all extraction happens later,
     * one section per parseMixiHomeForTarget call, so any of the three may be null and only
     * disables the sections that depend on it.
     */
    public MZ3HomeOrderedSectionParser(String centerLeftSideAreaHtml, String rightSideAreaHtml, HashMap<String, ArrayList<JSONObject>> jsonArrayByObjectType) {
        this.loggerDelegate = LazyKt.lazy(MZ3HomeOrderedSectionParser$logger$2.INSTANCE);
        this.mCenterLeftSideAreaHtml = centerLeftSideAreaHtml;
        this.mRightSideAreaHtml = rightSideAreaHtml;
        this.mJsonArrayByObjectType = jsonArrayByObjectType;
    }


    // 無効化されていない要素の場合は dataList に追加する。
    //
    //   return true: 登録した
    //   return false: 登録しなかった
    private final boolean addDataListIfEnableAndRemove(ArrayList<ListItem> dataList, String targetId, ListItem srcItem, ArrayList<String> menuIdList) {
        // The id is removed from the caller's pending list before the enable check, so it is
        // dropped even when the header is then skipped; ArrayList.remove(Object) removes only the
        // first equal entry, so a duplicated id leaves one copy behind.
        if (menuIdList != null) {
            menuIdList.remove(targetId);
        }
        String[] expanded = ViewerPrefs.expandedTopicIds;
        // A section counts as disabled when ViewerPrefs.valueCache holds a key equal to the header
        // item's title; then nothing is added, false is returned and the caller skips parsing that
        // section's rows.
        if (ViewerPrefs.valueCache.containsKey(srcItem.title)) {
            return false;
        }
        // The MenuRegistry header object itself is appended, not a copy, so the same instance
        // shows up in every list this parser fills and edits to it show in all of them.
        dataList.add(srcItem);
        return true;
    }

    /**
     * チェック
     */
    private final void parseCheckFeed(String rootHtml, ArrayList<ListItem> dataList,
                                      HashMap<String, ArrayList<JSONObject>> jsonMap) {
        // A non-null map always selects the JSON path, even when it has no "easyshare" list; in
        // that case the JSON parser logs a warning and adds nothing, and the HTML is not consulted
        // as a fallback.
        if (jsonMap != null) {
            // JSON 形式
            parseCheckFeedByJson(dataList, jsonMap);
        } else {
            // 従来のHTML
            parseCheckFeedByHtml(rootHtml, dataList);
        }
    }

    /**
     * Scans two separate streams and caps each one on its own inside parseCheckFeedByHtmlSub, so
     * with defaultPageCount at 20 up to 40 rows can be added, 20 from the recent stream and 20
     * from the activity stream.
     */
    private final void parseCheckFeedByHtml(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        int elapsedCount = 0;

        // recentStream 部分
        String recentStream = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"JS_categorizedFlowContainer\" class=\"recentStream\"", "<!--/recentStream-->");
        // A null region means its start marker or end comment was not found; that stream is
        // skipped and contributes 0 to the logged size.
        if (recentStream != null) {
            elapsedCount += parseCheckFeedByHtmlSub(dataList, recentStream);
        }

        // activityStream 部分
        String recentActivity = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"JS_categorizedActivityContainer\" class=\"activityStream\"", "<!--/activityStream-->");
        if (recentActivity != null) {
            elapsedCount += parseCheckFeedByHtmlSub(dataList, recentActivity);
        }

        // The logged size is the sum of both streams' counts, so it matches the number of rows
        // this call added.
        getLogger().dWithElapsedTime(HtmlBuilder.concat("チェック [{elapsed}ms], size[", elapsedCount, ']'), now);
    }

    /**
     * チェックフィードのメインパーサ部
     *
     * @param dataList 結果を追加するリスト
     * @param streamHtml  パース対象となるHTML
     * @return パース件数
     */
    private final int parseCheckFeedByHtmlSub(ArrayList<ListItem> dataList, String streamHtml) {

        int count = 0;

        // Entries are chunks that begin at each feed01 list item; the loop ends when getNext
        // returns null, so a region without any such item adds nothing.
        StringSearcher entries = new StringSearcher("<li class=\"feed01", streamHtml);
        while(true) {
            String liHtml = entries.getNext();
            if (liHtml == null) {
                break;
            }

            // Only easyshare entries become rows; other services are skipped before the cap check,
            // so they never use up the defaultPageCount budget.
            if (!liHtml.contains("data-service=\"easyshare\"")) {
                continue;
            }

            // The primary link is the anchor inside the date list item, passed through decode and
            // complementMixiUrl; an empty result sends the code to the cite anchor below.
            String url = new MyExtractor(liHtml).match("<li class=\"date\">.*?href=\"(.*?)\"").decode().complementMixiUrl().toString();
            if (url.length() == 0) {
                // 一部 URL がないパターンを補正
                url = new MyExtractor(liHtml).match("<div class=\"cite\">.*?<a[^>]+href=\"(.*?)\"").decode().complementMixiUrl().toString();
                if (url.length() == 0) {
                    // ナマ URL でも無いので対象外
                    continue;
                }
            }

            String title = new MyExtractor(liHtml).match("data-owner-nickname=\"(.*?)\"").decode().toString();
            ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            item.setTitle(title);
            // The date comes from the data-timestamp attribute and is formatted by
            // formatRpcDateTimeAsPosixTime, the same helper the other HTML sections use.
            item.setDate(new MyExtractor(liHtml).match("data-timestamp=\"(.*?)\"").formatRpcDateTimeAsPosixTime());
            // The body is the first paragraph inside the cite block with tags stripped; the title
            // is the owner's nickname, not the shared text.
            item.setBody(new MyExtractor(liHtml).match("<div class=\"cite\">.*?<p.*?>(.*?)</p").stripTags().decode().toString());
            // Both counts default to "0" when the attribute is missing, so an entry without
            // counters behaves like one with zero likes and zero comments.
            String likes = StringUtil.INSTANCE.extractMatchString("data-feedback-count=\"([0-9]+)\"", liHtml, "0");
            String comments = StringUtil.INSTANCE.extractMatchString("data-comment-count=\"([0-9]+)\"", liHtml, "0");
            // The labels appear only when at least one count is non-zero; likes "0" with comments
            // "3" still sets both, giving いいね！(0) and コメント(3), while "0" and "0" leaves name and
            // tag unset.
            if (!"0".equals(likes) || !"0".equals(comments)) {
                item.name = StringUtil2.concatWithChar("いいね！(", likes, ')');
                item.tag = StringUtil2.concatWithChar("コメント(", comments, ')');
            }
            item.url = url;
            // The owner's avatar is only filled when ViewerPrefs.showImages is on, while thumbUrl
            // below is extracted regardless and stays null when the image paragraph is missing.
            if (ViewerPrefs.showImages) {
                item.imageUrl = new MyExtractor(liHtml).match("data-owner-thumbnail-url=\"(.*?)\"").decode().toString();
            }
            item.thumbUrl = StringUtil.INSTANCE.extractMatchString("<p class=\"image\"><a.*?><img[^>]+src=\"(.*?)\"", liHtml, null);
            item.children = new ArrayList<>();
            // The profile link joins the fixed show_friend.pl prefix with the data-owner-id
            // attribute; the child's label is the unescaped nickname plus さんのプロフィール.
            String link = StringUtil2.concatTwo("https://mixi.jp/show_friend.pl?id=", StringUtil.extractMatchString("data-owner-id=\"(.*?)\"", liHtml));
            ArrayList<UrlText> arrayList = item.children;
            if (arrayList != null) {
                arrayList.add(new UrlText(link, StringUtil.INSTANCE.unescapeHtmlSpecialChars(title) + "さんのプロフィール"));
            }

            dataList.add(item);

            // Pre-increment means the cap is checked after the row is added: with defaultPageCount
            // 20 the 20th easyshare entry is the last one added.
            if (++count >= ViewerPrefs.defaultPageCount) {
                break;
            }
        }

        // Returned so parseCheckFeedByHtml can add both streams' counts into one logged total.
        return count;
    }

    /**
     * チェックフィードのメインパーサ部(new api)
     */
    private final void parseCheckFeedByJson(ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        long now = System.currentTimeMillis();

        // Only the "easyshare" group is read; a missing key logs a warning and returns without
        // adding rows.
        ArrayList<JSONObject> list = jsonMap.get("easyshare");
        if (list == null) {
            getLogger().ww("no check");
            return;
        }
        // Collections.sort reorders the map's own list in place, so the caller sees the new order
        // too; the order comes from MZ3HomeParser.JSONArrayListComparator.
        Collections.sort(list, new MZ3HomeParser.JSONArrayListComparator());

        int count = 0;
        for (JSONObject o : list) {

            // The try sits inside the loop, so a missing or mistyped field skips only this entry,
            // logs the exception and leaves count unchanged.
            try {
                JSONObject object = o.getJSONObject("object");
                JSONObject actor = o.getJSONObject("actor");
                // Entries under the easyshare key are still checked by object_type, and anything
                // else is skipped without counting.
                if (!"easyshare".equals(object.getString("object_type"))) {
                    // type が "easyshare" 以外は対象外
                    continue;
                }

                String url = object.getString("permalink");
                String body = object.getString("body");
                body = MZ3ParserUtil.INSTANCE.replaceEmojiImgTagToMixiInternalCode(body);
                // The shared page title is read from reference, then attatched_objects, then
                // text_title, spelled as in the payload; any missing level throws and drops the
                // entry.
                String title = object.getJSONObject("reference").getJSONObject("attatched_objects").getString("text_title");
                String username = actor.getString("display_name");
                // posted_time is read as a long and formatted by formatMixiRpcJsonDateTime, so a
                // non-numeric value throws and skips the entry.
                String date = MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(o.getLong("posted_time"));
                String userImage = actor.getString("image");
                String likes = object.getJSONObject("feedback").getString("count");
                String comments = object.getJSONObject("comments").getString("count");

                ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                // The row's title is the poster's display name and its body starts as the shared
                // page title; a comment text, if any, is appended below.
                item.setTitle(StringUtil.INSTANCE.unescapeHtmlSpecialChars(username));
                item.setDate(date);
                item.setBody(StringUtil.INSTANCE.unescapeHtmlSpecialChars(title));
                // A body of the literal text "null" counts as no comment. Otherwise wbr tags are
                // removed, each anchor is replaced by its inner text, and the result goes on a new
                // line after ⇒; for example a body of <a href="x">see</a> ok adds ⇒see ok.
                if (!"null".equals(body)) {
                    Pattern patternWbr = Pattern.compile("<wbr/>");
                    body = patternWbr.matcher(body).replaceAll("");

                    Pattern patternA = Pattern.compile("<a href=\".*?\"[^>]*>(.*?)</a>");
                    body = patternA.matcher(body).replaceAll("$1");
                    item.setBody(item.body + "\n⇒" + StringUtil.INSTANCE.unescapeHtmlSpecialChars(body));
                }
                // likes and comments are strings here, so the test compares them with "0"; a value
                // such as "00" would count as non-zero.
                if (!"0".equals(likes) || !"0".equals(comments)) {
                    item.name = "いいね！(" + likes + ')';
                    item.tag = "コメント(" + comments + ')';
                }
                item.url = url;
                String[] expanded = ViewerPrefs.expandedTopicIds;
                if (ViewerPrefs.showImages) {
                    item.imageUrl = userImage;
                }
                // A non-empty images array only sets number to the mini_icon_news_camera3 value;
                // the image itself is not used as a thumbnail in this section.
                JSONArray images = object.optJSONArray("images");
                if (images != null && images.length() >= 1) {
                    item.number = R.drawable.mini_icon_news_camera3;
                }

                item.children = new ArrayList<>();
                // The profile id is the owner_id query parameter of the permalink, read through
                // TkUtil.getParamsFromUrl.
                String link = "https://mixi.jp/show_friend.pl?id=" + TkUtil.INSTANCE.getParamsFromUrl(url).get("owner_id");
                ArrayList<UrlText> arrayList = item.children;
                if (arrayList != null) {
                    arrayList.add(new UrlText(link, StringUtil.INSTANCE.unescapeHtmlSpecialChars(username) + "さんのプロフィール"));
                }

                dataList.add(item);

                // Only rows actually added reach this check, so skipped or failing entries never
                // use up the cap.
                if (++count >= ViewerPrefs.defaultPageCount) {
                    break;
                }
            } catch (JSONException e) {
                getLogger().e(e);
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("チェック(New) [{elapsed}ms], size[", count, ']'), now);
    }

    private final void parsePhoto(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();
        getLogger().dd("");

        ArrayList<ListItem> list;

        // The first candidate region runs from the recent stream's opening div to the end comment
        // of the activity stream, so it spans both streams at once.
        String div = StringUtil.INSTANCE.extractBetweenString(
                rootHtml,
                "<div id=\"JS_categorizedFlowContainer\" class=\"recentStream\"",
                "<!--/activityStream-->");
        if (div != null) {
            list = parsePhotoSub(div);
        } else {
            // When that span is missing, the communication stream is tried next.
            div = StringUtil.INSTANCE.extractBetweenString(
                    rootHtml,
                    "<div id=\"JS_categorizedStockContainer\" class=\"communicationStream\"",
                    "<!--/communicationStream-->");
            if (div != null) {
                list = parsePhotoSub(div);
            } else {
                // Last resort: the whole column HTML is scanned, with a warning, so photo entries
                // anywhere on the page can still be found.
                getLogger().ww("タグが変わったっぽいので全体から Photo を検索する");
                list = parsePhotoSub(rootHtml);
            }
        }
        // Sorting comes before the cap so the rows kept are those with the greatest date strings,
        // not simply the first ones in page order.
        Collections.sort(list, MZ3HomeOrderedSectionParser::comparePhotosByDate);

        // parsePhotoSub returns everything it found; the defaultPageCount limit is applied only
        // here, after sorting.
        int count = 0;
        for (ListItem item : list) {
            dataList.add(item);
            String[] expanded = ViewerPrefs.expandedTopicIds;
            if (++count >= ViewerPrefs.defaultPageCount) {
                break;
            }
        }

        // Logs both numbers: rows added and entries found, e.g. size[20,35] when 35 photo entries
        // were found and the cap was 20.
        getLogger().dWithElapsedTime("Photo [{elapsed}ms], size[" + count + "," + list.size() + "]", now);
    }

    /**
     * Public wrapper so the ordering can be passed as a method reference; it only forwards to
     * comparePhotoItemsByDate.
     */
    public static int comparePhotosByDate(ListItem a, ListItem b) {
        return comparePhotoItemsByDate(a, b);
    }

    /**
     * Collects every album or photo entry in the given HTML without any cap, because the caller
     * sorts the whole list first and trims afterwards.
     */
    private final ArrayList<ListItem> parsePhotoSub(String rootHtml) {
        ArrayList<ListItem> photoList = new ArrayList<>();
        StringSearcher entries = new StringSearcher("<li class=\"feed01", rootHtml);

        while(true) {
            String itemHtml = entries.getNext();
            if (itemHtml == null) {
                break;
            }

            // Keeps entries whose data-service is album or photo; everything else is skipped.
            if (!itemHtml.contains("data-service=\"album\"") &&
                    !itemHtml.contains("data-service=\"photo\"")) {
                continue;
            }

            // album or photo
            String url = new MyExtractor(itemHtml).match("<p class=\"title\"><a href=\"(.*?)\"").complementMixiUrl().toString();
            if (!url.contains("view_album.pl") && !url.contains("view_photo.pl")) {
                url = new MyExtractor(itemHtml).match("<p class=\"item\"><a href=\"(.*?)\"").complementMixiUrl().toString();
                if (!url.contains("view_photo.pl")) {
                    continue;
                }
            }

            String username = new MyExtractor(itemHtml).match("data-owner-nickname=\"(.*?)\"").decode().toString();
            String title;
            String body;
            // Album entries take their title from data-title-html and body from the description
            // paragraph; photo entries take the title anchor's text and the paragraph after the
            // title, both with tags stripped.
            if (itemHtml.contains("data-service=\"album\"")) {
                title = new MyExtractor(itemHtml).match("data-title-html=\"(.*?)\"").decode().replaceEmojiImgToMixiInternalCode().toString();
                body = new MyExtractor(itemHtml).match("<p class=\"description\">(.*?)</p>").decode().replaceEmojiImgToMixiInternalCode().toString();
            } else {
                title = new MyExtractor(itemHtml).match("<p class=\"title\">(.*?)</a>").decode().stripTags().toString();
                body = new MyExtractor(itemHtml).match("<p class=\"title\">.*?</p>.*?<p>(.*?)</p>").decode().stripTags().toString();
            }
            // When neither source gave a body, the paragraph after the first one inside
            // feedContent is used instead.
            if (body.length() == 0) {
                 body = new MyExtractor(itemHtml).match("<div class=\"feedContent\">.*?</p>.*?<p>(.*?)</p>").decode().stripTags().toString();
            }
            String likes = StringUtil.INSTANCE.extractMatchString("data-feedback-count=\"([0-9]+)\"", itemHtml, "0");
            String comments = StringUtil.INSTANCE.extractMatchString("data-comment-count=\"([0-9]+)\"", itemHtml, "0");

            ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            // The row title is always the owner's nickname plus のアルバム, even for single-photo
            // entries; the album or photo title goes into body and the description into extra.
            item.setTitle(username + " のアルバム");
            item.setDate(new MyExtractor(itemHtml).match("data-timestamp=\"(.*?)\"").formatRpcDateTimeAsPosixTime());
            item.setBody(title);
            item.extra = body;
            if (!"0".equals(likes) || !"0".equals(comments)) {
                item.name = StringUtil2.concatWithChar("いいね！(", likes, ')');
                item.tag = StringUtil2.concatWithChar("コメント(", comments, ')');
            }
            item.url = url;
            if (ViewerPrefs.showImages) {
                item.imageUrl = new MyExtractor(itemHtml).match("data-owner-thumbnail-url=\"(.*?)\"").decode().toString();
            }
            // The thumbnail is the first image after the item paragraph, taken regardless of
            // showImages, unlike the avatar above.
            item.thumbUrl = new MyExtractor(itemHtml).match("<p class=\"item\">.*?<img[^>]+src=\"(.*?)\"").decode().toString();
            item.children = new ArrayList<>();
            String link = StringUtil2.concatTwo("https://mixi.jp/show_friend.pl?id=", StringUtil.extractMatchString("data-owner-id=\"(.*?)\"", itemHtml));
            ArrayList<UrlText> arrayList = item.children;
            if (arrayList != null) {
                arrayList.add(new UrlText(link, StringUtil.INSTANCE.unescapeHtmlSpecialChars(username) + "さんのプロフィール"));
            }

            photoList.add(item);
        }

        return photoList;
    }

    /**
     * Sorts by the date string in descending order. A null a or a null a.date returns -1 before b
     * is looked at, and a null b or b.date returns 1. With a.date "A" and b.date "B",
     * "B".compareTo("A") is positive, so b sorts first.
     */
    private static final int comparePhotoItemsByDate(ListItem a, ListItem b) {
        String va = a != null ? a.date : null;
        String vb;

        if (va == null) {
            return -1;
        }
        vb = b != null ? b.date : null;
        if (vb == null) {
            return 1;
        }
        // a と b を入れ替えて降順にする
        return vb.compareTo(va);
    }
    /**
     * あなたのコメント履歴
     *
     * @param html パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parseあなたのコメント履歴(String html, ArrayList<ListItem> dataList) {
        // Adds one row per list item in the comment history block; there is no defaultPageCount
        // cap here.
        long now = System.currentTimeMillis();

        // あなたのコメント履歴
        String myCommentHistory = StringUtil.INSTANCE.extractBetweenString(html, "<div class=\"myCommentHistory\"", "<!--/myCommentHistory-->");
        // The block runs from the myCommentHistory div to its end comment; when it is missing a
        // warning is logged and nothing is added.
        if (myCommentHistory == null) {
            getLogger().ww("no result");
            return;
        }

        // <li> で分割
        String[] entries = StringUtil.INSTANCE.extractMatchStrings("<li.*?>(.*?)</li", myCommentHistory);

        for (String item : entries) {
            // title is the anchor text and body is the text in parentheses after the anchor; the
            // greedy group runs to the last closing parenthesis in the item.
            String title = new MyExtractor(item).match("<a.*?>(.*?)</a").replaceEmojiImgToMixiInternalCode().decode().toString();
            String body = new MyExtractor(item).match("</a>.*?[(](.*)[)]").replaceEmojiImgToMixiInternalCode().decode().toString();
            String url = new MyExtractor(item).between("href=\"", "\"").complementMixiUrl().decode().toString();
            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            // The two are swapped on purpose here: the parenthesised text becomes the row title
            // and the anchor text becomes the body.
            listData.setTitle(body);
            listData.setBody(title);
            listData.setUrl(url);
            // The left icon is chosen from the URL by MZ3ListParser.getLeftIconByUrl, so rows
            // pointing at different page kinds get different icons.
            listData.number = MZ3ListParser.Companion.getLeftIconByUrl(url);
            // Only voice and diary links get an index; the regex must match the whole URL, for
            // both http and https.
            if (Pattern.compile("https?://mixi\\.jp/view_voice\\.pl.*").matcher(url).matches() ||
                    Pattern.compile("https?://mixi\\.jp/view_diary\\.pl.*").matcher(url).matches()) {
                // index is the number in a trailing (N) of the anchor text, or -1 when there is
                // none; for example anchor text "Trip (12)" gives 12.
                listData.index = Integer.parseInt(StringUtil.INSTANCE.extractMatchStringNN(".*[(]([0-9]+)[)]$", title, "-1"));
            }
            dataList.add(listData);
        }

        // The logged size is the number of li matches, which equals the rows added because every
        // match becomes a row.
        getLogger().dWithElapsedTime("あなたのコメント履歴 [{elapsed}ms], size[" + entries.length + "]", now);
    }

    private final void parseあなたの友人かも(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // The whole recommend block is cut out first; when it is absent this is only logged at
        // info level and the section stays empty.
        String contentOfRecommend = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div class=\"recommendContent\"", "<!--/recommendContent-->");
        if (contentOfRecommend == null) {
            getLogger().ii("list recommend member not found...");
            return;
        }

        int count = 0;

        // Each chunk starts at a recommendUserDetail div and becomes one row, with no
        // defaultPageCount cap.
        StringSearcher entries = new StringSearcher("<div class=\"recommendUserDetail\">", contentOfRecommend);
        while(true) {
            String part = entries.getNext();
            if (part == null) {
                break;
            }

            // Removing the <wbr /> markers before extraction keeps them out of names and link
            // texts.
            part = part.replace("<wbr />", "");

            StringUtil stringUtil = StringUtil.INSTANCE;

            // The first img tag supplies both the avatar (src) and the user's name (alt); the
            // first href in the chunk is the row's link.
            String imgTag = stringUtil.extractBetweenStringNotNull(part, "<img", "/>");
            String imgUrl = stringUtil.extractBetweenStringNotNull(imgTag, "src=\"", "\"");
            String title = stringUtil.extractBetweenStringNotNull(imgTag, "alt=\"", "\"");
            String url = stringUtil.extractBetweenStringNotNull(part, "href=\"", "\"");
            if (url == null) {
                url = "";
            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
            }

            // The shared-friend count text comes from the JS_commonFriendForExpand span, and
            // commonPoints is only the first li of the commonPoints list.
            String totalFriend = StringUtil.extractMatchString("<span class=\"JS_commonFriendForExpand\".*?>(.*?)</span>", part);
            String commonPoints = StringUtil.extractMatchString("<ul class=\"commonPoints\">.*?<li>(.*?)</li>", part);
            ArrayList<UrlText> linkList = null;
            // Every anchor inside that first common point becomes a child link; when there are
            // none, linkList stays null and the row gets no children.
            String[] links = stringUtil.extractMatchStrings("<a (.*?)</a>", commonPoints);
            if (links.length != 0) {
                // 構築
                linkList = new ArrayList<>();
                for (String s : links) {
                    // The link text is everything after the first '>' in the captured anchor, i.e.
                    // the anchor's inner HTML.
                    String linkTitle = StringUtil.extractMatchString(">(.*?)$", s);
                    StringUtil stringUtil2 = StringUtil.INSTANCE;
                    // Each child URL is unescaped before the relative-path completion below, so
                    // entity-encoded ampersands in query strings become plain ones.
                    String linkUrl = stringUtil2.unescapeHtmlSpecialChars(stringUtil2.extractBetweenStringNotNull(s, "href=\"", "\""));
                    if (linkUrl == null) {
                        linkUrl = "";
                    } else if (!linkUrl.startsWith("http:") && !linkUrl.startsWith("https:")) {
                        linkUrl = (linkUrl.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + linkUrl;
                    }
                    String str = linkTitle;
                    StringUtil stringUtil3 = StringUtil.INSTANCE;
                    linkList.add(new UrlText(linkUrl, stringUtil3.unescapeHtmlSpecialChars(str)));
                }
            }

            StringUtil stringUtil4 = StringUtil.INSTANCE;
            // The body is the common-point text with all tags stripped and then unescaped; the
            // date is set to an empty string.
            String body = stringUtil4.stripTags(commonPoints);
            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            listData.setTitle(stringUtil4.unescapeHtmlSpecialChars(title));
            listData.date = "";
            listData.setBody(stringUtil4.unescapeHtmlSpecialChars(body));
            String owner = totalFriend;
            // extra only gets the 共通の友人： prefix when a shared-friend count was found, so an empty
            // count leaves extra untouched.
            if (owner.length() > 0) {
                StringUtil stringUtil5 = StringUtil.INSTANCE;
                listData.extra = "共通の友人：" + stringUtil5.unescapeHtmlSpecialChars(owner);
            }
            listData.setUrl(url);
            if (ViewerPrefs.showImages) {
                listData.imageUrl = imgUrl;
            }
            listData.children = linkList;
            dataList.add(listData);

            count++;
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("あなたの友人かも？ [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * つぶやき
     *
     * @param rootHtml パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parseつぶやき(String rootHtml, ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        // As with the check feed, a non-null map always selects JSON even when its "voice" list is
        // missing, in which case nothing is added.
        if (jsonMap != null) {
            // JSON 形式
            parseつぶやきByJson(dataList, jsonMap);
        } else {
            // 従来のHTML
            parseつぶやきByHtml(rootHtml, dataList);
        }
    }

    /**
     * つぶやき(従来のHTMLベース)
     */
    private final void parseつぶやきByHtml(String rootHtml, ArrayList<ListItem> dataList) {
        // 最新のつぶやき
        long now = System.currentTimeMillis();


        // Sums rows from two regions, the recent stream and the timeline stream, and each region
        // is capped on its own inside parseつぶやきByHtml_addResult.
        int size = 0;

        // タイムライン
        String voiceTimeline = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"JS_categorizedFlowContainer\" class=\"recentStream\"", "<!--/recentStream-->");
        // A region that was not found is skipped; its length is logged at debug level only when it
        // exists.
        if (voiceTimeline != null) {
            getLogger().dd("JS_categorizedFlowContainer => size=[" + voiceTimeline.length() +  "]");
            size += parseつぶやきByHtml_addResult(voiceTimeline, dataList);
        }

        // マイミクのつぶやき
        String dataVoice = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"JS_timelineContainer\" class=\"timeStream\"", "<!--/timeStream-->");
        // With defaultPageCount 20 this second region can add another 20 rows, so the section can
        // reach 40.
        if (dataVoice != null) {
            getLogger().dd("JS_timelineContainer => size=[" + dataVoice.length() +  "]");
            size += parseつぶやきByHtml_addResult(dataVoice, dataList);
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("最新のつぶやき(HTML) [{elapsed}ms], size[", size, ']'), now);
    }

    private final int parseつぶやきByHtml_addResult(String rootHtml, ArrayList<ListItem> dataList) {
        int count = 0;

        StringSearcher entries = new StringSearcher("<li class=\"feed01", rootHtml);
        while(true) {
            String part = entries.getNext();
            if (part == null) {
                break;
            }

            // Non-voice entries are logged at debug level and skipped before the cap check.
            if (!part.contains("data-service=\"voice\"")) {
                getLogger().dd("skip (not voice)");
                continue;
            }

            // The link is taken from the date anchor as written and is not completed to an
            // absolute URL here, unlike the other sections.
            String url = StringUtil.extractMatchString("<li class=\"date\"><a href=\"(.*?)\"", part);

            // つぶやき部分のパース
            String voice = StringUtil.extractMatchString("<p class=\"description\">(.*?)</p", part);
            // Emoji img tags are converted first and emotion color spans second, each through
            // MZ3ParserUtil, before any tag stripping.
            voice = MZ3ParserUtil.INSTANCE.replaceEmotionColorSpanToFontTag(MZ3ParserUtil.INSTANCE.replaceEmojiImgTagToMixiInternalCode(voice));
            // Each cleanup regex is compiled only when its tag is present: wbr tags are removed,
            // anchors and cite elements are replaced by their inner text, so <cite>quote</cite>
            // becomes quote.
            if (voice.contains("<wbr")) {
                Pattern patternVoice = Pattern.compile("<wbr/>");
                voice = patternVoice.matcher(voice).replaceAll("");
            }
            if (voice.contains("<a")) {
                Pattern patternVoice2 = Pattern.compile("<a href=\".*?\"[^>]*>(.*?)</a>");
                voice = patternVoice2.matcher(voice).replaceAll("$1");
            }
            if (voice.contains("<cite")) {
                Pattern patternVoice3 = Pattern.compile("<cite[^>]*>(.*?)</cite>");
                voice = patternVoice3.matcher(voice).replaceAll("$1");
            }

            String nickname = new MyExtractor(part).match("data-owner-nickname=\"(.*?)\"").decode().toString();
            String imageUrl = StringUtil.extractMatchString("data-owner-thumbnail-url=\"(.*?)\"", part);
            String likes = StringUtil.INSTANCE.extractMatchString("data-feedback-count=\"([0-9]+)\"", part, "0");
            // Both counters default to "0"; comments uses the NN variant of the extractor.
            String comments = StringUtil.INSTANCE.extractMatchStringNN("data-comment-count=\"([0-9]+)\"", part, "0");
            // The linked account name and its URL come from the twitterAccount list item; both are
            // empty strings when it is absent, which the checks below rely on.
            String twitterAccount = StringUtil.extractMatchString("<li class=\"twitterAccount\"><a[^>]+>(.*?)</a>", part);
            String twitterAccountUrl = StringUtil.extractMatchString("<li class=\"twitterAccount\"><a href=\"(.*?)\"", part);
            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            listData.setTitle(nickname);
            listData.setDate(new MyExtractor(part).match("data-timestamp=\"(.*?)\"").formatRpcDateTimeAsPosixTime());
            listData.setBody(StringUtil.INSTANCE.unescapeHtmlSpecialChars(voice));
            // Unlike the check feed, the like and comment labels are always set here, even when
            // both counts are 0.
            listData.name = StringUtil2.concatWithChar("いいね！(", likes, ')');
            listData.tag = StringUtil2.concatWithChar("コメント(", comments, ')');
            if (twitterAccount.length() > 0) {
                listData.subtitle = twitterAccount;
            }
            // index holds the comment count as a number; a value that fails to parse is ignored
            // and index keeps whatever ListItem gave it.
            try {
                listData.index = Integer.parseInt(comments);
            } catch (Exception unused) {
            }
            listData.setUrl(url);
            if (ViewerPrefs.showImages) {
                listData.imageUrl = imageUrl;
            }
            // The thumbnail is the image inside the item paragraph's anchor and is taken
            // regardless of showImages.
            listData.thumbUrl = StringUtil.extractMatchString("<p class=\"item\"><a.*?><img[^>]+src=\"(.*?)\"", part);
            listData.children = new ArrayList<>();
            String link = StringUtil2.concatTwo("https://mixi.jp/show_friend.pl?id=", StringUtil.extractMatchString("data-owner-id=\"(.*?)\"", part));
            ArrayList<UrlText> arrayList = listData.children;
            if (arrayList != null) {
                arrayList.add(new UrlText(link, nickname + "さんのプロフィール"));
            }

            // A second child link to the linked account is added only when its URL was found,
            // after the profile link.
            if (twitterAccountUrl.length() > 0) {
                ArrayList<UrlText> arrayList2 = listData.children;
                if (arrayList2 != null) {
                    arrayList2.add(new UrlText(twitterAccountUrl, twitterAccount));
                }
            }
            dataList.add(listData);

            // The cap counts only voice rows added from this region.
            if (++count >= ViewerPrefs.defaultPageCount) {
                break;
            }
        }

        return count;
    }

    /**
     * つぶやき(新しいJSON形式)
     */
    private final void parseつぶやきByJson(ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        long now = System.currentTimeMillis();

        int count = 0;

        // Unlike the check feed, a missing "voice" list returns silently without a warning.
        ArrayList<JSONObject> list = jsonMap.get("voice");
        if (list == null) {
            return;
        }
        // Sorted in place, so the list inside the shared map keeps the new order after this call.
        Collections.sort(list, new MZ3HomeParser.JSONArrayListComparator());
        for (JSONObject o : list) {

            try {
                JSONObject object = o.getJSONObject("object");
                JSONObject actor = o.getJSONObject("actor");
                if (!"voice".equals(object.getString("object_type"))) {
                    // type が "voice" 以外は対象外
                    continue;
                }

                String url = object.getString("permalink");
                String body = object.getString("body");
                body = MZ3ParserUtil.INSTANCE.replaceEmojiImgTagToMixiInternalCode(body);
                // Here wbr removal and anchor unwrapping run on every body without a contains
                // check, and an anchor with attributes after href is still matched by the [^>]*
                // part.
                Pattern patternWbr = Pattern.compile("<wbr/>");
                body = patternWbr.matcher(body).replaceAll("");

                Pattern patternA = Pattern.compile("<a href=\".*?\"[^>]*>(.*?)</a>");
                body = patternA.matcher(body).replaceAll("$1");
                String str = body;

                String title = actor.getString("display_name");
                String date = MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(o.getLong("posted_time"));
                String userImage = actor.getString("image");
                String likes = object.getJSONObject("feedback").getString("count");
                // comments is read with getInt, so a non-numeric count throws and skips the whole
                // entry; likes stays a string.
                int comments = object.getJSONObject("comments").getInt("count");

                // The attached objects and the twitter_sync block are read with opt methods, so
                // their absence leaves both account fields empty instead of throwing.
                JSONObject attatchedObjects = object.optJSONObject("attatched_objects");
                String twitterAccount = "";
                String twitterAccountUrl = "";
                if (attatchedObjects != null) {
                    JSONObject twitter = attatchedObjects.optJSONObject("twitter_sync");
                    if (twitter != null) {
                        twitterAccount = twitter.optString("screen_name");
                        twitterAccountUrl = twitter.optString("screen_name_url");
                    }
                }
                ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                StringUtil stringUtil = StringUtil.INSTANCE;
                item.setTitle(stringUtil.unescapeHtmlSpecialChars(title));
                item.setDate(date);
                item.setBody(stringUtil.unescapeHtmlSpecialChars(str));
                item.name = "いいね！(" + likes + ')';
                item.tag = "コメント(" + comments + ')';
                if (twitterAccount != null && twitterAccount.length() > 0) {
                    // The subtitle gets an @ prefix here, while the HTML path shows the link text
                    // as found.
                    item.subtitle = "@" + twitterAccount;
                }
                item.index = comments;
                item.url = url;
                String[] strArr = ViewerPrefs.expandedTopicIds;
                if (ViewerPrefs.showImages) {
                    item.imageUrl = userImage;
                }
                // Only the first image is used; an empty or missing src sets thumbUrl to null
                // rather than an empty string.
                JSONArray imageArray = object.optJSONArray("images");
                if (imageArray != null && imageArray.length() >= 1) {
                    JSONObject imageObject = imageArray.getJSONObject(0);
                    String src = imageObject.optString("src", "");
                    item.thumbUrl = src.length() == 0 ? null : src;
                }
                item.children = new ArrayList<>();
                // The profile id comes from the owner_id query parameter of the permalink.
                String link = "https://mixi.jp/show_friend.pl?id=" + TkUtil.INSTANCE.getParamsFromUrl(url).get("owner_id");
                ArrayList<UrlText> arrayList = item.children;
                if (arrayList != null) {
                    arrayList.add(new UrlText(link, StringUtil.INSTANCE.unescapeHtmlSpecialChars(title) + "さんのプロフィール"));
                }
                // The account child link is added only when screen_name_url is non-empty, labelled
                // with @ and the screen name.
                if (twitterAccountUrl != null && twitterAccountUrl.length() > 0) {
                    ArrayList<UrlText> arrayList2 = item.children;
                    if (arrayList2 != null) {
                        arrayList2.add(new UrlText(twitterAccountUrl, "@" + twitterAccount));
                    }
                }

                dataList.add(item);

                if (++count >= ViewerPrefs.defaultPageCount) {
                    break;
                }
            } catch (JSONException e) {
                getLogger().e(e);
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("最新のつぶやき(JSON) [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * つぶやきのネタ一覧
     */
    private final void parseつぶやきのネタ一覧(String rootHtml, ArrayList<ListItem> dataList) {
        // Produces at most one row: a single voice topic with a fixed icon.
        long now = System.currentTimeMillis();

        // つぶやきのネタ一覧
        String voiceTopics = StringUtil.INSTANCE.extractBetweenString(rootHtml, "jp.mixi.voice.pc.widget.voicetopicsballoon", "</div>");
        if (voiceTopics == null) {
            getLogger().ww("no result");
            return;
        }

        // The first anchor's inner HTML supplies the body and its href, completed by
        // complementMixiUrl, is the row's link.
        String a = StringUtil.INSTANCE.extractBetweenStringNotNull(voiceTopics, "<a ", "</a>");
        ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
        // The title is the text of the first span in the region with tags stripped.
        listData.setTitle(new MyExtractor(voiceTopics).match("<span>(.*?)</span").stripTags().decode().toString());
        listData.setBody(new MyExtractor(a).match(">(.*)").stripTags().decode().toString());
        listData.setUrl(new MyExtractor(a).between("href=\"", "\"").complementMixiUrl().toString());
        // The icon is a fixed image address and is set even when showImages is off.
        listData.imageUrl = "https://img.mixi.net/img/basic/icon/voice_topic_icon001.gif";
        dataList.add(listData);

        getLogger().dWithElapsedTime("VoiceTopic [{elapsed}ms]", now);
    }

    /**
     * カレンダー
     */
    private final void parseカレンダー(String rootHtml, ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        // Same rule as the other JSON-capable sections: a non-null map means the "schedule" list
        // or nothing.
        if (jsonMap != null) {
            // JSON 形式
            parseカレンダーByJson(dataList, jsonMap);
        } else {
            // 従来のHTML
            parseカレンダーByHtml(dataList, rootHtml);
        }
    }

    private final void parseカレンダーByHtml(ArrayList<ListItem> dataList, String rootHtml) {
        long now = System.currentTimeMillis();

        // Schedules are read from the communication stream only; when it is missing a warning is
        // logged and nothing is added.
        String s = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"JS_categorizedStockContainer\" class=\"communicationStream\"", "<!--/communicationStream-->");
        if (s == null) {
            getLogger().ww("no result");
            return;
        }

        int count = 0;

        StringSearcher entries = new StringSearcher("<li class=\"feed01", s);
        while(true) {
            String scheduleHtml = entries.getNext();
            if (scheduleHtml == null) {
                break;
            }


            // Entries whose data-service is not schedule are skipped before the cap check.
            if (!scheduleHtml.contains("data-service=\"schedule\"")) {
                continue;
            }

            String url = StringUtil.extractMatchString("<p class=\"title\"><a href=\"(.*?)\"", scheduleHtml);
            // The title link must point at view_schedule_entry.pl; other links in schedule entries
            // are dropped.
            if (!url.contains("view_schedule_entry.pl")) {
                continue;
            }

            // Relative links get the host in front with exactly one slash between host and path.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
            }
            String nickname = new MyExtractor(scheduleHtml).match("data-owner-nickname=\"(.*?)\"").decode().toString();
            String likes = StringUtil.INSTANCE.extractMatchString("data-feedback-count=\"([0-9]+)\"", scheduleHtml, "0");
            String comments = StringUtil.INSTANCE.extractMatchString("data-comment-count=\"([0-9]+)\"", scheduleHtml, "0");
            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            // The row title is the nickname plus の予定 and the body is the schedule title taken from
            // the title anchor's text.
            listData.setTitle(nickname + " の予定");
            listData.setBody(new MyExtractor(scheduleHtml).match("<p class=\"title\"><a.*?>(.*?)<").decode().toString());
            if (!"0".equals(likes) || !"0".equals(comments)) {
                listData.name = StringUtil2.concatWithChar("いいね！(", likes, ')');
                listData.tag = StringUtil2.concatWithChar("コメント(", comments, ')');
            }
            listData.setUrl(url);
            if (ViewerPrefs.showImages) {
                listData.imageUrl = new MyExtractor(scheduleHtml).match("data-owner-thumbnail-url=\"(.*?)\"").decode().toString();
            }
            listData.children = new ArrayList<>();
            String link = StringUtil2.concatTwo("https://mixi.jp/show_friend.pl?id=", StringUtil.extractMatchString("data-owner-id=\"(.*?)\"", scheduleHtml));
            ArrayList<UrlText> arrayList = listData.children;
            if (arrayList != null) {
                arrayList.add(new UrlText(link, StringUtil.INSTANCE.unescapeHtmlSpecialChars(nickname) + "さんのプロフィール"));
            }

            dataList.add(listData);

            if (++count >= ViewerPrefs.defaultPageCount) {
                break;
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("Schedule [{elapsed}ms], size[", count, ']'), now);
    }

    private final void parseカレンダーByJson(ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        long now = System.currentTimeMillis();

        int count = 0;
        // A missing "schedule" list returns silently.
        ArrayList<JSONObject> list = jsonMap.get("schedule");
        if (list == null) {
            return;
        }
        Collections.sort(list, new MZ3HomeParser.JSONArrayListComparator());
        for (JSONObject o : list) {

            try {
                // There is no object_type filter here, so every entry in the "schedule" list
                // becomes a row.
                JSONObject object = o.getJSONObject("object");
                JSONObject actor = o.getJSONObject("actor");

                // The permalink is used directly as the row URL.
                String id = object.getString("permalink");
                String title = object.getString("title");
                title = MZ3ParserUtil.INSTANCE.replaceEmojiImgTagToMixiInternalCode(title);
                String nickname = actor.getString("display_name");
                String date = MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(o.getLong("posted_time"));
                String likes = object.getJSONObject("feedback").getString("count");
                String comments = object.getJSONObject("comments").getString("count");
                ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                StringUtil stringUtil = StringUtil.INSTANCE;
                item.setTitle(stringUtil.unescapeHtmlSpecialChars(nickname));
                item.setDate(date);
                item.setBody(stringUtil.unescapeHtmlSpecialChars(title));
                if (!"0".equals(likes) || !"0".equals(comments)) {
                    item.name = "いいね！(" + likes + ')';
                    item.tag = "コメント(" + comments + ')';
                }
                String userImage = actor.getString("image");
                item.url = id;
                String[] strArr = ViewerPrefs.expandedTopicIds;
                if (ViewerPrefs.showImages) {
                    item.imageUrl = userImage;
                }
                item.children = new ArrayList<>();
                // The profile link uses the actor's id field rather than a URL parameter.
                String link = "https://mixi.jp/show_friend.pl?id=" + actor.getString("id");
                ArrayList<UrlText> arrayList = item.children;
                if (arrayList != null) {
                    arrayList.add(new UrlText(link, stringUtil.unescapeHtmlSpecialChars(nickname) + "さんのプロフィール"));
                }

                dataList.add(item);

                if (++count >= ViewerPrefs.defaultPageCount) {
                    break;
                }
            } catch (JSONException e) {
                getLogger().e(e);
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("Schedule [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * コミュニティ一覧
     */
    private final void parseコミュニティ一覧(String rootHtml, ArrayList<ListItem> dataList) {
        // Every table cell in the community list becomes one row, with no cap.
        long now = System.currentTimeMillis();

        // コミュニティ一覧
        String communityList = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"communityList\"", "<!--/[CommunityList]-->");

        if (communityList == null) {
            getLogger().ww("no result");
            return;
        }

        int count = 0;

        // Cells are chunks that begin at each <td>; the first anchor in a cell supplies the link
        // and image.
        StringSearcher entries = new StringSearcher("<td>", communityList);
        while(true) {
            String item = entries.getNext();
            if (item == null) {
                break;
            }


            StringUtil stringUtil = StringUtil.INSTANCE;

            String anchorTag = stringUtil.extractBetweenStringNotNull(item, "<a ", "</a>");
            // The image is whatever lies between url( and ) inside the anchor, i.e. a background
            // image written in an inline style.
            String imageUrl = stringUtil.extractBetweenStringNotNull(anchorTag, "url(", ")");
            String communityUrl = stringUtil.extractBetweenString(anchorTag, "href=\"", "\"");
            // The community name is the text of the first span in the cell with tags stripped and
            // then unescaped.
            String communityName = stringUtil.stripTags(StringUtil.extractMatchString("<span>(.*?)</span", item));

            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            listData.setTitle(stringUtil.unescapeHtmlSpecialChars(communityName));
            if (communityUrl == null) {
                communityUrl = "";
            } else if (!communityUrl.startsWith("http:") && !communityUrl.startsWith("https:")) {
                communityUrl = (communityUrl.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + communityUrl;
            }
            listData.setUrl(communityUrl);
            if (ViewerPrefs.showImages) {
                listData.imageUrl = imageUrl;
            }
            dataList.add(listData);
            count++;
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("ListCommunity [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * コミュニティ最新書き込み
     */
    private final void parseコミュニティ最新書き込み(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // コミュニティ最新書き込み
        String s = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"communityFeed\"", "<p class=\"moreLink01\">");
        if (s == null) {
            getLogger().ee("no result");
            return;
        }

        int size = 0;
        // Each match is the inner HTML of an li with a class attribute; only entries mentioning
        // view_community.pl are parsed.
        String[] entries = StringUtil.INSTANCE.extractMatchStrings("<li class=\".*?>(.*?)</li", s);
        for (String item : entries) {
            if (item.contains("view_community.pl")) {
                try {
                    // Each entry is parsed separately with Jsoup, and any exception is caught per
                    // entry so one bad entry does not stop the rest.
                    Element doc = Jsoup.parse(item);
                    // Only entries that have a p.title element produce a row; others are skipped
                    // silently.
                    Element titleElement = doc.select("p.title").first();
                    if (titleElement != null) {
                        // Jsoup's attr returns an empty string when no anchor has an href; the
                        // completion below then turns "" into the host followed by a slash.
                        String url = titleElement.select("a").attr("href");
                        if (url == null) {
                            url = "";
                        } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                            url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
                        }

                        // The topic id from the board URL is looked up in ReadHistory, and a count
                        // of -2 means the entry is logged as hidden and left out.
                        long topicId = MZ3ParserUtil.INSTANCE.extractTopicIdFromBbsUrl(url);
                        if (ReadHistory.getTopicCount(topicId) == -2) {
                            getLogger().d(" hidden:" + topicId);
                        } else {
                            String imageUrl = StringUtil.extractMatchString("<img .*?src=\"(.*?)\"", item);
                            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                            // The name comes from the anchor in p.name, the date from the span in
                            // the title paragraph and the body from the title anchor's text.
                            String name = doc.select("p.name a").text();
                            listData.title = name;
                            String date = titleElement.select("span").text();
                            listData.date = date;
                            String str = titleElement.select("a").text();
                            listData.body = str;
                            listData.url = url;
                            // The left icon is chosen from the URL, as in the comment history
                            // section.
                            listData.number = MZ3ListParser.Companion.getLeftIconByUrl(url);
                            if (ViewerPrefs.showImages) {
                                listData.imageUrl = imageUrl;
                            }
                            dataList.add(listData);
                            size++;
                        }
                    }
                } catch (Exception e) {
                    getLogger().e(e);
                }
            }
        }

        // Logs both rows added and li matches found, so hidden or non-community entries show up as
        // the gap between them.
        getLogger().dWithElapsedTime("コミュニティ最新書き込み [{elapsed}ms], size[" + size + "] ss[" + entries.length + "]", now);
    }

    /**
     * ニュース
     *
     * @param rootHtml パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parseニュース(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // ニュース

        String s = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<ul class=\"newsList", "</ul>");
        if (s == null) {
            getLogger().ww("no result");
            return;
        }

        int count = 0;

        try {
            // Parsing is done by Jsoup as one document; one exception ends the whole loop, but
            // rows already added stay in dataList.
            Element doc = Jsoup.parse(s);
            Iterator<Element> it = doc.select("li").iterator();
            while (it.hasNext()) {
                Element liElement = it.next();
                Element aElement = liElement.select("a").first();

                // Items without an anchor are skipped; an item whose anchor has empty text still
                // becomes a row.
                String newsTitle = aElement != null ? aElement.text() : null;
                if (newsTitle == null) {
                    continue;
                }

                // attr gives the first href among the item's anchors, or an empty string, which
                // the completion turns into the bare host with a slash.
                String url = liElement.select("a").attr("href");
                if (url == null) {
                    url = "";
                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
                }

                ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                listData.title = newsTitle;
                // body is a single space and date an empty string, so the rows show only the
                // headline unless a comment count is found.
                listData.body = " ";
                listData.url = url;
                listData.date = "";

                String liHtml = liElement.html();
                // The photo or camera icon adds the " [m:133]" marker and the new icon adds "
                // [m:161]"; both can be appended to the same title.
                if (liHtml.contains("news_photo001.gif") || liHtml.contains("news_camera3.gif")) {
                    listData.setTitle(listData.title + " [m:133]");
                }
                if (liHtml.contains("news_new3.gif")) {
                    listData.setTitle(listData.title + " [m:161]");
                }

                // 「N件」表示はスペシャル
                String commentCount = liElement.select("span.reactionCountBalloon a").text();
                if (commentCount.length() > 0) {
                    // The count is appended to the empty date with a leading space, so a balloon
                    // showing 5 gives " 5件".
                    listData.setDate(listData.date + " " + commentCount + "件");
                }

                dataList.add(listData);

                count++;
            }
        } catch (Exception e) {
            getLogger().e(e);
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("ニュース [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * ニュースランキング
     */
    private final void parseニュースランキング(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // ニュース
        String h = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<!--[mixiNewsRankingArea]-->", "<!--/[mixiNewsRankingArea]-->");
        String s = StringUtil.INSTANCE.extractBetweenString(h, "<ul class=\"newsList", "</ul>");
        if (s == null) {
            getLogger().ww("no result");
            return;
        }

        int count = 0;

        try {
            Element doc = Jsoup.parse(s);
            Iterator<Element> it = doc.select("li").iterator();
            while (it.hasNext()) {
                Element liElement = it.next();
                // The rank text from dt.newsRankNumber becomes a prefix, giving titles like " 3.
                // headline"; an empty rank gives " . headline".
                String rankNumber = liElement.select("dt.newsRankNumber").text();
                Element aElement = liElement.select("a").first();

                String newsTitle = aElement != null ? aElement.text() : null;
                if (newsTitle == null) {
                    continue;
                }

                String url = liElement.select("a").attr("href");
                if (url == null) {
                    url = "";
                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
                }

                ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                // Markers and the comment count are appended after this prefix, exactly as in
                // parseニュース.
                listData.setTitle(" " + rankNumber + ". " + newsTitle);
                listData.body = " ";
                listData.url = url;
                listData.date = "";

                String imgTag = liElement.html();
                if (imgTag.contains("news_photo001.gif") || imgTag.contains("news_camera3.gif")) {
                    listData.setTitle(listData.title + " [m:133]");
                }
                if (imgTag.contains("news_new3.gif")) {
                    listData.setTitle(listData.title + " [m:161]");
                }
                // 「N件」表示はスペシャル
                String commentCount = liElement.select("span.reactionCountBalloon a").text();
                if (commentCount.length() > 0) {
                    listData.setDate(listData.date + " " + commentCount + "件");
                }

                dataList.add(listData);

                count++;
            }
        } catch (Exception e) {
            getLogger().e(e);
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("ニュースランキング [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * マイミク一覧
     *
     * @param rootHtml パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parseマイミク一覧(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // マイミク一覧
        String s = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"myMixiList\"", "<!--/myMixiList-->");
        if (s == null) {
            getLogger().ww("no result");
            return;
        }

        // Two layouts are handled: when the block holds either friend-list message widget marker,
        // the li layout below is used; otherwise the older table layout is used, and only if the
        // block contains a <td>.
        if (!s.contains("jp.mixi.home.pc.widget.friendlistmessage") &&
                !s.contains("jp.mixi.home.pc.widget.friendlist.message")) {
            if (s.contains("<td>")) {
                // 旧ロジック

                int count = 0;

                // Old layout: each cell starting at <td> becomes one row with no cap.
                StringSearcher entries = new StringSearcher("<td>", s);
                while(true) {
                    String part = entries.getNext();
                    if (part == null) {
                        break;
                    }

                    StringUtil stringUtil = StringUtil.INSTANCE;
                    String anchorTag = stringUtil.extractBetweenStringNotNull(part, "<a ", "</a>");
                    // The avatar is the url(...) value inside the first anchor; the href of that
                    // anchor is the profile link.
                    String imageUrl = stringUtil.extractBetweenStringNotNull(anchorTag, "url(", ")");
                    String userUrl = stringUtil.extractBetweenString(anchorTag, "href=\"", "\"");
                    // The name is the first span's content up to and including the first closing
                    // parenthesis, with tags stripped.
                    String userName = stringUtil.stripTags(StringUtil.extractMatchString("<span>(.*?[)])", part));
                    // Update and birthday markers are detected by the image file names in the
                    // cell.
                    boolean isUp = part.contains("up001.gif");
                    boolean isBirthday = part.contains("i_bd.gif");

                    ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                    listData.setTitle(stringUtil.unescapeHtmlSpecialChars(userName));
                    if (userUrl == null) {
                        userUrl = "";
                    } else if (!userUrl.startsWith("http:") && !userUrl.startsWith("https:")) {
                        userUrl = (userUrl.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + userUrl;
                    }
                    listData.setUrl(userUrl);
                    if (ViewerPrefs.showImages) {
                        listData.imageUrl = imageUrl;
                    }
                    // An update marker sets body to UP! and isHidden to true; a birthday sets
                    // number to the mini_icon_i_bd value and also isHidden, and both can apply to
                    // one row.
                    if (isUp) {
                        listData.body = "UP!";
                        listData.isHidden = true;
                    }
                    if (isBirthday) {
                        listData.number = R.drawable.mini_icon_i_bd;
                        listData.isHidden = true;
                    }
                    dataList.add(listData);
                    count++;
                }
                // An empty result is logged at error level to make a layout change visible.
                if (count == 0) {
                    getLogger().ee("マイミク一覧なし");
                }
                getLogger().ddWithElapsedTime(HtmlBuilder.concat("Friends(old) [{elapsed}ms], size[", count, ']'), now);
            }
            // Returns here so a page in the old layout, or one with neither layout, never reaches
            // the li parsing below.
            return;
        }

        int count = 0;

        // New layout: chunks start at each <li, and chunks without a nickname paragraph are
        // skipped, so unrelated list items add no rows.
        StringSearcher entries = new StringSearcher("<li", s);
        while(true) {
            String part = entries.getNext();
            if (part == null) {
                break;
            }

            // The nickname is the first anchor text inside a paragraph whose class ends in
            // nickname; an empty match means the chunk is not a friend entry.
            String nickname = StringUtil.extractMatchString("<p class=\".*nickname\">.*?<a.*?>(.*?)</a", part);
            if (nickname.length() == 0) {
                continue;
            }
            StringUtil stringUtil = StringUtil.INSTANCE;
            String name = stringUtil.stripTags(nickname);
            // The first anchor, up to its closing tag, supplies the avatar from url(...) and the
            // profile link from href.
            String anchorUrl = stringUtil.extractBetweenStringNotNull(part, "<a ", "</a");
            String imageUrl = stringUtil.extractBetweenStringNotNull(anchorUrl, "url(", ")");
            String url = stringUtil.extractBetweenString(anchorUrl, "href=\"", "\"");
            boolean isUp = part.contains("up001.gif");
            boolean isBirthday = part.contains("i_bd.gif");

            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            listData.setTitle(stringUtil.unescapeHtmlSpecialChars(name));
            if (url == null) {
                url = "";
            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
            }
            listData.setUrl(url);
            if (ViewerPrefs.showImages) {
                listData.imageUrl = imageUrl;
            }
            if (isUp) {
                listData.body = "UP!";
                listData.isHidden = true;
            }
            if (isBirthday) {
                listData.number = R.drawable.mini_icon_i_bd;
                listData.isHidden = true;
            }
            dataList.add(listData);
            count++;
        }
        if (count == 0) {
            getLogger().ee("マイミク一覧なし");
        }

        getLogger().ddWithElapsedTime(HtmlBuilder.concat("Friends(new) [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * マイミク最新日記
     *
     * @param rootHtml パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parseマイミク最新日記(String rootHtml, ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        // A non-null map always selects the "diary" list, even when the HTML would have entries.
        if (jsonMap != null) {
            // JSON 形式
            parseマイミク最新日記ByJson(dataList, jsonMap);
        } else {
            // 従来のHTML
            parseマイミク最新日記ByHtml(rootHtml, dataList);
        }
    }

    private final void parseマイミク最新日記ByHtml(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // マイミク最新日記
        String s = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"JS_categorizedStockContainer\" class=\"communicationStream\"", "<!--/communicationStream-->");
        if (s == null) {
            getLogger().ww("no diary");
            return;
        }

        int count = 0;

        StringSearcher entries = new StringSearcher("<li class=\"feed01", s);
        while(true) {
            String liHtml = entries.getNext();
            if (liHtml == null) {
                break;
            }

            // Entries typed diary.rss are external blogs and are handled on their own; every other
            // entry must link to view_diary.pl.
            if (liHtml.contains("data-type=\"diary.rss\"")) {
                // 外部ブログ
                String rssUrl = StringUtil.extractMatchString("<p class=\"title\"><a href=\"(.*?)\"", liHtml);
                if (rssUrl.length() == 0) {
                    continue;
                }
                String nickname = new MyExtractor(liHtml).match("<p class=\"name\">.*?<a.*?>(.*?)<").decode().toString();
                ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                listData.setTitle(nickname + "の日記");
                listData.setDate(new MyExtractor(liHtml).match("data-timestamp=\"(.*?)\"").formatRpcDateTimeAsPosixTime());
                listData.setBody(new MyExtractor(liHtml).match("<p class=\"title\"><a.*?>(.*?)<").decode().toString());
                // extra is fixed to 外部ブログ, and the link is the blog URL as found, without host
                // completion.
                listData.extra = "外部ブログ";
                listData.url = rssUrl;
                if (ViewerPrefs.showImages) {
                    // For external entries the avatar is the first img in the entry, left
                    // undecoded.
                    listData.imageUrl = new MyExtractor(liHtml).match("<img[^>]+src=\"(.*?)\"").toString();
                }
                // A profile child link is made only when a show_friend.pl id appears in the entry,
                // so external rows may have null children.
                String owner_id = StringUtil.INSTANCE.extractBetweenString(liHtml, "://mixi.jp/show_friend.pl?id=", "\"");
                if (owner_id != null) {
                    String link = "https://mixi.jp/show_friend.pl?id=" + owner_id;
                    listData.children = new ArrayList<>();
                    ArrayList<UrlText> arrayList = listData.children;
                    if (arrayList != null) {
                        arrayList.add(new UrlText(link, StringUtil.INSTANCE.unescapeHtmlSpecialChars(nickname) + "さんのプロフィール"));
                    }
                }
                dataList.add(listData);
            } else {
                String url = StringUtil.extractMatchString("<p class=\"title\"><a href=\"(.*?)\"", liHtml);
                // Non-diary links are skipped before counting, so they do not use up the cap.
                if (!url.contains("view_diary.pl")) {
                    continue;
                }
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
                }
                String nickname2 = StringUtil.extractMatchString("data-owner-nickname=\"(.*?)\"", liHtml);
                String diaryTitle = StringUtil.extractMatchString("<p class=\"title\"><a.*?>(.*?)<", liHtml);
                String imgUrl = StringUtil.extractMatchString("<img[^>]+src=\"(.*?)\"", liHtml);
                // Both counters default to "0" through the NN extractor, and the like and comment
                // labels are always set for diary rows.
                String likes2 = StringUtil.INSTANCE.extractMatchStringNN("data-feedback-count=\"([0-9]+)\"", liHtml, "0");
                String comments2 = StringUtil.INSTANCE.extractMatchStringNN("data-comment-count=\"([0-9]+)\"", liHtml, "0");
                ListItem listData2 = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                listData2.setTitle(StringUtil.INSTANCE.unescapeHtmlSpecialChars(nickname2) + " の日記");
                listData2.setDate(new MyExtractor(liHtml).match("data-timestamp=\"(.*?)\"").formatRpcDateTimeAsPosixTime());
                listData2.setBody(StringUtil.INSTANCE.unescapeHtmlSpecialChars(diaryTitle));
                listData2.name = StringUtil2.concatWithChar("いいね！(", likes2, ')');
                listData2.tag = StringUtil2.concatWithChar("コメント(", comments2, ')');
                // index holds the comment count; a parse failure is ignored and leaves index
                // unchanged.
                try {
                    listData2.index = Integer.parseInt(comments2);
                } catch (Exception unused) {
                }
                // The thumbnail is the image inside the item paragraph's anchor and is kept only
                // when non-empty, so thumbUrl is never set to an empty string.
                String thumbUrl = StringUtil.extractMatchString("<p class=\"item\"><a[^>]+><img[^>]+src=\"(.*?)\"", liHtml);
                if (thumbUrl.length() > 0) {
                    listData2.thumbUrl = thumbUrl;
                }
                listData2.setUrl(url);
                if (ViewerPrefs.showImages) {
                    listData2.imageUrl = imgUrl;
                }
                listData2.children = new ArrayList<>();
                // The profile id comes from the owner_id parameter of the completed diary URL.
                String link2 = "https://mixi.jp/show_friend.pl?id=" + TkUtil.INSTANCE.getParamsFromUrl(url).get("owner_id");
                ArrayList<UrlText> arrayList2 = listData2.children;
                if (arrayList2 != null) {
                    arrayList2.add(new UrlText(link2, StringUtil.INSTANCE.unescapeHtmlSpecialChars(nickname2) + "さんのプロフィール"));
                }
                dataList.add(listData2);
            }

            // Both branches reach this shared count, so external and normal diaries share one
            // defaultPageCount budget; entries left by continue are not counted.
            count++;

            if (count >= ViewerPrefs.defaultPageCount) {
                break;
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("FriendDiary [{elapsed}ms], size[", count, ']'), now);
    }

    private final void parseマイミク最新日記ByJson(ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        long now = System.currentTimeMillis();

        // The outer try covers the whole loop, so an exception outside the inner try ends the
        // section and skips the timing log.
        try {
            ArrayList<JSONObject> list = jsonMap.get("diary");
            if (list == null) {
                getLogger().ww("no diary");
                return;
            }
            Collections.sort(list, new MZ3HomeParser.JSONArrayListComparator());

            // An empty list returns right after the sort without logging.
            if (list.size() == 0) {
                return;
            }

            int count = 0;

            for (JSONObject o : list) {
                // Reading "object" sits outside the inner try, so an entry without it throws to
                // the outer catch and stops the remaining entries.
                JSONObject object = o.getJSONObject("object");

                try {
                    String type = object.getString("object_type");
                    // Normal diaries use permalink as the row URL and get like and comment labels
                    // only when either count is non-zero.
                    if ("diary".equals(type)) {
                        JSONObject actor = o.getJSONObject("actor");

                        String url = object.getString("permalink");
                        String title = StringUtil.INSTANCE.unescapeHtmlSpecialChars(object.getString("title"));
                        String displayName = StringUtil.INSTANCE.unescapeHtmlSpecialChars(actor.getString("display_name"));
                        String nickname = displayName + " の日記";
                        String date = MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(o.getLong("posted_time"));
                        String userImage = actor.getString("image");
                        String likes = object.getJSONObject("feedback").getString("count");
                        int comments = object.getJSONObject("comments").getInt("count");
                        ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                        item.setTitle(nickname);
                        item.setDate(date);
                        item.setBody(title);
                        // comments is an int here, so the test is against 0 rather than "0"; likes
                        // remains a string.
                        if (!"0".equals(likes) || comments != 0) {
                            item.name = "いいね！(" + likes + ')';
                            item.tag = "コメント(" + comments + ')';
                        }
                        item.index = comments;

                        // The first image's src becomes the thumbnail, and an empty src sets
                        // thumbUrl to null.
                        JSONArray images = object.optJSONArray("images");
                        if (images != null && images.length() >= 1) {
                            JSONObject image = images.getJSONObject(0);
                            String src = image.optString("src", "");
                            item.thumbUrl = src.length() == 0 ? null : src;
                        }
                        item.url = url;
                        String[] strArr = ViewerPrefs.expandedTopicIds;
                        if (ViewerPrefs.showImages) {
                            item.imageUrl = userImage;
                        }

                        item.children = new ArrayList<>();
                        String link = "https://mixi.jp/show_friend.pl?id=" + TkUtil.INSTANCE.getParamsFromUrl(url).get("owner_id");
                        ArrayList<UrlText> arrayList = item.children;
                        if (arrayList != null) {
                            arrayList.add(new UrlText(link, displayName + "さんのプロフィール"));
                        }

                        dataList.add(item);
                        count++;
                    }

                    // External blog entries read "url" instead of "permalink", get no counters and
                    // link to the profile through the actor's id.
                    if ("diary.rss".equals(type)) {
                        // 外部ブログ
                        JSONObject actor2 = o.getJSONObject("actor");

                        String url2 = object.getString("url");
                        String title2 = StringUtil.INSTANCE.unescapeHtmlSpecialChars(object.getString("title"));
                        String displayName2 = StringUtil.INSTANCE.unescapeHtmlSpecialChars(actor2.getString("display_name"));
                        String nickname2 = displayName2 + " の日記";
                        String date2 = MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(o.getLong("posted_time"));
                        String userImage2 = actor2.getString("image");
                        ListItem item2 = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                        item2.setTitle(nickname2);
                        item2.setDate(date2);
                        item2.setBody(title2);
                        item2.url = url2;
                        String[] strArr2 = ViewerPrefs.expandedTopicIds;
                        if (ViewerPrefs.showImages) {
                            item2.imageUrl = userImage2;
                        }

                        item2.children = new ArrayList<>();
                        String link2 = "https://mixi.jp/show_friend.pl?id=" + actor2.getString("id");
                        ArrayList<UrlText> arrayList2 = item2.children;
                        if (arrayList2 != null) {
                            arrayList2.add(new UrlText(link2, displayName2 + "さんのプロフィール"));
                        }

                        dataList.add(item2);
                        count++;
                    }

                    // The cap check runs after both type branches, so entries of other types are
                    // read but never counted.
                    if (count >= ViewerPrefs.defaultPageCount) {
                        break;
                    }
                } catch (JSONException e) {
                    getLogger().e(e);
                }
            }

            getLogger().dWithElapsedTime("FriendDiary(New) [{elapsed}ms], size[" + count + "]", now);
        } catch (JSONException e) {
            getLogger().e(e);
        }
    }

    /**
     * 友人のアクティビティー
     *
     * @param rootHtml パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parse友人のアクティビティ(String rootHtml, ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        // A non-null map always selects the "activity" list.
        if (jsonMap != null) {
            // JSON 形式
            parse友人のアクティビティByJson(dataList, jsonMap);
        } else {
            // 従来のHTML
            parse友人のアクティビティByHtml(rootHtml, dataList);
        }
    }

    private final void parse友人のアクティビティByHtml(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // 友人のアクティビティ
        String s = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"JS_categorizedActivityContainer\" class=\"activityStream\"", "<!--/activityStream-->");
        if (s == null) {
            getLogger().ww("no activity");
            return;
        }

        int count = 0;

        StringSearcher entries = new StringSearcher("<li class=\"feed01", s);
        while(true) {
            String part = entries.getNext();
            if (part == null) {
                break;
            }

            // The first data-type value in the entry decides whether it is kept; only relation,
            // community and fan.follow pass.
            String istype = StringUtil.INSTANCE.extractBetweenString(part, "data-type=\"", "\"");
            if (istype == null) {
                continue;
            }
            if (!istype.equals("activity.relation") &&
                    !istype.equals("activity.community") &&
                    !istype.equals("activity.fan.follow")) {
                continue;
            }

            // The link is the first anchor in the cite block and is required; entries without it
            // are skipped before counting.
            String url = StringUtil.extractMatchString("<div class=\"cite\">.*?<a[^>]+href=\"(.*?)\"", part);
            if (url.length() == 0) {
                continue;
            }
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
            }

            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            listData.setTitle(new MyExtractor(part).match("<p class=\"name\">.*?<a.*?>(.*?)</a").decode().toString());
            listData.setDate(new MyExtractor(part).match("data-timestamp=\"(.*?)\"").formatRpcDateTimeAsPosixTime());
            // The body is the cite block's first paragraph with tags stripped, decoded and passed
            // through replace with the [\r\n] pattern.
            listData.setBody(new MyExtractor(part).match("<div class=\"cite\">(.*?)</p").stripTags().decode().replace("[\r\n]", "").toString());
            // For fan.follow entries with an empty body, the text02 paragraph is used and suffixed
            // with をフォローしました, the title paragraph goes into extra and the first image in the cite
            // block becomes the thumbnail.
            if (listData.body.length() == 0 && istype.equals("activity.fan.follow")) {
                listData.setBody(new MyExtractor(part).match("<div class=\"cite\">.*?<p class=\"text02\">(.*?)</p").stripTags().decode().replace("[\r\n]", "").toString());
                if (listData.body.length() > 0) {
                    listData.setBody(listData.body + " をフォローしました");
                }
                listData.extra = new MyExtractor(part).match("<div class=\"cite\">.*?<p class=\"title\">(.*?)</p").stripTags().decode().replace("[\r\n]", "").toString();
                listData.thumbUrl = new MyExtractor(part).match("<div class=\"cite\">.*?<img.*?src=\"(.*?)\"").stripTags().decode().toString();
            }
            listData.setUrl(url);
            // The avatar comes from the profilePhoto block and is assigned whatever showImages
            // says.
            listData.imageUrl = new MyExtractor(part).match("<div class=\"profilePhoto\">.*?<img.*?src=\"(.*?)\"").stripTags().decode().toString();
            dataList.add(listData);

            if (++count >= ViewerPrefs.defaultPageCount) {
                break;
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("友人のアクティビティ [{elapsed}ms], size[", count, ']'), now);
    }

    private final void parse友人のアクティビティByJson(ArrayList<ListItem> dataList, HashMap<String, ArrayList<JSONObject>> jsonMap) {
        long now = System.currentTimeMillis();

        int count = 0;

        // A missing "activity" list logs a warning and returns.
        ArrayList<JSONObject> list = jsonMap.get("activity");
        if (list == null) {
            getLogger().ww("no activity");
            return;
        }
        Collections.sort(list, new MZ3HomeParser.JSONArrayListComparator());
        for (JSONObject o : list) {

            try {
                JSONObject object = o.getJSONObject("object");
                JSONObject actor = o.getJSONObject("actor");

                String type = object.getString("object_type");
                // A relation entry names the new friend from reference.title; its body reads
                // "<name>さんと友人になりました" and its children link first to the actor's profile, then to
                // the friend's.
                if ("activity.relation".equals(type)) {
                    // 友達関係が追加
                    JSONObject reference = object.getJSONObject("reference");
                    String url = reference.getString("url");
                    String owner = actor.getString("display_name");
                    String title2 = reference.getString("title");
                    String title = title2 + "さんと友人になりました";
                    String date = MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(o.getLong("posted_time"));
                    String userImages = actor.getString("image");
                    ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                    StringUtil stringUtil = StringUtil.INSTANCE;
                    item.setTitle(stringUtil.unescapeHtmlSpecialChars(owner));
                    item.setDate(date);
                    item.setBody(stringUtil.unescapeHtmlSpecialChars(title));
                    item.url = url;
                    String[] strArr = ViewerPrefs.expandedTopicIds;
                    if (ViewerPrefs.showImages) {
                        item.imageUrl = userImages;
                    }

                    item.children = new ArrayList<>();
                    String url2 = actor.getString("url");
                    ArrayList<UrlText> arrayList = item.children;
                    if (arrayList != null) {
                        arrayList.add(new UrlText(url2, stringUtil.unescapeHtmlSpecialChars(owner) + "さんのプロフィール"));
                    }
                    ArrayList<UrlText> arrayList2 = item.children;
                    if (arrayList2 != null) {
                        arrayList2.add(new UrlText(url, stringUtil.unescapeHtmlSpecialChars(title2) + "さんのプロフィール"));
                    }
                    dataList.add(item);
                    count++;
                }
                // A community entry wraps the community title in 「」 with コミュニティに参加しました, and its
                // second child links to the community with the plain title as label.
                if ("activity.community".equals(type)) {
                    // コミュニティ参加
                    JSONObject reference2 = object.getJSONObject("reference");
                    String url3 = reference2.getString("url");
                    String owner2 = actor.getString("display_name");
                    String title3 = reference2.getString("title");
                    String title = "「" + title3 + "」コミュニティに参加しました";
                    String date2 = MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(o.getLong("posted_time"));
                    String userImages2 = actor.getString("image");
                    ListItem item2 = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                    StringUtil stringUtil2 = StringUtil.INSTANCE;
                    item2.setTitle(stringUtil2.unescapeHtmlSpecialChars(owner2));
                    item2.setDate(date2);
                    item2.setBody(stringUtil2.unescapeHtmlSpecialChars(title));
                    item2.url = url3;
                    String[] strArr2 = ViewerPrefs.expandedTopicIds;
                    if (ViewerPrefs.showImages) {
                        item2.imageUrl = userImages2;
                    }

                    item2.children = new ArrayList<>();
                    String url4 = actor.getString("url");
                    ArrayList<UrlText> arrayList3 = item2.children;
                    if (arrayList3 != null) {
                        arrayList3.add(new UrlText(url4, stringUtil2.unescapeHtmlSpecialChars(owner2) + "さんのプロフィール"));
                    }
                    ArrayList<UrlText> arrayList4 = item2.children;
                    if (arrayList4 != null) {
                        arrayList4.add(new UrlText(url3, stringUtil2.unescapeHtmlSpecialChars(title3)));
                    }
                    dataList.add(item2);
                    count++;
                }
                // A fan.follow entry builds 「title」ページをフォローしました, with the followed page as the
                // second child link.
                if ("activity.fan.follow".equals(type)) {
                    // ファン追加
                    JSONObject reference3 = object.getJSONObject("reference");
                    String url5 = reference3.getString("url");
                    String owner3 = actor.getString("display_name");
                    String title5 = reference3.getString("title");
                    String title = "「" + title5 + "」ページをフォローしました";
                    String date3 = MZ3ParserUtil.INSTANCE.formatMixiRpcJsonDateTime(o.getLong("posted_time"));
                    String userImages3 = actor.getString("image");
                    ListItem item3 = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                    StringUtil stringUtil3 = StringUtil.INSTANCE;
                    item3.setTitle(stringUtil3.unescapeHtmlSpecialChars(owner3));
                    item3.setDate(date3);
                    item3.setBody(stringUtil3.unescapeHtmlSpecialChars(title));
                    item3.url = url5;
                    String[] strArr3 = ViewerPrefs.expandedTopicIds;
                    if (ViewerPrefs.showImages) {
                        item3.imageUrl = userImages3;
                    }

                    item3.children = new ArrayList<>();
                    String url6 = actor.getString("url");
                    ArrayList<UrlText> arrayList5 = item3.children;
                    if (arrayList5 != null) {
                        arrayList5.add(new UrlText(url6, stringUtil3.unescapeHtmlSpecialChars(owner3) + "さんのプロフィール"));
                    }
                    ArrayList<UrlText> arrayList6 = item3.children;
                    if (arrayList6 != null) {
                        arrayList6.add(new UrlText(url5, stringUtil3.unescapeHtmlSpecialChars(title5)));
                    }
                    dataList.add(item3);
                    count++;
                }

                // Other activity types are read but add no row and are not counted; the cap
                // applies only to rows added.
                if (count >= ViewerPrefs.defaultPageCount) {
                    break;
                }
            } catch (JSONException e) {
                getLogger().e(e);
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("友人のアクティビティ [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * 注目のコミュニティ
     *
     * @param rootHtml パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parse注目のコミュニティ(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // 注目のコミュニティ
        String rightSidePicupCommunity = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"picupCommunity\"", "<!--/[picupCommunity]-->");
        if (rightSidePicupCommunity == null) {
            getLogger().ww("no result");
            return;
        }

        int size = 0;

        // Every li in the pickup block is checked; only those with a relative view_community.pl
        // href become rows, and there is no cap.
        String[] entries = StringUtil.INSTANCE.extractMatchStrings("<li.*?>(.*?)</li", rightSidePicupCommunity);
        for (String item : entries) {
            if (item.contains("href=\"view_community.pl")) {
                try {
                    Element doc = Jsoup.parse(item);
                    ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                    // Jsoup's Elements.text() joins the text of every anchor in the item, so an
                    // item with two anchors gets both texts in its title.
                    String name = doc.select("a").text();
                    listData.title = name;
                    // attr returns the first matching element's src, or an empty string, which is
                    // then left unused.
                    String thumbnail = doc.select("img").attr("src");
                    String url = doc.select("a").attr("href");
                    if (url == null) {
                        url = "";
                    } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
                    }
                    listData.setUrl(url);
                    if (ViewerPrefs.showImages) {
                        // The thumbnail is set only when showImages is on and a src was found.
                        if (thumbnail.length() > 0) {
                            listData.imageUrl = thumbnail;
                        }
                    }
                    dataList.add(listData);
                    size++;
                } catch (Exception e) {
                    getLogger().e(e);
                }
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("注目のコミュニティ [{elapsed}ms], size[", size, ']'), now);
    }

    /**
     * 注目のレビュー
     *
     * @param rootHtml パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parse注目のレビュー(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // 注目のレビュー
        String rightSidePicupReview = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<div id=\"picupReview\"", "<!--/[PicupReview]-->");
        if (rightSidePicupReview == null) {
            getLogger().ii("no result");
            return;
        }

        int count = 0;

        // Only items containing an absolute view_item.pl link are used; each becomes one row, with
        // no cap.
        String[] entries = StringUtil.INSTANCE.extractMatchStrings("<li.*?>(.*?)</li", rightSidePicupReview);
        for (String liHtml : entries) {
            if (liHtml.contains("https://mixi.jp/view_item.pl")) {
                StringUtil stringUtil = StringUtil.INSTANCE;
                // The item div supplies the name from its anchor text, the description from the
                // text after the first <br /> and the link from its first href.
                String item = stringUtil.extractBetweenString(liHtml, "<div class=\"item\">", "</div");
                String name = StringUtil.extractMatchString("<a.*?>(.*?)</a", item);
                String desc = StringUtil.extractMatchString("<br />(.*?)</p", item);
                String url = stringUtil.extractBetweenStringNotNull(item, "href=\"", "\"");
                if (url == null) {
                    url = "";
                } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
                }
                // The image comes from the div with class image and is set even when showImages is
                // off.
                String thumbnail = StringUtil.extractMatchString("<div class=\"image\".*?src=\"(.*?)\"", liHtml);
                ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                listData.setTitle(stringUtil.unescapeHtmlSpecialChars(name));
                listData.setBody(stringUtil.unescapeHtmlSpecialChars(desc));
                listData.setUrl(url);
                listData.imageUrl = thumbnail;
                dataList.add(listData);
                count++;
            }
        }

        getLogger().dWithElapsedTime(HtmlBuilder.concat("注目のレビュー [{elapsed}ms], size[", count, ']'), now);
    }

    /**
     * 運営者からのお知らせ
     *
     * @param rootHtml パース対象になる HTML の文字列表現
     * @param dataList 一覧表示用のリスト
     */
    private final void parse運営者からのお知らせ(String rootHtml, ArrayList<ListItem> dataList) {
        long now = System.currentTimeMillis();

        // 運営者からのお知らせ
        String siteInfo = StringUtil.INSTANCE.extractBetweenString(rootHtml, "<!--[SiteInfo]-->", "<!--/[SiteInfo]-->");
        if (siteInfo == null) {
            getLogger().ii("no result");
            return;
        }

        // Every li becomes a row, and the logged size is the li count.
        String[] entries = StringUtil.INSTANCE.extractMatchStrings("<li.*?>(.*?)</li", siteInfo);
        for (String item : entries) {
            StringUtil stringUtil = StringUtil.INSTANCE;
            // The title is the text from the first '>' in the item to the first </a, which is then
            // unescaped; a null result becomes an empty title.
            String title = stringUtil.extractBetweenString(item, ">", "</a");
            String url = stringUtil.extractBetweenString(item, "href=\"", "\"");
            if (url == null) {
                url = "";
            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                url = (url.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + url;
            }
            ListItem listData = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            if (title == null) {
                title = "";
            }
            listData.setTitle(stringUtil.unescapeHtmlSpecialChars(title));
            // body is a single space and no date or image is set.
            listData.body = " ";
            listData.setUrl(url);
            dataList.add(listData);
        }

        getLogger().dWithElapsedTime("ReleaseInfo [{elapsed}ms], size[" + entries.length + "]", now);
    }

    /**
     * Adds one section: the header item from MenuRegistry first, then, only when the header was
     * added, isCurrentTarget is true and the needed HTML side is non-null, that section's rows.
     * target is the id removed from elapsedHomeMenu; targetId picks the section.
     */
    public final void parseMixiHomeForTarget(ArrayList<String> elapsedHomeMenu, ArrayList<ListItem> dataList, boolean isCurrentTarget, String target, ElementGroup targetId) {
        // The cases are matched against the enum's ordinal, so they depend on the declaration
        // order of ElementGroup; reordering or inserting constants there would route sections to
        // the wrong header and parser.
        switch (targetId.ordinal()) {
            case 1:
                // Each parsing case follows the same pattern, and a false return from
                // addDataListIfEnableAndRemove means a disabled section adds neither header nor
                // rows.
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.commentHistoryMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseあなたのコメント履歴(this.mCenterLeftSideAreaHtml, dataList);
                    }
                }
                break;
            case 55:
                // This and the community feed, news, news ranking, pickup community and pickup
                // review cases read the right column; the other parsing cases read the center-left
                // column.
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.operatorNoticeMenu, elapsedHomeMenu)) {
                    // ホーム部分から取得する(右側を使う)
                    if (isCurrentTarget && this.mRightSideAreaHtml != null) {
                        parse運営者からのお知らせ(this.mRightSideAreaHtml, dataList);
                    }
                }
                break;
            case 40:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.friendActivityMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        // The JSON map is passed here and to the diary, voice, check and calendar
                        // cases, so a non-null map switches those sections to the JSON parsers.
                        parse友人のアクティビティ(this.mCenterLeftSideAreaHtml, dataList, mJsonArrayByObjectType);
                    }
                }
                break;
            case 2:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.friendDiaryMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseマイミク最新日記(this.mCenterLeftSideAreaHtml, dataList, mJsonArrayByObjectType);
                    }
                }
                break;
            case 13:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.communityFeedMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mRightSideAreaHtml != null) {
                        parseコミュニティ最新書き込み(this.mRightSideAreaHtml, dataList);
                    }
                }
                break;
            case 20:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.newsMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mRightSideAreaHtml != null) {
                        parseニュース(this.mRightSideAreaHtml, dataList);
                    }
                }
                break;
            case 21:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.newsRankingMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mRightSideAreaHtml != null) {
                        parseニュースランキング(this.mRightSideAreaHtml, dataList);
                    }
                }
                break;
            case 22:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.voiceMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseつぶやき(this.mCenterLeftSideAreaHtml, dataList, mJsonArrayByObjectType);
                    }
                }
                break;
            case 41:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.checkFeedMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseCheckFeed(this.mCenterLeftSideAreaHtml, dataList, mJsonArrayByObjectType);
                    }
                }
                break;
            case 10:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.photoMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parsePhoto(this.mCenterLeftSideAreaHtml, dataList);
                    }
                }
                break;
            case 33:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.calendarMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseカレンダー(this.mCenterLeftSideAreaHtml, dataList, mJsonArrayByObjectType);
                    }
                }
                break;
            case 15:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.communityListMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseコミュニティ一覧(this.mCenterLeftSideAreaHtml, dataList);
                    }
                }
                break;
            case 29:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.friendListMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseマイミク一覧(this.mCenterLeftSideAreaHtml, dataList);
                    }
                }
                break;
            case 32:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.recommendFriendMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseあなたの友人かも(this.mCenterLeftSideAreaHtml, dataList);
                    }
                }
                break;
            case 17:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.pickupCommunityMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mRightSideAreaHtml != null) {
                        parse注目のコミュニティ(this.mRightSideAreaHtml, dataList);
                    }
                }
                break;
            case 19:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.pickupReviewMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mRightSideAreaHtml != null) {
                        parse注目のレビュー(this.mRightSideAreaHtml, dataList);
                    }
                }
                break;
            case 24:
                if (addDataListIfEnableAndRemove(dataList, target, MenuRegistry.voiceTopicMenu, elapsedHomeMenu)) {
                    if (isCurrentTarget && this.mCenterLeftSideAreaHtml != null) {
                        parseつぶやきのネタ一覧(this.mCenterLeftSideAreaHtml, dataList);
                    }
                }
                break;
            case 25:
                // From here on the cases only add a header item, without parsing any rows, and
                // still remove target from elapsedHomeMenu.
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup25, elapsedHomeMenu);
                break;
            case 3:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup3, elapsedHomeMenu);
                break;
            case 18:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup18, elapsedHomeMenu);
                break;
            case 14:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup14, elapsedHomeMenu);
                break;
            case 16:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup16, elapsedHomeMenu);
                break;
            case 23:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup23, elapsedHomeMenu);
                break;
            case 52:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup52, elapsedHomeMenu);
                break;
            case 51:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup51, elapsedHomeMenu);
                break;
            case 26:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup26, elapsedHomeMenu);
                break;
            case 31:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup31, elapsedHomeMenu);
                break;
            case 30:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup30, elapsedHomeMenu);
                break;
            case 34:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup34, elapsedHomeMenu);
                break;
            case 35:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup35, elapsedHomeMenu);
                break;
            case 45:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup45, elapsedHomeMenu);
                break;
            case 53:
                addDataListIfEnableAndRemove(dataList, target, MenuRegistry.menuOfGroup53, elapsedHomeMenu);
                break;
            // Any other ordinal adds nothing and leaves elapsedHomeMenu untouched, because the
            // removal only happens inside addDataListIfEnableAndRemove.
            default:
                break;
        }
    }

}
