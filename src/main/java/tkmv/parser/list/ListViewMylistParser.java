/*
 * Rebuilds a ListItem's children from a friend-list HTML page. After clearing, the list gets the
 * bookmarked-friends menu entry first. Next comes a selector item offering the "友人以外" and "全て"
 * views, titled after the option selected in the page's changeMyListViewForm. Then one basic item
 * is added per table row linking to show_friend.pl, and finally any pager link from
 * ListParserUtil. Because the menu entry is always first, the pager item copies its number.
 */
package tkmv.parser.list;

import util.HtmlBuilder;
import java.util.ArrayList;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.UrlText;
import app.viewer.MenuRegistry;

public final class ListViewMylistParser {

    public final void parse(final String responseText, final ListItem data) {

        // 初期化
        final ArrayList<ListItem> items = data.items;
        items.clear();

        // [ブックマークした友人]
        items.add(MenuRegistry.bookmarkFriends);

        // 表示対象選択の [▼全て] 対応
        final var changeMyListViewForm = StringUtil.extractMatchString("<form[^>]*?id=\"changeMyListViewForm\">(.*?)</form>", responseText);
        // Selector item whose children are the two view URLs; its title starts with "▼" and names
        // the current view.
        final var listVisitor = new ListItem(ElementKind.URL_SELECTION, null, 62);
        listVisitor.children = new ArrayList<>();
        listVisitor.children.add(new UrlText("https://mixi.jp/view_mylist.pl?mode=except_mymixi", "友人以外"));
        final var children = listVisitor.children;
        if (children != null) {
            children.add(new UrlText("https://mixi.jp/view_mylist.pl?mode=all", "全て"));
        }
        // The first option tag carrying "selected" decides the title: if it mentions except_mymixi
        // the view is "友人以外", and any other selection shows "全て".
        final var selected = StringUtil.extractMatchString("(<option[^>]*selected[^>]*>)", changeMyListViewForm);
        if (selected.contains("except_mymixi")) {
            listVisitor.title = "▼友人以外";
        } else {
            listVisitor.title = "▼全て";
        }
        items.add(listVisitor);

        if (true) {
            // 友人
            final String result = StringUtil.INSTANCE.extractBetweenString(responseText, "<div class=\"showMyList\">", "<!--/bodyMainArea-->");
            if (result != null) {
                MyLog.d("result string len: " + result.length());

                // 友人毎に行分割
                final String[] dl = StringUtil.INSTANCE.extractMatchStrings("<tr.*?>(.*?)</tr", result);
                for (final String element : dl) {
                    if (!element.contains("show_friend.pl")) {
                        continue;
                    }

                    final String tdName = StringUtil
                            .extractMatchString("<td class=\"name\">(.*?)</td", element);
                    String title = StringUtil.extractMatchString("<a .*?>(.*?)</",
                            tdName);
                    final String summary = StringUtil
                            .extractMatchString("<span>(.*?)</span", tdName);
                    var url = StringUtil
                            .extractMatchString("<a href=\"(.*?)\" class=\"name\">", tdName);
                    // A missing link becomes an empty URL, and relative ones get the host
                    // prepended by plain concatenation: "show_friend.pl?id=1" gets the host plus
                    // "/" in front, while "/show_friend.pl?id=1" gets the bare host.
                    if (url == null) {
                        url = "";
                    } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        // 相対パスのためURLに変換する
                        final var baseUrl = url.startsWith("/") ? "https://mixi.jp"
                                : "https://mixi.jp/";
                        url = baseUrl + url;
                    }

                    // Only img sources on the profile image host are taken for the thumbnail.
                    final String imgUrl = StringUtil.extractMatchString(
                            "<img src=\"(https?://profile.img.mixi.jp/.*?)\"", element);

                    final ListItem aa = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");

                    aa.setTitle(StringUtil.INSTANCE.unescapeHtmlSpecialChars(title));

                    // The span text under the name is stored in the date field, after the same
                    // entity unescaping as the title.
                    aa.setDate(StringUtil.INSTANCE.unescapeHtmlSpecialChars(summary));
                    aa.body = "";
                    aa.setUrl(url);
                    aa.imageUrl = imgUrl;
                    // The number field carries the friend marker icon found in the name cell, or
                    // 0.
                    aa.number = ListParserUtil.INSTANCE.getFriendIconByImgUrl(tdName);

                    items.add(aa);
                }

                MyLog.d("size: " + dl.length);
            }
        }

        // ページャ解析・追加
        ListParserUtil.INSTANCE.parse次を表示(responseText, items);


            // Logs the finished list.
            HtmlBuilder.log(items, new StringBuilder("count: "));

    }
}
