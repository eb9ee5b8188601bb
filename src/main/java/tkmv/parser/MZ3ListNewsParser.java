package tkmv.parser;

import tkmv.R;

import android.content.Context;
import android.content.SharedPreferences;

import b.b0.o.MZ3Item;

import d0.r.b.i;
import d0.w.f;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;

public final class MZ3ListNewsParser {
    public static final MZ3ListNewsParser INSTANCE = new MZ3ListNewsParser();

    /**
     * Clears and refills top.children in this order: title, optional subcategory group, one
     * section per news table, next-page link, optional sort toggle, then the genre and ranking
     * groups.
     */
    public static final void parseListNews(Context context, String requestUrl, String responseText, final MZ3Item top) {
        final ArrayList<MZ3Item> mTopDataList = top.children;

        mTopDataList.clear();

        // タイトル
        String title = StringUtil.extractMatchString("<div class=\"newsList\">.*?<h2>(.*?)</", responseText);
        if (title.length() == 0) {
            // Fallback when the newsList heading is absent: the page <title> with "[mixi]"
            // removed.
            title = new MyExtractor(responseText).match("<title>(.*?)</title").replace("\\[mixi\\]", "").decode().toString();
        }
        mTopDataList.add(new MZ3Item(MZ3Item.Type.Other, title, requestUrl, MZ3Item.Category.CATEGORY, R.drawable.cihc_news_red, null, 32));

        // サブカテゴリ
        String subCategoryBlock = StringUtil.INSTANCE.extractBetweenString(responseText, "<div id=\"subCategoryNavi\"", "</div>");
        if (subCategoryBlock != null) {
            MZ3Item subCategoryGroup = new MZ3Item(MZ3Item.Type.NewsGroup, "サブカテゴリ", "tkmv://mixi.jp/group", MZ3Item.Category.GROUP, R.drawable.cihc_news_red, null, 32);
            for (String element : StringUtil.INSTANCE.extractMatchStrings("(<a.*?</a>)", subCategoryBlock)) {
                String name = new MyExtractor(element).match(">(.*?)</").decode().toString();
                String url = new MyExtractor(element).match("href=\"(.*?)\"").decode().complementMixiUrl("https://news.mixi.jp/").toString();
                // The link to the current page is skipped, so the group lists only other
                // subcategories.
                if (!i.a(url, requestUrl)) {
                    subCategoryGroup.children.add(new MZ3Item(MZ3Item.Type.Other, name, url, MZ3Item.Category.CATEGORY, R.drawable.cihc_news_red, null, 32));
                }
            }
            // The group is added only if at least one other subcategory remains.
            if (subCategoryGroup.children.size() >= 1) {
                mTopDataList.add(subCategoryGroup);
            }
        }

        // 通常のリスト
        for (String str : StringUtil.INSTANCE.extractMatchStrings("(<h2>.*?<table class=\"newsTable\".*?</table>)", responseText)) {
            StringBuilder sb = new StringBuilder();
            sb.append("result string len: ");
            sb.append(str.length());
            MyLog.d(sb.toString());
            String header = new MyExtractor(str).match("<h2>(.*?)</h2").decode().toString();
            // A heading item is added only when the h2 holds a link; a plain heading adds nothing.
            if (f.a(header, "<a", false, 2)) {
                String headerName = new MyExtractor(header).match(">(.*?)</").decode().toString();
                mTopDataList.add(new MZ3Item(MZ3Item.Type.Other, headerName, new MyExtractor(header).match("href=\"(.*?)\"").decode().complementMixiUrl("https://news.mixi.jp/").toString(), MZ3Item.Category.CATEGORY, R.drawable.cihc_news_red, null, 32));
            }
            String[] rows = StringUtil.INSTANCE.extractMatchStrings("<tr.*?>(.*?)</tr", str);
            for (String rest : rows) {
                MZ3Item newsItem = new MZ3Item();
                newsItem.setUrl(new MyExtractor(rest).between("href=\"", "\"").decode().complementMixiUrl("https://news.mixi.jp/").toString());
                // Media text goes to description and link text goes to title, the reverse of
                // parseNewsListTableRow on the home page.
                newsItem.setDescription(new MyExtractor(rest).match("<td class=\"media\"><a.*?>(.*?)</a").decode().toString());
                newsItem.setDate(new MyExtractor(rest).match("<td class=\"date\">(.*?)</td").decode().toString());
                newsItem.setTitle(new MyExtractor(rest).match("<a.*?>(.*?)<").decode().toString());
                if (f.a(rest, "news_photo001.gif", false, 2) || f.a(rest, "news_camera3.gif", false, 2)) {
                    newsItem.setTitle(newsItem.title + " [m:133]");
                }
                if (f.a(rest, "news_new3.gif", false, 2)) {
                    newsItem.setTitle(newsItem.title + " [m:161]");
                }
                String reactionCount = MZ3ListNewsUtil.INSTANCE.parseNewsListReactionCount(rest);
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
        MZ3ListParser.Companion_2.parse次を表示(responseText, mTopDataList, "https://news.mixi.jp/");

        // 並び順の切り替え
        if (f.o(requestUrl, "https://news.mixi.jp/list_news_category.pl", false, 2)) {
            HashMap<String, String> paramsFromUrl = TkUtil.INSTANCE.getParamsFromUrl(requestUrl);
            String id = paramsFromUrl.get("id");
            String type = paramsFromUrl.get("type");
            String sort = paramsFromUrl.get("sort");

            // The toggle needs both sort and type, and is never added for id "pickup".
            if (sort != null && type != null && !i.a("pickup", id)) {
                // The placeholder resolves to the saved preference, defaulting to "1". The file
                // name is the app's default preferences file.
                if (i.a(sort, "{NEWS_SORT_TYPE}")) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
                    sort = sharedPreferences.getString("NewsListSortParam", "1");
                }
                // 現在と逆の並び順へのリンクにする
                String nextSort = "1";
                if (!i.a(sort, "0")) {
                    nextSort = "0";
                }
                String sortUrl = "https://news.mixi.jp/list_news_category.pl?id=" + id + "&type=" + type + "&sort=" + nextSort;
                String currentName = StringUtil.extractMatchString("<ul class=\"personalNaviNews\">.*?class=\"current\">(.*?)</a", responseText);

                mTopDataList.add(new MZ3Item(MZ3Item.Type.Other, currentName + ((i.a(nextSort, "0") ? "　最新のニュース" : "　注目のニュース")), sortUrl, MZ3Item.Category.CATEGORY, R.drawable.cihc_news_red, null, 32));
            }
        }

        // ニュースジャンル一覧
        MZ3ListNewsUtil.INSTANCE.addNewsGenreList(mTopDataList);
        MyLog.d("count: " + mTopDataList.size());
    }

    private MZ3ListNewsParser() {
    }
}
