package tkmv.parser;

import tkmv.R;

import b.b0.o.MZ3Item;
import b.j;

import d0.w.f;

import java.util.ArrayList;

public final class MZ3ListNewsUtil {
    public static final MZ3ListNewsUtil INSTANCE = new MZ3ListNewsUtil();

    /**
     * Appends a genre group and a ranking group. Their children are the same item objects held by
     * j.M and j.Y, added without copying.
     */
    public static final void addNewsGenreList(ArrayList<MZ3Item> dataList) {
        // ジャンル一覧
        MZ3Item categoryListRoot = new MZ3Item(MZ3Item.Type.NewsGroup, "ジャンル一覧", "tkmv://mixi.jp/group", MZ3Item.Category.GROUP, R.drawable.cihc_news_red, null, 32);
        for (MZ3Item genreItem : j.M.children) {
            categoryListRoot.children.add(genreItem);
        }
        dataList.add(categoryListRoot);

        // ニュースランキング
        MZ3Item listRankingRoot = new MZ3Item(MZ3Item.Type.NewsRankingGroup, "ニュースランキング", "tkmv://mixi.jp/group", MZ3Item.Category.GROUP, R.drawable.cihc_news_red, null, 32);
        for (MZ3Item rankingItem : j.Y.children) {
            listRankingRoot.children.add(rankingItem);
        }
        dataList.add(listRankingRoot);
    }

    /**
     * Returns "" when no reaction count is found. Example: alt="12件" gives " [m:96]12", plus "+"
     * when the 件以上引用 check passes.
     */
    public static final String parseNewsListReactionCount(String s) {
        String count = new MyExtractor(s).match("<img class=\"reactionCount\"[^>]+alt=\"(.*?)件").decode().toString();
        String str = "";
        if (count.length() > 0) {
            String reaction = " [m:96]" + count;
            str = f.a(s, "件以上引用", false, 2) ? reaction + "+" : reaction;
        }
        return str;
    }

    private MZ3ListNewsUtil() {
    }
}
