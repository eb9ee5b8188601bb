/*
 * Parses a diary list page into rows in three stages that share one items list: a header row, one
 * row per diary block, then one collapsible row per month of the diary history. The header depends
 * on the request parameters. A year parameter gives a category row titled from the page title;
 * otherwise an id parameter picks the other-user menu entry, and its absence picks the own-diary
 * one. Diary blocks are read with Jsoup selectors, while the history uses string extraction.
 * ListParserUtil.parse次を表示 runs on the same list between those two stages.
 */
package tkmv.parser.list;

import tkmv.model.ElementGroup;
import tkmv.model.ElementKind;
import tkmv.model.ListItem;
import tkmv.model.UrlText;
import tkmv.model.ViewMode;

import java.util.ArrayList;
import java.util.Map;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tkmv.R;


import app.activity.MixiUrl;
import app.viewer.MenuRegistry;

import util.HtmlBuilder;

public final class ListDiaryParser {
    /**
     * Cuts the history box from its div up to the first closing dl and splits it into dt-to-dd
     * month pairs. It adds one URL_SELECTION row per month, titled with the month link's title
     * attribute prefixed by ▼, whose children are the linked li entries as url and title pairs. A
     * month with no linked entries is not added.
     */
    private final void addDiaryHistory(String responseText, ArrayList<ListItem> items) {
        StringUtil util = StringUtil.INSTANCE;
        String diaryHistory = util.extractBetweenString(responseText, "<div class=\"diaryHistory\">", "</dl>");
        if (diaryHistory != null) {
            MyLog.d("diaryHistory len: " + diaryHistory.length());

            final String[] results = StringUtil.INSTANCE.extractMatchStrings("(<dt>.*?</dd>)", diaryHistory);

            for (String oneMonth : results) {

                // 項目を作成
                ListItem item = new ListItem(ElementKind.URL_SELECTION, null, 62);

                // 項目のタイトル
                String oneTitle = StringUtil.extractMatchString("<dt>(.*?)</dt>", oneMonth);
                item.setTitle("▼" + StringUtil.INSTANCE.unescapeHtmlSpecialChars(StringUtil.extractMatchString("<a[^>]+title=\"(.*?)\"", oneTitle)));

                item.children = new ArrayList<>();

                // 必要な項目だけ抽出する
                final String[] list = StringUtil.INSTANCE.extractMatchStrings("<li>(.*?)</li>", oneMonth);
                for (String oneLi : list) {
                    // Only li entries that contain a link become children; plain-text entries are
                    // skipped.
                    if (oneLi.contains("<a ")) {
                        // 変数を初期化
                        String url = StringUtil.extractMatchString("href=\"(.*?)\"", oneLi);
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
                        String title = StringUtil.INSTANCE.unescapeHtmlSpecialChars(StringUtil.extractMatchString("<a[^>]+title=\"(.*?)\"", oneLi));
                        // 項目のリストに追加
                        ArrayList<UrlText> children = item.children;
                        if (children != null)
                            children.add(new UrlText(url, title));
                    }
                }  // for oneLi
                // 表示可能なリストがある場合のみ表示
                ArrayList<UrlText> children = item.children;
                if (children.size() > 0) {
                    items.add(item);
                }
            }  // for oneMonth
        }
    }

    public final void parse(MixiUrl requestUrl, String responseText, ListItem data) {
        ArrayList<ListItem> items = data.items;
        items.clear();

        // タイトルを作る
        Map params = requestUrl.getParams();
        if (params.containsKey("year")) {
            String title = StringUtil.INSTANCE.extractBetweenString(responseText, "<title>", "</");
            // A missing title tag gives an empty header title instead of null.
            if (title == null) {
                title = "";
            }
            // The site prefix is removed from the page title, e.g. "[mixi] 2010年の日記" becomes
            // "2010年の日記".
            String replace = title.replace("[mixi] ", "");
            ElementGroup elementGroup = ElementGroup.Other;
            StringUtil util2 = StringUtil.INSTANCE;
            items.add(new ListItem(ElementKind.CATEGORY, elementGroup, util2.unescapeHtmlSpecialChars(replace), requestUrl.url, R.drawable.cihc_diary, ViewMode.ViewWithMainView));
        } else {
            if (params.containsKey("id")) {
                // 他人の日記
                items.add(MenuRegistry.diaryList);
            } else {
                // 自分の日記
                items.add(MenuRegistry.myDiaryList);
            }
        }

        Document document = Jsoup.parse(responseText);
        // Both block classes are selected so that the last block, which carries its own class, is
        // included.
        Elements blocks = document.select("div.listDiaryBlock, div.listDiaryBlockLast");
        for (Element block : blocks) {
            String title2 = block.select(".listDiaryTitle dt > a").text();
            MyLog.d("listDiaryBlock[" + title2 + "]");

            String url = block.select(".listDiaryTitle dt > a").attr("href");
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
            String date = block.select(".listDiaryTitle dd").text();
            ElementGroup elementGroup2 = ElementGroup.Other;

            // The row title is left empty and the diary title goes in the body slot. The date is
            // the dd text of the title block.
            ListItem item = new ListItem(ElementKind.BASIC_ELEMENT, elementGroup2, "", url, date, title2);

            String comment = block.select("ul.feedback > li:eq(0) a").text(); // MY-MEMO: ex. コメント（1）
            // The full-width parentheses surround the count, e.g. "コメント（12）" gives 12, which is
            // stored in index. When the count text is empty, index is left untouched.
            String commentCount = StringUtil.extractMatchString("コメント\\（([0-9]+?)\\）", comment);
            if (commentCount.length() > 0) {
                item.index = Integer.parseInt(commentCount);
            }
            // tag keeps the whole first feedback link text. It is extended below with the
            // attachment icon's alt text, e.g. "コメント（1） (photo)".
            item.tag = comment;
            // The link text of the second feedback item becomes the name.
            item.name = block.select("ul.feedback > li:eq(1) a").text();

            // Only the image in the first cell of the photo table is used. Without one, thumbUrl
            // is not set.
            String thumb = block.select(".diaryPhoto td:eq(0) img").attr("src");
            if (thumb.length() > 0) {
                item.thumbUrl = thumb;
            }

            String attachedFileIconAlt = block.select(".listDiaryTitle dd img").attr("alt");
            if (attachedFileIconAlt.length() > 0) {
                item.tag = item.tag + " (" + attachedFileIconAlt + ")";
            }
            items.add(item);
        }
        MyLog.d("size: " + blocks.size());
        ListParserUtil.INSTANCE.parse次を表示(responseText, items);

        // History months are appended last, after the diary blocks and whatever parse次を表示 adds.
        addDiaryHistory(responseText, items);
        HtmlBuilder.logCount(items, new StringBuilder("count: "));
    }
}
