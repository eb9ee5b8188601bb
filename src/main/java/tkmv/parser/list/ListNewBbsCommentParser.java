/*
 * Parses a comment-history page's entryList01 list into rows under top and chooses the header from
 * the request URL. new_bbs_comment.pl gets community comment history, new_comment.pl gets recently
 * commented diaries, and any other URL gets no header. Each <li> yields a row with the link text
 * as body, the parenthesised text after the link as title, the <dt> text as date, an absolute URL
 * and a URL-based icon. Rows whose topic has a read-history count of -2 are held back. The rest go
 * in page order, then the next-page row from ListParserUtil, then the held-back rows.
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

public final class ListNewBbsCommentParser {
    public final void parse(MixiUrl requestUrl, String responseText, ListItem top) {
        String url;
        ArrayList items = top.items;
        items.clear();
        String requestUrlString = requestUrl.url;
        // A prefix match on the full request URL, so query strings do not affect which header is
        // chosen.
        if (requestUrlString.startsWith("https://mixi.jp/new_bbs_comment.pl")) {
            items.add(MenuRegistry.communityCommentHistory);
        } else if (requestUrlString.startsWith("https://mixi.jp/new_comment.pl")) {
            items.add(MenuRegistry.recentCommentedDiary);
        }
        // entries whose topic count is -2 are appended after the rest
        ArrayList deferredItems = new ArrayList();
        MyLog.d("BBSパーサ");
        StringUtil stringUtil = StringUtil.INSTANCE;
        String entryList = stringUtil.extractBetweenString(responseText, "<ul class=\"entryList01\">", "</ul>");
        if (entryList != null) {
            MyLog.d("result string len: " + entryList.length());
            String[] entries = stringUtil.extractMatchStrings("<li.*?>(.*?)</li", entryList);
            for (String entry : entries) {
                String body = StringUtil.extractMatchString("<a.*?>(.*?)<", entry);
                String title = StringUtil.extractMatchString("</a>.*?[(](.*?)[)]", entry);
                // When the entry contains 年, an optional leading run of digits followed by 年 is
                // skipped, so the date keeps only the text after it. Otherwise the whole <dt> text
                // is used.
                String date = entry.contains("年") ? StringUtil.extractMatchString("<dt.*?>(?:[0-9]+年)?(.*?)</dt>", entry) : StringUtil.extractMatchString("<dt.*?>(.*?)</dt>", entry);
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
                // The topic id is taken from the absolute URL, so this lookup has to run after the
                // relative-link step.
                if (ReadHistory.getTopicCount(MZ3ParserUtil.INSTANCE.extractTopicIdFromBbsUrl(url)) == -2) {
                    deferredItems.add(item);
                } else {
                    items.add(item);
                }
            }
            MyLog.d("size: " + entries.length);
        }
        // Runs before the deferred rows are added, so the next-page row sits between the normal
        // rows and the deferred ones.
        ListParserUtil.INSTANCE.parse次を表示(responseText, items);
        Iterator it = deferredItems.iterator();
        while (it.hasNext()) {
            items.add((ListItem) it.next());
        }
        MyLog.d("count: " + items.size());
    }


}
