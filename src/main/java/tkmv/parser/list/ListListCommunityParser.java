/*
 * Builds the community list screen from an HTML page into data.items. Order is fixed: a menu
 * entry, a selector whose title and links come from the registered-communities block, one item per
 * community with name, link, icon image and left icon, then the "next" link, a page selector and
 * three fixed entries. Jsoup selectors read the main blocks, while the page selector uses string
 * extraction on the raw HTML. Each relative href is made absolute on the site's host.
 */
package tkmv.parser.list;

import app.viewer.MenuRegistry;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.UrlText;
import tkmv.model.ViewMode;


import util.HtmlBuilder;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tkmv.parser.MZ3ListParser;
import tkmv.R;

public final class ListListCommunityParser {

    /**
     * Takes the text from the pageList01 div to the first "</ul>", keeps only list entries that
     * link to list_community.pl, and adds a page selector holding their links and labels. Nothing
     * is added when the block is missing or no entry matches.
     */
    private final void parseページ一覧(String str, ArrayList items) {
        StringUtil stringUtil = StringUtil.INSTANCE;
        String strExtractBetweenString = stringUtil.extractBetweenString(str, "<div class=\"pageList01\">", "</ul>");
        if (strExtractBetweenString == null) {
            MyLog.ww("no result of pageList01");
            return;
        }
        ListItem listItem = new ListItem(ElementKind.URL_SELECTION, null, 62);
        listItem.title = "【ページ】";
        listItem.children = new ArrayList<>();
        for (String str2 : stringUtil.extractMatchStrings("(<li.*?>.*?</li>)", strExtractBetweenString)) {
            if (str2.contains("list_community.pl")) {
                String strExtractMatchString = StringUtil.extractMatchString("href=\"(.*?)\"", str2);
                // The label is the first text run between ">" and "</" in the entry.
                String strExtractMatchString2 = StringUtil.extractMatchString(">([^>]*?)</", str2);
                ArrayList arrayListChildren = listItem.children;
                if (arrayListChildren != null) {
                    if (strExtractMatchString == null) {
                        strExtractMatchString = "";
                    } else if (!strExtractMatchString.startsWith("http:") && !strExtractMatchString.startsWith("https:")) {
                        strExtractMatchString = (strExtractMatchString.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + strExtractMatchString;
                    }
                    arrayListChildren.add(new UrlText(strExtractMatchString, strExtractMatchString2));
                }
            }
        }
        ArrayList arrayListChildren2 = listItem.children;
        if (arrayListChildren2.size() > 0) {
            items.add(listItem);
        }
    }

    /**
     * Clears and refills data.items; the response must be the community list page's HTML.
     */
    public final void parse(String responseText, ListItem data) {
        String url;
        ArrayList items = data.items;
        items.clear();
        items.add(MenuRegistry.communityList);
        Document documentParse = Jsoup.parse(responseText);
        ListItem listItem = new ListItem(ElementKind.URL_SELECTION, null, 62);
        // Text of all matching spans is joined, so with no match the title is just "▼".
        listItem.setTitle("▼" + documentParse.select("#bodyMainArea a.JS_popupLink span").text());
        listItem.children = new ArrayList<>();
        Iterator<Element> it = documentParse.select("#bodyMainArea div.groupList02 ul.fromRegistered li").iterator();
        while (it.hasNext()) {
            Element next = it.next();
            String attr = next.select("a").attr("href");
            // Jsoup returns an empty string for a missing href, which falls to the last branch and
            // becomes the host root link.
            if (attr == null) {
                url = "";
            } else if (attr.startsWith("http:") || attr.startsWith("https:")) {
                url = attr;
            } else {
                url = (attr.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + attr;
            }
            String strText = next.select("a span").text();
            ArrayList arrayListChildren = listItem.children;
            if (arrayListChildren != null) {
                arrayListChildren.add(new UrlText(url, strText));
            }
        }
        // Added even when no registered communities were found, leaving its children empty.
        items.add(listItem);

        Elements elementsSelect = documentParse.select("div.messageArea div.listCommunity01 li");
        Iterator<Element> it2 = elementsSelect.iterator();
        while (it2.hasNext()) {
            Element next2 = it2.next();
            String strText2 = next2.select("div > span").text();
            String attr2 = next2.select("a.iconTitle").attr("href");
            if (attr2 == null) {
                attr2 = "";
            } else if (!attr2.startsWith("http:") && !attr2.startsWith("https:")) {
                attr2 = (attr2.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + attr2;
            }
            StringUtil stringUtil = StringUtil.INSTANCE;
            // The icon URL is the text between "url(" and ")" in the link's style attribute.
            String imageUrl = stringUtil.extractBetweenString(next2.select("a.iconTitle").attr("style"), "url(", ")");
            ListItem listItem2 = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            listItem2.setTitle(stringUtil.unescapeHtmlSpecialChars(strText2));
            listItem2.date = "";
            listItem2.body = "";
            listItem2.setUrl(attr2);
            listItem2.imageUrl = imageUrl;
            // The left icon number is derived from the community link.
            listItem2.number = MZ3ListParser.Companion.getLeftIconByUrl(attr2);
            items.add(listItem2);
        }
        MyLog.d("size: " + elementsSelect.size());
        // These calls append after the community items, which fixes the on-screen order of paging
        // links and fixed entries.
        ListParserUtil.INSTANCE.parse次を表示(responseText, items);
        parseページ一覧(responseText, items);
        items.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "コミュニティ管理", "https://mixi.jp/manage_community.pl", R.drawable.cihc_community, ViewMode.ViewWithDetailViewRaw));
        items.add(MenuRegistry.bookmarkCommunities);
        items.add(MenuRegistry.searchCommunity);
        HtmlBuilder.logCount(items, new StringBuilder("count: "));
    }
}
