/*
 * Parses a community new-posts feed into rows under top. A header row is added only when the
 * request URL starts with new_bbs.pl. The feed is cut from the entryList01 marker up to the
 * communityFeed end comment and split into feedUnit <li> blocks. Each block yields a row with the
 * poster name as title, the title link text as body, the date with &nbsp; turned into spaces, an
 * absolute URL, a URL-based icon and the first image. The final order is normal rows, the
 * next-page row, three community menu entries, then rows whose topic count is -2.
 */
package tkmv.parser.list;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import app.viewer.MenuRegistry;

import tkmv.parser.MZ3ListParser;
import tkmv.parser.MZ3ParserUtil;


import app.activity.MixiUrl;
import app.activity.ReadHistory;

public final class ListNewBbsParser {
    public final void parse(MixiUrl requestUrl, String responseText, ListItem top) {
        String url;
        ArrayList items = top.items;
        items.clear();
        if (requestUrl.url.startsWith("https://mixi.jp/new_bbs.pl")) {
            items.add(MenuRegistry.communityNewPosts);
        }
        // entries whose topic count is -2 are appended after the rest
        ArrayList deferredItems = new ArrayList();
        MyLog.d("BBSパーサ");
        StringUtil stringUtil = StringUtil.INSTANCE;
        String entryList = stringUtil.extractBetweenString(responseText, "<ul class=\"entryList01", "<!--/communityFeed-->");
        if (entryList != null) {
            MyLog.d("result string len: " + entryList.length());
            // Each block ends at the next </ul rather than </li, so nested <li> items such as the
            // date one stay inside the block.
            String[] entries = stringUtil.extractMatchStrings("<li class=\"[^\"]*feedUnit\">(.*?)</ul", entryList);
            for (String entry : entries) {
                String name = StringUtil.extractMatchString("<p class=\"name\">(.*?)<", entry);
                String body = StringUtil.extractMatchString("<p class=\"title.*?\"><a [^>]+>(.*?)</", entry);
                String date = StringUtil.extractMatchString("<li class=\"date\">(.*?)</li", entry);
                // &nbsp; is swapped for a plain space before unescaping, so "12:30&nbsp;(3)"
                // becomes "12:30 (3)".
                date = date.replace("&nbsp;", " ");
                // The href is read only from the link inside the title paragraph, so other links
                // earlier in the block are not used.
                String href = StringUtil.extractMatchString("<p class=\"title.*?\"><a.*?href=\"(.*?)\"", entry);
                if (href == null) {
                    url = "";
                } else if (href.startsWith("http:") || href.startsWith("https:")) {
                    url = href;
                } else {
                    // relative link: make it absolute
                    url = (href.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + href;
                }
                String imageUrl = StringUtil.extractMatchString("<img .*?src=\"(.*?)\"", entry);
                ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                StringUtil entryUtil = StringUtil.INSTANCE;
                item.setTitle(entryUtil.unescapeHtmlSpecialChars(name));
                item.setDate(entryUtil.unescapeHtmlSpecialChars(date));
                item.setBody(entryUtil.unescapeHtmlSpecialChars(body));
                item.setUrl(url);
                item.number = MZ3ListParser.Companion.getLeftIconByUrl(url);
                item.imageUrl = imageUrl;
                if (ReadHistory.getTopicCount(MZ3ParserUtil.INSTANCE.extractTopicIdFromBbsUrl(url)) == -2) {
                    deferredItems.add(item);
                } else {
                    items.add(item);
                }
            }
            MyLog.d("size: " + entries.length);
        }
        ListParserUtil.INSTANCE.parse次を表示(responseText, items);
        // These three menu entries follow the next-page row and come before the deferred rows, so
        // held-back topics always end up last.
        items.add(MenuRegistry.communityList);
        items.add(MenuRegistry.bookmarkCommunities);
        items.add(MenuRegistry.searchCommunity);
        Iterator it = deferredItems.iterator();
        while (it.hasNext()) {
            items.add((ListItem) it.next());
        }
        MyLog.d("count: " + items.size());
    }
}
