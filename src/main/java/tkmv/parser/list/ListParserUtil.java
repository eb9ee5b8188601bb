/*
 * Helpers shared by the list parsers. One finds the "次を表示" (show next) link in an HTML pager and
 * appends it to an output list as a category item. The other maps a friend-icon image name found
 * in HTML to a drawable id. The pager search reads the li entries of a "pageList02" block, or a
 * "pageList03" block only when the first is absent, turns relative hrefs into absolute URLs
 * through resolveUrl, and adds an item for each qualifying entry whose link text contains "次を表示".
 * The added item copies its number from the first item already in the output list, so callers fill
 * that list before calling.
 */
package tkmv.parser.list;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.ViewMode;
import tkmv.R;

public final class ListParserUtil {

    /**
     * Callers reach the static methods through this instance; the private constructor keeps it the
     * only one.
     */
    public static final ListParserUtil INSTANCE = new ListParserUtil();

    private ListParserUtil() {
    }

    /**
     * Resolves relativeUrl against baseUrl using java.net.URL rules, e.g. a root ending in "/"
     * plus "list_friend.pl?page=2" gives that root followed by "list_friend.pl?page=2"; if either
     * string is malformed, the two are simply concatenated.
     */
    private static String resolveUrl(final String baseUrl, final String relativeUrl) {
        try {
            return new URL(new URL(baseUrl), relativeUrl).toString();
        } catch (MalformedURLException e) {
            return baseUrl + relativeUrl;
        }
    }

    /**
     * "次を表示"をパースする（ページャ解析）
     *
     * @param html       データ
     * @param outDataList 出力リスト
     */
    public static final void parse次を表示(final String html, final ArrayList<ListItem> outDataList) {
        // With no current URL, relative hrefs are resolved against the site host chosen in the
        // three-argument form.
        parse次を表示(html, outDataList, null);
    }

    /**
     * "次を表示"をパースする（ページャ解析）
     *
     * @param html       データ
     * @param outDataList 出力リスト
     * @param currentUrl 現在のURL
     */
    public static final void parse次を表示(final String html, final ArrayList<ListItem> outDataList, final String currentUrl) {

        MyLog.dd("ページャ解析");

        // ページリンク
        if (true) {
            // The pageList02 block is tried first; its text runs from the div start to the first
            // closing ul.
            final String pageListString = StringUtil.INSTANCE.extractBetweenString(html, "<div class=\"pageList02\">",
                    "</ul>");
            if (pageListString != null) {

                // Each li body is examined separately, and entries without an href are skipped
                // before any resolving.
                final String[] mlList = StringUtil.INSTANCE.extractMatchStrings("<li.*?>(.*?)</li", pageListString);
                for (final String aMLList : mlList) {
                    final String menuTitle = StringUtil
                            .extractMatchString("<a.*?>(.*?)<", aMLList);
                    var menuRelativeUrl = StringUtil.INSTANCE
                            .extractBetweenString(aMLList, "href=\"", "\"");

                    if (menuRelativeUrl == null) {
                        continue;
                    }
                    // Relative hrefs are resolved against currentUrl when given, else against the
                    // site host: "/x" with the bare host and "x" with the host plus "/" both end
                    // at the same root path.
                    if (!menuRelativeUrl.startsWith("http:") && !menuRelativeUrl.startsWith("https:")) {
                        // 相対パスのためURLに変換する
                        var baseUrl = (currentUrl != null) ? currentUrl
                                : menuRelativeUrl.startsWith("/") ? "https://mixi.jp"
                                        : "https://mixi.jp/";
                        menuRelativeUrl = resolveUrl(baseUrl, menuRelativeUrl);
                    }

                    // Entries with empty text or URL, and entries whose text lacks "次を表示", add
                    // nothing.
                    if (menuTitle.length() > 0 && menuRelativeUrl.length() > 0) {

                        if (menuTitle.contains("次を表示")) {

                            // 表示最下部に追加

                            final int number = outDataList.get(0).number;
                            // The new item takes the number of outDataList's first element, so the
                            // list must hold at least one item when a matching link is found; the
                            // title has HTML entities unescaped.
                            outDataList.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, StringUtil.INSTANCE.unescapeHtmlSpecialChars(
                                    menuTitle), menuRelativeUrl, number, ViewMode.ViewWithMainView));
                        }
                    }
                }

                // Once a pageList02 block is found, the pageList03 block is never examined, even
                // if pageList02 held no matching link.
                return;
            }
        }

        if (true) {
            // Same handling as above for pages whose pager uses the pageList03 class.
            final String pageListString = StringUtil.INSTANCE.extractBetweenString(html, "<div class=\"pageList03\">",
                    "</ul>");
            if (pageListString != null) {

                final String[] mlList = StringUtil.INSTANCE.extractMatchStrings("<li.*?>(.*?)</li", pageListString);
                for (final String aMLList : mlList) {
                    final String menuTitle = StringUtil
                            .extractMatchString("<a.*?>(.*?)<", aMLList);
                    var menuRelativeUrl = StringUtil.INSTANCE
                            .extractBetweenString(aMLList, "href=\"", "\"");

                    if (menuRelativeUrl == null) {
                        continue;
                    }
                    if (!menuRelativeUrl.startsWith("http:") && !menuRelativeUrl.startsWith("https:")) {
                        // 相対パスのためURLに変換する
                        var baseUrl = (currentUrl != null) ? currentUrl
                                : menuRelativeUrl.startsWith("/") ? "https://mixi.jp"
                                        : "https://mixi.jp/";
                        menuRelativeUrl = resolveUrl(baseUrl, menuRelativeUrl);
                    }

                    if (menuTitle.length() > 0 && menuRelativeUrl.length() > 0) {

                        if (menuTitle.contains("次を表示")) {

                            // 表示最下部に追加

                            final int number = outDataList.get(0).number;
                            outDataList.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, StringUtil.INSTANCE.unescapeHtmlSpecialChars(
                                    menuTitle), menuRelativeUrl, number, ViewMode.ViewWithMainView));
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the drawable id of the friend marker whose gif name appears anywhere in html,
     * checking log_mymixi.gif before log_friend002.gif, so the first wins if both appear; null
     * input or no match gives 0.
     */
    public static final int getFriendIconByImgUrl(String html) {
        if (html == null) {
            return 0;
        }

        if (html.contains("log_mymixi.gif")) {
            return R.drawable.mini_icon_log_mymixi;
        } else if (html.contains("log_friend002.gif")) {
            return R.drawable.mini_icon_log_friend002;
        } else {
            return 0;
        }
    }

}
