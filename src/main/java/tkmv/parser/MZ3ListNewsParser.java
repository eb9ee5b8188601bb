/*
 * Turns a news list page into top.items, headed by a CATEGORY item whose title comes from the
 * newsList h2, or else from the page <title> with "[mixi]" removed. Subcategory links other than
 * the current page form an optional group. Each h2-plus-newsTable block adds an optional header
 * and one item per row. ListParserUtil then adds the next-page link. For category list URLs a link
 * to the opposite sort order follows, and MZ3ListNewsUtil appends the genre and ranking groups
 * last.
 */
package tkmv.parser;

import tkmv.R;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.parser.list.ListParserUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

public final class MZ3ListNewsParser {
    public static final MZ3ListNewsParser INSTANCE = new MZ3ListNewsParser();

    /**
     * Clears and refills top.items in this order: title, optional subcategory group, one
     * section per news table, next-page link, optional sort toggle, then the genre and ranking
     * groups.
     */
    public static final void parseListNews(Context context, String requestUrl, String responseText, final ListItem top) {
        final ArrayList<ListItem> mTopDataList = top.items;

        mTopDataList.clear();

        // タイトル
        String title = StringUtil.extractMatchString("<div class=\"newsList\">.*?<h2>(.*?)</", responseText);
        // The h2 fallback is used only when the newsList h2 is missing or empty.
        if (title.length() == 0) {
            title = new MyExtractor(responseText).match("<title>(.*?)</title").replace("\\[mixi\\]", "").decode().toString();
        }
        mTopDataList.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, title, requestUrl, R.drawable.cihc_news_red));

        // サブカテゴリ
        String subCategoryBlock = StringUtil.INSTANCE.extractBetweenString(responseText, "<div id=\"subCategoryNavi\"", "</div>");
        // The group is added only if at least one link survives the filter below, so a page whose
        // only subcategory is itself shows no group.
        if (subCategoryBlock != null) {
            ListItem subCategoryGroup = new ListItem(ElementKind.GROUP, ElementGroup.NewsGroup, "サブカテゴリ", "tkmv://mixi.jp/group", R.drawable.cihc_news_red);
            for (String element : StringUtil.INSTANCE.extractMatchStrings("(<a.*?</a>)", subCategoryBlock)) {
                String name = new MyExtractor(element).match(">(.*?)</").decode().toString();
                String url = new MyExtractor(element).match("href=\"(.*?)\"").decode().complementMixiUrl("https://news.mixi.jp/").toString();
                // Intrinsics.areEqual is a null-safe equality check; a link equal to requestUrl is
                // skipped so the current page is not listed.
                if (!Intrinsics.areEqual(url, requestUrl)) {
                    subCategoryGroup.items.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, name, url, R.drawable.cihc_news_red));
                }
            }
            if (subCategoryGroup.items.size() >= 1) {
                mTopDataList.add(subCategoryGroup);
            }
        }

        // 通常のリスト
        for (String str : StringUtil.INSTANCE.extractMatchStrings("(<h2>.*?<table class=\"newsTable\".*?</table>)", responseText)) {
            // Each match runs from an <h2> to the end of its newsTable; the debug line logs only
            // its length.
            StringBuilder sb = new StringBuilder();
            sb.append("result string len: ");
            sb.append(str.length());
            MyLog.d(sb.toString());
            String header = new MyExtractor(str).match("<h2>(.*?)</h2").decode().toString();
            // A header becomes a CATEGORY item only when the h2 holds a link; plain-text headers
            // add no item, but their rows are still added.
            if (header.contains("<a")) {
                String headerName = new MyExtractor(header).match(">(.*?)</").decode().toString();
                mTopDataList.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, headerName, new MyExtractor(header).match("href=\"(.*?)\"").decode().complementMixiUrl("https://news.mixi.jp/").toString(), R.drawable.cihc_news_red));
            }
            String[] rows = StringUtil.INSTANCE.extractMatchStrings("<tr.*?>(.*?)</tr", str);
            for (String rest : rows) {
                ListItem newsItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                newsItem.setUrl(new MyExtractor(rest).between("href=\"", "\"").decode().complementMixiUrl("https://news.mixi.jp/").toString());
                // Media text goes to body and link text goes to title, as on the news home page.
                newsItem.setBody(new MyExtractor(rest).match("<td class=\"media\"><a.*?>(.*?)</a").decode().toString());
                newsItem.setDate(new MyExtractor(rest).match("<td class=\"date\">(.*?)</td").decode().toString());
                newsItem.setTitle(new MyExtractor(rest).match("<a.*?>(.*?)<").decode().toString());
                // Unlike the home parser, news_photo001.gif also adds the camera marker here.
                if (rest.contains("news_photo001.gif") || rest.contains("news_camera3.gif")) {
                    newsItem.setTitle(newsItem.title + " [m:133]");
                }
                if (rest.contains("news_new3.gif")) {
                    newsItem.setTitle(newsItem.title + " [m:161]");
                }
                String reactionCount = MZ3ListNewsUtil.parseNewsListReactionCount(rest);
                if (reactionCount.length() > 0) {
                    newsItem.setTitle(newsItem.title + reactionCount);
                }
                mTopDataList.add(newsItem);
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append("size: ");
            sb2.append(rows.length);
            MyLog.d(sb2.toString());
        }

        // 次を表示
        ListParserUtil.INSTANCE.parse次を表示(responseText, mTopDataList, "https://news.mixi.jp/");

        // 並び順の切り替え
        if (requestUrl.startsWith("https://news.mixi.jp/list_news_category.pl")) {
            HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(requestUrl);
            String id = paramsFromUrl.get("id");
            String type = paramsFromUrl.get("type");
            String sort = paramsFromUrl.get("sort");

            // The sort link is built only when both sort and type are in the URL and id is not
            // "pickup".
            if (sort != null && type != null && !Intrinsics.areEqual("pickup", id)) {
                // The literal placeholder is replaced by the stored NewsListSortParam, read from
                // the default preferences file (package name plus "_preferences", mode 0 private)
                // with "1" as the default.
                if (Intrinsics.areEqual(sort, "{NEWS_SORT_TYPE}")) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
                    sort = sharedPreferences.getString("NewsListSortParam", "1");
                }
                // 現在と逆の並び順へのリンクにする
                String nextSort = "1";
                // "0" toggles to "1", and any other value, including "1" or an unknown string,
                // toggles to "0". For example, sort=1 gives nextSort "0" and the 最新のニュース suffix.
                if (!Intrinsics.areEqual(sort, "0")) {
                    nextSort = "0";
                }
                String sortUrl = "https://news.mixi.jp/list_news_category.pl?id=" + id + "&type=" + type + "&sort=" + nextSort;
                // The current name is the text of the link marked current in the personal navi
                // list; it is empty when none is found.
                String currentName = StringUtil.extractMatchString("<ul class=\"personalNaviNews\">.*?class=\"current\">(.*?)</a", responseText);

                mTopDataList.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, currentName + ((Intrinsics.areEqual(nextSort, "0") ? "　最新のニュース" : "　注目のニュース")), sortUrl, R.drawable.cihc_news_red));
            }
        }

        // ニュースジャンル一覧
        MZ3ListNewsUtil.addNewsGenreList(mTopDataList);
        MyLog.d("count: " + mTopDataList.size());
    }

    private MZ3ListNewsParser() {
    }
}
