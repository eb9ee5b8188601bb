/*
 * Parses a friends' latest-diary page into rows under top, starting with the latest-diary menu
 * entry. Each <li> of the entryList01 list becomes one row. The body is the link text, the title
 * is the parenthesised text after the link, the date is the <dt> text and the URL is the first
 * href made absolute. The icon is chosen from that URL, and index holds the comment count read
 * from the end of the body. The next-page row from ListParserUtil is appended last.
 */
package tkmv.parser.list;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import app.viewer.MenuRegistry;

import tkmv.parser.MZ3ListParser;


public final class ListNewFriendDiaryParser {
    public final void parse(String responseText, ListItem top) {
        String url;
        ArrayList items = top.items;
        items.clear();
        items.add(MenuRegistry.friendDiaryLatest);
        StringUtil stringUtil = StringUtil.INSTANCE;
        String entryList = stringUtil.extractBetweenString(responseText, "<ul class=\"entryList01\">", "</ul>");
        if (entryList != null) {
            MyLog.d("result string len: " + entryList.length());
            String[] entries = stringUtil.extractMatchStrings("<li.*?>(.*?)</li", entryList);
            for (String entry : entries) {
                String body = StringUtil.extractMatchString("<a.*?>(.*?)<", entry);
                // The trailing .*?< requires a tag somewhere after the closing parenthesis, so
                // parenthesised text at the very end of the entry is not taken as the title.
                String title = StringUtil.extractMatchString("</a>.*?[(](.*?)[)].*?<", entry);
                String date = StringUtil.extractMatchString("<dt>(.*?)</dt>", entry);
                StringUtil entryUtil = StringUtil.INSTANCE;
                String href = entryUtil.extractBetweenString(entry, "href=\"", "\"");
                if (href == null) {
                    url = "";
                } else if (href.startsWith("http:") || href.startsWith("https:")) {
                    url = href;
                } else {
                    // relative link: make it absolute
                    url = (href.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + href;
                }
                ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                item.setTitle(entryUtil.unescapeHtmlSpecialChars(title));
                item.setDate(entryUtil.unescapeHtmlSpecialChars(date));
                item.setBody(entryUtil.unescapeHtmlSpecialChars(body));
                item.setUrl(url);
                item.number = MZ3ListParser.Companion.getLeftIconByUrl(url);
                // trailing "(n)" of the body is the comment count
                item.index = Integer.parseInt(entryUtil.extractMatchStringNN(".*[(]([0-9]+)[)]$", body, "0"));
                // The index set above uses "0" as its fallback, unlike the "-1" used for voice and
                // diary rows in the all-comment parser; a body such as "Trip(3)" gives index 3.
                items.add(item);
            }
            MyLog.d("size: " + entries.length);
        }
        // Added after all diary rows, so the next-page row is the final item.
        ListParserUtil.INSTANCE.parse次を表示(responseText, items);
        MyLog.d("count: " + items.size());
    }
}
