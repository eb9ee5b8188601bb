/*
 * Turns the news home page HTML into one flat list under top.items, with fixed MenuRegistry
 * headers placed before the items scraped from each page section. parseListNewsHome is the entry
 * point and fills the list in display order. It calls parseRanking for the two ranking lists and
 * parseCategory for ten category ids, and each returns 1 when its block is missing and 0
 * otherwise. Pickup rows and category entries share parseNewsListTableRow, so both get the same
 * url, body, date, title and marker rules. Missing sections are summed and shown to the user as
 * one toast at the end.
 */
package tkmv.parser;

import tkmv.R;

import android.app.Activity;
import android.widget.Toast;

import app.viewer.MenuRegistry;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

/**
 * Holds only static methods; the private constructor and INSTANCE leave exactly one object, which
 * none of the methods here use.
 */
public final class MZ3ListNewsHomeParser {
    public static final MZ3ListNewsHomeParser INSTANCE = new MZ3ListNewsHomeParser();

    /**
     * Finds the first block from start to end and appends one item per <li> inside it. It returns
     * 1 only when the block is missing; a block with no <li> returns 0 and adds nothing.
     */
    private static final int parseRanking(String str, ArrayList<ListItem> arrayList, String start, String end) {
        int result = 0;

        String block = StringUtil.INSTANCE.extractBetweenString(str, start, end);
        if (block == null) {
            MyLog.INSTANCE.e(" ranking block not found[" + start + "],[" + end + "]");
            result++;
        } else {
            for (String rest : StringUtil.INSTANCE.extractMatchStrings("(<li.*?>.*?</li>)", block)) {

                ListItem mZ3Item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                // The url comes from the first href in the <li>, decoded and passed through
                // complementMixiUrl with the news base.
                mZ3Item.setUrl(new MyExtractor(rest).between("href=\"", "\"").decode().complementMixiUrl("https://news.mixi.jp/").toString());
                // For rank 3 with link text "X" the title becomes "第3位:X".
                mZ3Item.setTitle("第" + new MyExtractor(rest).match("class=\".*rank\">([0-9]+)</").decode().toString() + "位:" + new MyExtractor(rest).match("<a.*?>([^<]+?)</a").decode().toString());
                // Unlike url and title, imageUrl is stored without decode().
                mZ3Item.imageUrl = new MyExtractor(rest).match("<td class=\"newsImg\".*?<img src=\"(.*?)\"").toString();
                arrayList.add(mZ3Item);

            }
        }

        return result;
    }

    /**
     * Clears and refills top.items. A missing block is logged and counted, but parsing goes on
     * so the other sections still appear. The fixed j header items are added whether or not their
     * sections parse.
     */
    public static final void parseListNewsHome(final String responseText, ListItem top, final Activity activity) {
        // Each missing section adds one here, so the total ranges from 0 to 15: three page
        // sections, two rankings and ten categories.
        int errorCount = 0;
        ArrayList<ListItem> list = top.items;
        // The list is top.items itself and is changed in place, so clearing it first keeps a
        // repeated parse from stacking old entries.
        list.clear();
        list.add(MenuRegistry.newsList);
        list.add(MenuRegistry.pickupNews);
        // The block stops at the first </span>, so the extra text below runs only up to there.
        String photoNewsBlock = StringUtil.INSTANCE.extractBetweenString(responseText, "<div class=\"photoNewsArea\">", "</span>");
        if (photoNewsBlock == null) {
            MyLog.INSTANCE.e(" news block not found[<div class=\"photoNewsArea\">],[</span>]");
            errorCount++;
        } else {
            ListItem photoNewsItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
            photoNewsItem.setUrl(new MyExtractor(photoNewsBlock).between("href=\"", "\"").decode().complementMixiUrl("https://news.mixi.jp/").toString());
            photoNewsItem.setTitle(new MyExtractor(photoNewsBlock).match("<a.*?>([^<]+?)</a").decode().toString());
            photoNewsItem.extra = new MyExtractor(photoNewsBlock).match("<span>(.*)").decode().toString();
            // The reaction text is appended only when it is non-empty, so the title is
            // otherwise left as parsed.
            String reactionCount = MZ3ListNewsUtil.INSTANCE.parseNewsListReactionCount(photoNewsBlock);
            if (reactionCount.length() > 0) {
                photoNewsItem.setTitle(photoNewsItem.title + reactionCount);
            }
            photoNewsItem.imageUrl = new MyExtractor(photoNewsBlock).match("<img src=\"(.*?)\"").toString();
            list.add(photoNewsItem);
        }
        // Each table row becomes one item through parseNewsListTableRow; a block with no rows adds
        // nothing and is not counted as an error.
        String pickupNewsBlock = StringUtil.INSTANCE.extractBetweenString(responseText, "<div class=\"pickupNews\">", "</table>");
        if (pickupNewsBlock == null) {
            MyLog.INSTANCE.e(" news block not found[<div class=\"pickupNews\">],[</table>]");
            errorCount++;
        } else {
            for (String row : StringUtil.INSTANCE.extractMatchStrings("<tr.*?>(.*?)</tr", pickupNewsBlock)) {
                list.add(parseNewsListTableRow(row));
            }
        }
        String backNumberBlock = StringUtil.INSTANCE.extractBetweenString(responseText, "<div class=\"backNumber\">", "</div>");
        if (backNumberBlock == null) {
            MyLog.INSTANCE.e(" news block not found[<div class=\"backNumber\">],[</div>]");
            errorCount++;
        } else {
            // Every anchor in the back-number block becomes one item; its title regex stops at the
            // first '<' after the opening tag.
            for (String link : StringUtil.INSTANCE.extractMatchStrings("(<a.*?</a>)", backNumberBlock)) {
                ListItem backNumberItem = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
                backNumberItem.setUrl(new MyExtractor(link).between("href=\"", "\"").decode().complementMixiUrl("https://news.mixi.jp/").toString());
                backNumberItem.setTitle(new MyExtractor(link).match("<a.*?>(.*?)<").decode().toString());
                list.add(backNumberItem);
            }
        }
        // Each header is added before its section is parsed, so the header stays even when that
        // section is missing.
        list.add(MenuRegistry.accessRanking);
        errorCount += parseRanking(responseText, list, "アクセス数ランキング</h3>", "</ul>");
        // Unlike the other headers, this one is built here as a CATEGORY item that links to the
        // shared-ranking page.
        list.add(new ListItem(ElementKind.CATEGORY, ElementGroup.Other, "話題数ランキング", "https://news.mixi.jp/show_ranking.pl?type=shared", R.drawable.cihc_news_red));
        errorCount += parseRanking(responseText, list, "話題数ランキング</h3>", "</ul>");
        list.add(MenuRegistry.entertainmentNews);
        // Category ids are parsed in the order 7, 3, 1, 4, 10, 2, 9, 8, 6, 5, and each is placed
        // after its own MenuRegistry header.
        errorCount += parseCategory(responseText, list, 7);
        list.add(MenuRegistry.newsCategory3);
        errorCount += parseCategory(responseText, list, 3);
        list.add(MenuRegistry.newsCategory1);
        errorCount += parseCategory(responseText, list, 1);
        list.add(MenuRegistry.newsCategory4);
        errorCount += parseCategory(responseText, list, 4);
        list.add(MenuRegistry.newsCategory10);
        errorCount += parseCategory(responseText, list, 10);
        list.add(MenuRegistry.newsCategory2);
        errorCount += parseCategory(responseText, list, 2);
        list.add(MenuRegistry.newsCategory9);
        errorCount += parseCategory(responseText, list, 9);
        list.add(MenuRegistry.newsCategory8);
        errorCount += parseCategory(responseText, list, 8);
        list.add(MenuRegistry.newsCategory6);
        errorCount += parseCategory(responseText, list, 6);
        list.add(MenuRegistry.newsCategory5);
        errorCount += parseCategory(responseText, list, 5);
        // The footer is always the last entry, whatever failed above.
        list.add(MenuRegistry.footerItem);
        MyLog.d("count: " + list.size());
        if (errorCount >= 1) {
            // A final copy is needed because the anonymous Runnable cannot capture errorCount,
            // which is reassigned above.
            final int totalErrorCount = errorCount;
            MyLog.INSTANCE.e("parse error:[" + totalErrorCount + "]");
            // Toast must be shown on the UI thread, so the toast is posted through runOnUiThread
            // rather than made here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity, "ニュース一覧パースエラー[" + totalErrorCount + ']', 1).show();
                }
            });
        }
    }

    /**
     * Matches from the h2 whose anchor links to the category list page with id i up to the
     * moreLink01 paragraph, then turns every <li> in that span into an item. It returns 1 when
     * nothing matched and 0 otherwise.
     */
    private static final int parseCategory(String str, ArrayList<ListItem> arrayList, int i) {
        String pattern = "(<h2>\\s+<a href=\"https://news.mixi.jp/list_news_category.pl\\?id=" + i + ".*?<p class=\"moreLink01\">)";
        String block = StringUtil.extractMatchString(pattern, str);
        // extractMatchString signals no match with an empty string, so length is checked instead
        // of null.
        if (block.length() == 0) {
            MyLog.INSTANCE.e(" news block not found[" + pattern + "]");
            return 1;
        }
        MyLog.d("  news block[" + block + "]");
        for (String news : StringUtil.INSTANCE.extractMatchStrings("<li.*?>(.*?)</li", block)) {
            MyLog.d("  news[" + news + "]");
            arrayList.add(parseNewsListTableRow(news));
        }
        return 0;
    }

    /**
     * Builds one item from a table row or list entry. The url and title both come from the first
     * anchor, the body from the media cell and the date from the date cell.
     */
    private static final ListItem parseNewsListTableRow(String str) {
        ListItem mZ3Item = new ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "");
        mZ3Item.setUrl(new MyExtractor(str).between("href=\"", "\"").decode().complementMixiUrl("https://news.mixi.jp/").toString());
        mZ3Item.setBody(new MyExtractor(str).match("<td class=\"media\"><a.*?>(.*?)</a").decode().toString());
        // The body is never left empty; a missing media cell gives a single space.
        if (mZ3Item.body.length() == 0) {
            mZ3Item.setBody(" ");
        }
        mZ3Item.setDate(new MyExtractor(str).match("<td class=\"date\">(.*?)</td").decode().toString());
        // Markers are appended in a fixed order: camera, then new, then reaction count. A row "X"
        // with both gifs and an alt of "12件" gets the title "X [m:133] [m:161] [m:96]12".
        mZ3Item.setTitle(new MyExtractor(str).match("<a.*?>(.*?)<").decode().toString());
        if (str.contains("news_camera3.gif")) {
            mZ3Item.setTitle(mZ3Item.title + " [m:133]");
        }
        if (str.contains("news_new3.gif")) {
            mZ3Item.setTitle(mZ3Item.title + " [m:161]");
        }
        String reactionCount = MZ3ListNewsUtil.INSTANCE.parseNewsListReactionCount(str);
        if (reactionCount.length() > 0) {
            mZ3Item.setTitle(mZ3Item.title + reactionCount);
        }
        return mZ3Item;
    }

    private MZ3ListNewsHomeParser() {
    }
}
