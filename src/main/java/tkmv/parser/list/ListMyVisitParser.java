/*
 * Fills data.items from an HTML page: a menu entry, then one item per entry in the entryList01
 * list, then a category entry titled for deleting footprints. Each entry's link text, href and
 * <dt> text are unescaped and passed to the ListItem constructor, with relative hrefs made
 * absolute on the site's host. The deletion entry reuses the url and number of the myVisitors menu
 * entry.
 */
package tkmv.parser.list;

import app.viewer.MenuRegistry;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.ViewMode;

import app.activity.MixiUrl;


import util.HtmlBuilder;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

public final class ListMyVisitParser {

    /**
     * requestUrl is not read; only responseText drives the result.
     */
    public final void parse(MixiUrl requestUrl, String responseText, ListItem data) {
        ArrayList items  = data.items;
        items.clear();
        items.add(MenuRegistry.myVisitors);
        StringUtil stringUtil = StringUtil.INSTANCE;
        String strExtractBetweenString = stringUtil.extractBetweenString(responseText, "<ul class=\"entryList01\">", "</ul>");
        // When the entryList01 block is absent only the two menu entries are added.
        if (strExtractBetweenString != null) {
            MyLog.d("result string len: " + strExtractBetweenString.length());
            // Non-greedy patterns stop at the first "</li" and first "</", so each match covers
            // one entry.
            String[] strArrExtractMatchStrings = stringUtil.extractMatchStrings("<li.*?>(.*?)</li", strExtractBetweenString);
            for (String str : strArrExtractMatchStrings) {
                String strExtractMatchString = StringUtil.extractMatchString("<a.*?>(.*?)</", str);
                String strExtractMatchString2 = StringUtil.extractMatchString("<dt>(.*?)</dt>", str);
                StringUtil stringUtil2 = StringUtil.INSTANCE;
                // Uses the first href in the entry; missing gives an empty link, relative ones are
                // prefixed as in the other list parsers.
                String strExtractBetweenString2 = stringUtil2.extractBetweenString(str, "href=\"", "\"");
                if (strExtractBetweenString2 == null) {
                    strExtractBetweenString2 = "";
                } else if (!strExtractBetweenString2.startsWith("http:") && !strExtractBetweenString2.startsWith("https:")) {
                    strExtractBetweenString2 = (strExtractBetweenString2.startsWith("/") ? "https://mixi.jp" : "https://mixi.jp/") + strExtractBetweenString2;
                }
                String strUnescapeHtmlSpecialChars = stringUtil2.unescapeHtmlSpecialChars(strExtractMatchString);
                String strUnescapeHtmlSpecialChars2 = stringUtil2.unescapeHtmlSpecialChars(strExtractMatchString2);
                items.add(new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, strUnescapeHtmlSpecialChars, strExtractBetweenString2, strUnescapeHtmlSpecialChars2, ""));
            }
            MyLog.d("size: " + strArrExtractMatchStrings.length);
        }
        ElementGroup elementGroup = ElementGroup.ListMyVisit;
        ListItem myVisitors = MenuRegistry.myVisitors;
        String url = myVisitors.url;
        int i = myVisitors.number;
        ViewMode viewMode = ViewMode.ViewWithMainView;
        ListItem listItem = new ListItem(ElementKind.CATEGORY, elementGroup, "あしあとの削除", url, i, viewMode);
        // The constructor receives ViewWithMainView, but viewType is then set to
        // ViewWithDetailViewRaw.
        listItem.viewType = ViewMode.ViewWithDetailViewRaw;
        items.add(listItem);
        HtmlBuilder.logCount(items, new StringBuilder("count: "));
    }
}
