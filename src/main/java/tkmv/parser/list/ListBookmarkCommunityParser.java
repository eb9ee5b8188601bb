/*
 * Turns the HTML of a bookmarked-communities page into list rows. It clears the target's items and
 * puts the fixed menu header first. It then cuts out the main body area between its markers and
 * turns each list element that links to a community into one row with title, date, description,
 * absolute link and image address. After that, ListParserUtil.parse次を表示 is given the whole
 * response and the same list, and the final count is logged.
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


public final class ListBookmarkCommunityParser {
    public final void parse(String responseText, ListItem data) {
        ArrayList<ListItem> items = data.items;
        // Clearing first makes each parse replace the earlier rows rather than add to them.
        items.clear();
        // MY-MEMO: add parent element.
        items.add(MenuRegistry.bookmarkCommunities);

        final StringUtil util = StringUtil.INSTANCE;
        String result = util.extractBetweenString(responseText, "<!--[BodyMainArea]-->", "<!--/[BodyMainArea]-->");
        // When the body markers are not found, no community rows are added, but the header and the
        // parse次を表示 step still run.
        if (result != null) {
            MyLog.d("result string len: " + result.length());
            // The lazy pattern takes each li from its opening tag up to the first closing li that
            // follows.
            String[] entries = util.extractMatchStrings("(<li.*?>.*?</li>)", result);
            for (String s : entries) {
                // コミュニティへのリンクを含む項目だけを対象にする
                if (s.contains("view_community.pl")) {
                    String title = StringUtil.extractMatchString("<a [^>]+ class=\"name\">(.*?)<", s);
                    // The date is the text of a span inside the name link, so the title pattern
                    // above stops at that span's opening tag.
                    String date = StringUtil.extractMatchString("<a [^>]+ class=\"name\">.*?<span>(.*?)<", s);
                    String body = StringUtil.extractMatchString("<p class=\"description\">(.*?)</p", s);
                    // Whitespace runs, including line breaks and tabs, are replaced with nothing
                    // before tags are stripped.
                    body = util.stripTags(util.replaceAllIncludeLn(body, "[\r\n\t ]+", ""));
                    String url = util.extractBetweenString(s, "href=\"", "\"");
                    // Relative links are made absolute. A path starting with / gets the site root
                    // prefixed, and any other relative text gets the root plus a slash. A missing
                    // href becomes an empty string.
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
                    // Only the first https address ending in .jpg or .gif is taken as the image.
                    String imageUrl = StringUtil.extractMatchString("(https://[^>]*?\\.(jpg|gif))", s);
                    MyLog.dd("imageUrl[" + imageUrl + "]");
                    StringUtil util2 = StringUtil.INSTANCE;
                    ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, util2.unescapeHtmlSpecialChars(title), url, util2.unescapeHtmlSpecialChars(date), util2.unescapeHtmlSpecialChars(body));
                    item.imageUrl = imageUrl;
                    items.add(item);
                }
            }
            // This counts every li found, including those skipped for lacking a community link.
            MyLog.d("size: " + entries.length);
        }
        ListParserUtil.INSTANCE.parse次を表示(responseText, items);
        HtmlBuilder.logCount(items, new StringBuilder("count: "));
    }
}
