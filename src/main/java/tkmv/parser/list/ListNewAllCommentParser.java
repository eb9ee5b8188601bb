/*
 * Builds one combined recent-comments list from a page holding up to five sections: voice, diary,
 * photo, schedule and community. For each section div found, it appends that section's menu header
 * and then one row per <dt>…</dd> pair parsed by extractMixiDtDdList, so rows follow their header
 * in this fixed order. Sections absent from the page add neither header nor rows. Each row gets an
 * absolute URL and a left icon chosen from that URL. Voice and diary links also get a comment
 * count in index.
 */
package tkmv.parser.list;

import java.util.regex.Pattern;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import app.viewer.MenuRegistry;

import tkmv.parser.MZ3ListParser;
import tkmv.parser.MZ3ParserUtil;


public final class ListNewAllCommentParser {

    /**
     * Each section is cut from its opening div up to the first </dl> after it, so a section's
     * entries are only seen if a </dl> follows.
     */
    public final void parse(String responseText, ListItem top) {
        ArrayList items = top.items;
        items.clear();
        StringUtil stringUtil = StringUtil.INSTANCE;
        String voiceSection = stringUtil.extractBetweenString(responseText, "<div class=\"newCommentVoice\">", "</dl>");
        if (voiceSection != null) {
            items.add(MenuRegistry.newVoiceComment);
            extractMixiDtDdList(items, voiceSection);
        }
        String diarySection = stringUtil.extractBetweenString(responseText, "<div class=\"newCommentDiary\">", "</dl>");
        if (diarySection != null) {
            items.add(MenuRegistry.recentCommentedDiary);
            extractMixiDtDdList(items, diarySection);
        }
        String photoSection = stringUtil.extractBetweenString(responseText, "<div class=\"newCommentPhoto\">", "</dl>");
        if (photoSection != null) {
            items.add(MenuRegistry.newPhotoComment);
            extractMixiDtDdList(items, photoSection);
        }
        String scheduleSection = stringUtil.extractBetweenString(responseText, "<div class=\"newCommentSchedule\">", "</dl>");
        if (scheduleSection != null) {
            items.add(MenuRegistry.newScheduleComment);
            extractMixiDtDdList(items, scheduleSection);
        }
        String communitySection = stringUtil.extractBetweenString(responseText, "<div class=\"newCommentCommunity\">", "</dl>");
        if (communitySection != null) {
            items.add(MenuRegistry.communityCommentHistory);
            extractMixiDtDdList(items, communitySection);
        }
        MyLog.d("count: " + items.size());
    }


    /**
     * Appends to result rather than clearing it, which lets parse stack several sections into one
     * list. The link text becomes the body after emoji img tags are converted to internal codes.
     * The first parenthesised text after </a> becomes the title, and the text before </dt> becomes
     * the date.
     */
    private final void extractMixiDtDdList(ArrayList<ListItem> result, String newCommentString) {
        String url;
        String[] entries = StringUtil.INSTANCE.extractMatchStrings("<dt.*?>(.*?)</dd", newCommentString);
        for (String entry : entries) {
            String linkText = StringUtil.extractMatchString("<a.*?>(.*?)</a", entry);
            String body = MZ3ParserUtil.INSTANCE.replaceEmojiImgTagToMixiInternalCode(linkText);
            String title = StringUtil.extractMatchString("</a>.*?[(](.*?)[)]", entry);
            String date = StringUtil.extractMatchString("(.*?)</dt>", entry);
            StringUtil stringUtil = StringUtil.INSTANCE;
            String href = stringUtil.extractBetweenString(entry, "href=\"", "\"");
            if (href == null) {
                url = "";
            } else if (href.startsWith("http:") || href.startsWith("https:")) {
                url = href;
            } else {
                // relative link: make it absolute
                url = (href.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + href;
            }
            ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            item.setTitle(stringUtil.unescapeHtmlSpecialChars(title));
            item.setDate(stringUtil.unescapeHtmlSpecialChars(date));
            item.setBody(stringUtil.unescapeHtmlSpecialChars(body));
            item.setUrl(url);
            // The icon is picked from the final absolute URL, so this must stay after the
            // relative-link handling above.
            item.number = MZ3ListParser.Companion.getLeftIconByUrl(url);
            // Only voice and diary view URLs get a count; other rows keep whatever index the
            // ListItem constructor gives them. Example: a body ending in "(12)" gives index 12,
            // with "-1" passed as the fallback value when no trailing count is found.
            if (Pattern.compile("https?://mixi\\.jp/view_voice\\.pl.*").matcher(url).matches() || Pattern.compile("https?://mixi\\.jp/view_diary\\.pl.*").matcher(url).matches()) {
                // trailing "(n)" of the body is the comment count
                item.index = Integer.parseInt(stringUtil.extractMatchStringNN(".*[(]([0-9]+)[)]$", body, "-1"));
            }
            result.add(item);
        }
        MyLog.d("size: " + entries.length);
    }
}
