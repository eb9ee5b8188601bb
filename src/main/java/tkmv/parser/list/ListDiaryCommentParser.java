/*
 * Builds list rows from a page of diaries that have comments. After clearing the items and adding
 * the fixed menu header, it takes the text between the comment-area div and its closing marker.
 * Every li element in it becomes one row: the link text is the body, the parenthesised text after
 * the link is the title, the dt text is the date, and the URL is made absolute. No entry is
 * filtered out and there is no next-page step; the count is logged at the end.
 */
package tkmv.parser.list;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import util.HtmlBuilder;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import app.viewer.MenuRegistry;


public final class ListDiaryCommentParser {
    public final void parse(String responseText, ListItem data) {
        ArrayList<ListItem> items = data.items;
        items.clear();
        items.add(MenuRegistry.diaryWithComments);

        final StringUtil util = StringUtil.INSTANCE;
        String result = util.extractBetweenString(responseText, "<div class=\"listCommentArea\">", "<!--/[ListCommentArea]-->");
        if (result != null) {
            MyLog.d("result string len: " + result.length());
            // The capture group drops the li tags themselves and keeps only the inner markup.
            String[] entries = util.extractMatchStrings("<li.*?>(.*?)</li>", result);
            for (String s : entries) {
                // MY-MEMO: コメント、タイトル、日付を取得、urlを取得してリストに追加する。
                String comment = StringUtil.extractMatchString("<a.*?>(.*?)<", s);
                // The title is the text inside the first parentheses after the closing a tag, e.g.
                // "x</a> (My trip)" gives "My trip".
                String title = StringUtil.extractMatchString("</a>.*?[(](.*?)[)]", s);
                String date = StringUtil.extractMatchString("<dt>(.*?)</dt>", s);
                String url = util.extractBetweenString(s, "href=\"", "\"");
                if (url != null) {
                    if (!url.startsWith("http:")) {
                        if (!url.startsWith("https:")) {
                            if (url.startsWith("/")) {
                                url = "https://mixi.jp".concat(url);
                            } else {
                                url = "https://mixi.jp/".concat(url);
                            }
                        }
                    }
                } else {
                    url = "";
                }
                StringUtil util2 = StringUtil.INSTANCE;
                // The URL argument is empty here; the real link is set through setUrl right after.
                ListItem vi = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, util2.unescapeHtmlSpecialChars(title), "", util2.unescapeHtmlSpecialChars(date), util2.unescapeHtmlSpecialChars(comment));
                vi.setUrl(url);
                items.add(vi);
            }
            // A missing comment area skips this block, leaving only the header row.
            MyLog.d("size: " + entries.length);
        }
        HtmlBuilder.logCount(items, new StringBuilder("count: "));
    }
}
