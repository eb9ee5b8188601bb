/*
 * Helpers shared by both news parsers. One appends the genre and ranking groups to a list, and the
 * other builds the reaction-count suffix added to item titles.
 */
package tkmv.parser;

import tkmv.R;

import app.viewer.MenuRegistry;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import java.util.ArrayList;

public final class MZ3ListNewsUtil {
    public static final MZ3ListNewsUtil INSTANCE = new MZ3ListNewsUtil();

    /**
     * Appends a genre group and a ranking group. Their children are the same item objects held by
     * MenuRegistry.newsGroup and newsRankingGroup, added without copying.
     */
    public static final void addNewsGenreList(ArrayList<ListItem> dataList) {
        // ジャンル一覧
        ListItem categoryListRoot = new ListItem(ElementKind.GROUP, ElementGroup.NewsGroup, "ジャンル一覧", "tkmv://mixi.jp/group", R.drawable.cihc_news_red);
        for (ListItem genreItem : MenuRegistry.newsGroup.items) {
            categoryListRoot.items.add(genreItem);
        }
        dataList.add(categoryListRoot);

        // ニュースランキング
        ListItem listRankingRoot = new ListItem(ElementKind.GROUP, ElementGroup.NewsRankingGroup, "ニュースランキング", "tkmv://mixi.jp/group", R.drawable.cihc_news_red);
        for (ListItem rankingItem : MenuRegistry.newsRankingGroup.items) {
            listRankingRoot.items.add(rankingItem);
        }
        dataList.add(listRankingRoot);
    }

    /**
     * Reads the reactionCount image's alt text up to 件 and returns "" when there is none.
     * Otherwise it returns " [m:96]" plus the count, with "+" added when the fragment anywhere
     * contains 件以上引用; an alt of "25件以上引用" gives " [m:96]25+".
     */
    public static final String parseNewsListReactionCount(String s) {
        String count = new MyExtractor(s).match("<img class=\"reactionCount\"[^>]+alt=\"(.*?)件").decode().toString();
        String str = "";
        if (count.length() > 0) {
            String reaction = " [m:96]" + count;
            str = s.contains("件以上引用") ? reaction + "+" : reaction;
        }
        return str;
    }

    private MZ3ListNewsUtil() {
    }
}
