/*
 * Rebuilds the news home screen list from one downloaded HTML page by cutting the page into blocks
 * with fixed start and end markers and turning each entry into a list item. parse drives the run:
 * it clears the target list, then appends fixed menu headers and parsed entries in screen order.
 * The order is photo news, picked-up news, back numbers, two rankings, ten categories and a
 * footer. Three helpers do the repeated work: one per ranking block, one per category block, and a
 * shared row parser. Each missing block adds one to an error count, which ends in a single log
 * line and a toast.
 */
package tkmv.parser.list;

import tkmv.model.ElementGroup;
import tkmv.model.ViewMode;
import tkmv.model.ListItem;
import tkmv.model.ElementKind;

import android.app.Activity;
import android.widget.Toast;

import util.HtmlBuilder;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;

import app.viewer.MenuRegistry;

import tkmv.parser.MyExtractor;
import tkmv.R;
import tkmv.parser.MZ3ListNewsUtil;

/**
 * https://news.mixi.jp/
 */
public final class ListNewsHomeParser {

    /**
     * Shared instance; every method is static, so nothing reads state from it.
     */
    public static final ListNewsHomeParser INSTANCE = new ListNewsHomeParser();

    private ListNewsHomeParser() {
    }

    /**
     * Fills top.items in place, so callers read the result from top after the call; entries from
     * any earlier call are lost.
     */
    public static final void parse(String responseText, ListItem top, Activity activity) {

        // Counts missing blocks, not missing fields, so it ranges from 0 to 15: three top blocks,
        // two rankings and ten categories.
        int errorCount = 0;

        ArrayList items = top.items;
        items.clear();

        // These two menu entries lead the list on every call, even when no block is found.
        items.add(MenuRegistry.newsList);
        items.add(MenuRegistry.pickupNews);

        {
            // フォトニュース
            String newsBlock = jp.quasatro.util.StringUtil.INSTANCE.extractBetweenString(responseText,
                    "<div class=\"photoNewsArea\">", "</span>");
            // A null result is treated as the start or end marker being absent from the page.
            if (newsBlock == null) {
                jp.quasatro.util.MyLog.e(" news block not found[<div class=\"photoNewsArea\">],[</span>]");
                errorCount++;
            } else {
                // Starts with empty strings so that fields with no match stay empty rather than
                // null.
                ListItem holder = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");

                // Takes the first href in the block, decodes it and completes it against the news
                // site root.
                String match = new MyExtractor(newsBlock)
                        .between("href=\"", "\"")
                        .decode()
                        .complementMixiUrl("https://news.mixi.jp/")
                        .toString();
                holder.setUrl(match);

                match = new MyExtractor(newsBlock)
                        .match("<a.*?>([^<]+?)</a")
                        .decode()
                        .toString();
                holder.setTitle(match);

                // extra
                match = new MyExtractor(newsBlock)
                        .match("<span>(.*)")
                        .decode()
                        .toString();
                // Holds the text captured after the opening span tag as the item's extra line.
                holder.extra = match;

                String reactionText = MZ3ListNewsUtil.parseNewsListReactionCount(newsBlock);
                // The reaction text is appended to the title only when the helper returns
                // something.
                if (reactionText.length() > 0) {
                    holder.setTitle(holder.title + reactionText);
                }

                // The image address is stored without decoding, unlike the link and text fields.
                match = new MyExtractor(newsBlock)
                        .match("<img src=\"(.*?)\"")
                        .toString();
                holder.thumbUrl = match;

                items.add(holder);
            }
        }

        // おすすめニュース
        {
            String newsBlockPickup = jp.quasatro.util.StringUtil.INSTANCE.extractBetweenString(responseText,
                    "<div class=\"pickupNews\">", "</table>");

            if (newsBlockPickup == null) {
                jp.quasatro.util.MyLog.e(" news block not found[<div class=\"pickupNews\">],[</table>]");
                errorCount++;
            } else {
                // Each table row becomes one item through the same row parser that the category
                // lists use.
                String[] pickupNews = jp.quasatro.util.StringUtil.INSTANCE.extractMatchStrings("<tr.*?>(.*?)</tr", newsBlockPickup);
                for (String news : pickupNews) {
                    items.add(parseNewsListTableRow(news));
                }
            }
        }

        // バックナンバー
        {
            String newsBlockBacknumber = jp.quasatro.util.StringUtil.INSTANCE.extractBetweenString(responseText,
                    "<div class=\"backNumber\">", "</div>");

            if (newsBlockBacknumber == null) {
                jp.quasatro.util.MyLog.e(" news block not found[<div class=\"backNumber\">],[</div>]");
                errorCount++;
            } else {
                // Each anchor in the back-number block becomes one item with only a link and a
                // title.
                String[] backNumbers = jp.quasatro.util.StringUtil.INSTANCE.extractMatchStrings("(<a.*?</a>)", newsBlockBacknumber);
                for (String backnumber : backNumbers) {
                    ListItem holder = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");

                    String match = new MyExtractor(backnumber)
                            .between("href=\"", "\"")
                            .decode()
                            .complementMixiUrl("https://news.mixi.jp/")
                            .toString();
                    holder.setUrl(match);

                    match = new MyExtractor(backnumber)
                            .match("<a.*?>(.*?)<")
                            .decode()
                            .toString();
                    holder.setTitle(match);

                    items.add(holder);
                }
            }
        }

        // The ranking header is added even when the ranking block below it turns out to be
        // missing.
        items.add(MenuRegistry.accessRanking);

        // アクセス数ランキング
        {
            String beginMatch = "アクセス数ランキング</h3>";
            String endMatch = "</ul>";

            // Both rankings end at the first closing list tag after their heading, so they are
            // told apart only by the heading text.
            errorCount += parseRanking(responseText, items, beginMatch, endMatch);
        }

        // 話題数ランキング
        items.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "話題数ランキング",
                "https://news.mixi.jp/show_ranking.pl?type=shared", R.drawable.cihc_news_red, ViewMode.ViewWithMainView));

        {
            String beginMatch = "話題数ランキング</h3>";
            String endMatch = "</ul>";

            errorCount += parseRanking(responseText, items, beginMatch, endMatch);
        }

        // カテゴリ別ニュース
        items.add(MenuRegistry.entertainmentNews);
        // Each category header is followed by that category's parsed items; the ids run 7, 3, 1,
        // 4, 10, 2, 9, 8, 6, 5, matching the header order.
        errorCount += parseCategory(responseText, items, 7);
        items.add(MenuRegistry.newsCategory3);
        errorCount += parseCategory(responseText, items, 3);
        items.add(MenuRegistry.newsCategory1);
        errorCount += parseCategory(responseText, items, 1);
        items.add(MenuRegistry.newsCategory4);
        errorCount += parseCategory(responseText, items, 4);
        items.add(MenuRegistry.newsCategory10);
        errorCount += parseCategory(responseText, items, 10);
        items.add(MenuRegistry.newsCategory2);
        errorCount += parseCategory(responseText, items, 2);
        items.add(MenuRegistry.newsCategory9);
        errorCount += parseCategory(responseText, items, 9);
        items.add(MenuRegistry.newsCategory8);
        errorCount += parseCategory(responseText, items, 8);
        items.add(MenuRegistry.newsCategory6);
        errorCount += parseCategory(responseText, items, 6);
        items.add(MenuRegistry.newsCategory5);
        errorCount += parseCategory(responseText, items, 5);
        items.add(MenuRegistry.footerItem);

        HtmlBuilder.logCount(items, new StringBuilder("count: "));

        // Example: if only the back-number block and category 9 are missing, errorCount is 2 and
        // the toast shows [2].
        if (errorCount > 0) {
            final int errorCode = errorCount;
            MyLog.e("parse error:[" + errorCode + "]");

            // Toast is shown through runOnUiThread so that it still works when parse runs on a
            // worker thread.
            activity.runOnUiThread(() -> Toast.makeText(activity, "ニュース一覧パースエラー[" + errorCode + "]", Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Returns 0 when the category block is found and 1 when it is not, so the caller can sum the
     * results.
     */
    private static final int parseCategory(String responseText, ArrayList<ListItem> items, int id) {

        int allErrorCount = 0;

        // カテゴリ毎のニュース一覧を取得
        String pattern = "(<h2>\\s+<a href=\"https://news.mixi.jp/list_news_category.pl\\?id=" + id + ".*?<p class=\"moreLink01\">)";
        // This helper signals a miss with an empty string, so it is tested by length rather than
        // for null.
        String match = jp.quasatro.util.StringUtil.extractMatchString(pattern, responseText);
        if (match.length() == 0) {
            MyLog.e(" news block not found[" + pattern + "]");
            allErrorCount++;
        } else {
            MyLog.d("  news block[" + match + "]");

            // Each list entry in the block is handed to the row parser.
            String[] pickupNews = jp.quasatro.util.StringUtil.INSTANCE.extractMatchStrings("<li.*?>(.*?)</li", match);
            for (String news : pickupNews) {
                MyLog.d("  news[" + news + "]");
                items.add(parseNewsListTableRow(news));
            }
        }
        return allErrorCount;
    }

    /**
     * Builds one item from a table row or list entry, taking its link, media name, date and title.
     */
    private static final ListItem parseNewsListTableRow(String src) {
        ListItem holder = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");

        holder.setUrl(new MyExtractor(src)
                .between("href=\"", "\"")
                .decode().complementMixiUrl("https://news.mixi.jp/")
                .toString()
        );
        holder.setBody(new MyExtractor(src)
                .match("<td class=\"media\"><a.*?>(.*?)</a")
                .decode()
                .toString()
        );
        // A body is required here, so an empty media match is swapped for a single space.
        if (holder.body.length() == 0) {
            holder.body = " ";  // 空のbodyを避ける
        }

        holder.setDate(new MyExtractor(src)
                .match("<td class=\"date\">(.*?)</td")
                .decode()
                .toString()
        );

        {
            holder.setTitle(new MyExtractor(src)
                    .match("<a.*?>(.*?)<")
                    .decode()
                    .toString()
            );

            // Icon images are detected by file name anywhere in the row and appended as markers in
            // a fixed order: camera, then new, then the reaction count.
            if (src.contains("news_camera3.gif")) {
                holder.setTitle(holder.title + " [m:133]");
            }
            if (src.contains("news_new3.gif")) {
                holder.setTitle(holder.title + " [m:161]");
            }

            String reactionText = MZ3ListNewsUtil.parseNewsListReactionCount(src);
            if (reactionText.length() > 0) {
                holder.setTitle(holder.title + reactionText);
            }
        }

        return holder;
    }

    /**
     * Adds one item per list entry found between the two markers and returns 1 if the block is
     * missing, otherwise 0.
     */
    private static final int parseRanking(String responseText, ArrayList<ListItem> items, String beginMatch, String endMatch) {
        int allErrorCount = 0;

        String newsBlockPickup = jp.quasatro.util.StringUtil.INSTANCE.extractBetweenString(responseText, beginMatch, endMatch);
        if (newsBlockPickup == null) {
            MyLog.e(" ranking block not found[" + beginMatch + "],[" + endMatch + "]");
            allErrorCount++;
        } else {

            String[] pickupNews = jp.quasatro.util.StringUtil.INSTANCE.extractMatchStrings("(<li.*?>.*?</li>)", newsBlockPickup);
            for (String news : pickupNews) {

                ListItem holder = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                holder.setUrl(
                        new MyExtractor(news)
                                .between("href=\"", "\"")
                                .decode().complementMixiUrl("https://news.mixi.jp/")
                                .toString());
                // Example: rank text 3 and headline X give the title 第3位:X; a missing part leaves
                // its slot in the title empty.
                holder.setTitle(
                        "第" +
                                new MyExtractor(news)
                                        .match("class=\".*rank\">([0-9]+)</")
                                        .decode()
                                        .toString() +
                                "位:" +
                                new MyExtractor(news)
                                        .match("<a.*?>([^<]+?)</a")
                                        .decode()
                                        .toString()
                );
                // The thumbnail is taken only from an image inside the news image cell, and it is
                // not decoded.
                holder.thumbUrl = new MyExtractor(news)
                        .match("<td class=\"newsImg\".*?<img src=\"(.*?)\"")
                        .toString();

                items.add(holder);
            }
        }
        return allErrorCount;
    }
}
