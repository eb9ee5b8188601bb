/*
 * Turns a feed page's HTML into list rows under the top item. It clears top.items, puts the
 * friend-activity menu entry first, then cuts out the newFeedList <ul> and builds one basic item
 * per <li> that has a non-empty feedContentsBody div. Each row takes its title from the name
 * paragraph and its body from the first paragraph of the contents with tags stripped. It also
 * takes its date from the date span, its image from the first img src and its URL from the first
 * href, made absolute.
 */
package tkmv.parser.list;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import app.viewer.MenuRegistry;


public final class ListNewActivityFeedParser {
    /**
     * Rebuilds top.items in place, so earlier contents are dropped; if the newFeedList marker is
     * missing, only the menu entry remains.
     */
    public final void parse(String responseText, ListItem top) {
        String url;
        ArrayList items = top.items;
        items.clear();
        items.add(MenuRegistry.friendActivity);
        StringUtil stringUtil = StringUtil.INSTANCE;
        String feedList = stringUtil.extractBetweenString(responseText, "<ul class=\"newFeedList", "</ul>");
        if (feedList != null) {
            MyLog.d("result string len: " + feedList.length());
            String[] entries = stringUtil.extractMatchStrings("<li.*?>(.*?)</li", feedList);
            for (String entry : entries) {
                String contentsBody = StringUtil.extractMatchString("<div class=\"feedContentsBody\">(.*?)</div>", entry);
                // Entries without a contents body are skipped entirely and add no row.
                if (contentsBody.length() > 0) {
                    String name = StringUtil.extractMatchString("<p class=\"name\">(.*?)</p>", entry);
                    String paragraph = StringUtil.extractMatchString("<p.*?>(.*?)</p", contentsBody);
                    StringUtil entryUtil = StringUtil.INSTANCE;
                    String body = entryUtil.stripTags(paragraph);
                    String date = entryUtil.extractBetweenStringNotNull(contentsBody, "<span class=\"date\">", "</span>");
                    String href = entryUtil.extractBetweenString(contentsBody, "href=\"", "\"");
                    if (href == null) {
                        url = "";
                    } else if (href.startsWith("http:") || href.startsWith("https:")) {
                        url = href;
                    } else {
                        // relative link: make it absolute
                        url = (href.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + href;
                    }
                    ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                    item.setTitle(entryUtil.unescapeHtmlSpecialChars(name));
                    item.setDate(entryUtil.unescapeHtmlSpecialChars(date));
                    item.setBody(entryUtil.unescapeHtmlSpecialChars(body));
                    // Searched in the whole entry rather than the contents body, so the first
                    // image anywhere in the <li> is used.
                    item.imageUrl = StringUtil.extractMatchString("<img[^>]+src=\"(.*?)\"", entry);
                    item.setUrl(url);
                    items.add(item);
                }
            }
            // Logs how many <li> entries were found, which can exceed the rows added because
            // empty-body entries are skipped.
            MyLog.d("size: " + entries.length);
        }
        MyLog.d("count: " + items.size());
    }
}
