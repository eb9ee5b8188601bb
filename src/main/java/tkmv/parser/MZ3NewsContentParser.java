/*
 * Turns a fetched news page into the HTML shown in the app. It first writes CSS from a raw
 * resource, with placeholders filled from the Article's name and url, and then a base element.
 * Next come pieces cut from the Jsoup-parsed page in a fixed order: the article body, then the
 * related posts (new layout, else old), then a pair of check and post links, the category news
 * list and the sidebar. A missing section is logged and skipped. The quote text comes from the
 * body, or else from the related posts, and it feeds the post link, so both must be parsed before
 * the button block.
 */
package tkmv.parser;

import tkmv.R;

import tkmv.model.Article;

import android.content.Context;

import java.util.regex.Pattern;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class MZ3NewsContentParser {

    private final Context context;
    /**
     * Supplies the values substituted into the CSS; only its name and url fields are read.
     */
    private final Article option;

    public MZ3NewsContentParser(Context context, Article article) {
        this.context = context;
        this.option = article;
    }

    // ニュース詳細
    public final void parseViewNews(StringBuilder builder, String responseText) {

        // Each later log line reports time since this start, so the figures add up across sections
        // rather than timing each one alone.
        long elapsed_start = System.currentTimeMillis();

        MZ3DetailParserUtil.INSTANCE.loadRawResourceCss(
                context,
                builder,
                R.raw.view_news,
                new String[]{
                        "%%cssEmColor%%", option.name,
                        "%%cssAnchorColor%%", option.url
                });

        // Relative links and image paths in the copied page fragments resolve against the news
        // host through this base element.
        builder.append("<base href=\"https://news.mixi.jp\" />\n\n");
        MyLog.ddWithElapsedTime("parseViewNews: css done [{elapsed}ms]", elapsed_start);


        // Any exception ends parsing early; sections already appended stay in the builder and the
        // error is only logged.
        try {
            Element document = Jsoup.parse(responseText);

            // 本文
            Elements elementsJsQuote = document.select("div.newsArticle");
            // Starts empty so the related-post section can supply it when the body has no quote
            // text; it ends up as the argument of the post link.
            String checkVoiceKey = "";
            if (elementsJsQuote.size() == 0) {
                MyLog.ee("parseViewNews: ニュース本文 抽出失敗");
            } else {
                checkVoiceKey = elementsJsQuote.select("#jsQuoteText").html();

                // つぶやき/チェックボタン削除
                // bottomContents も削除
                elementsJsQuote.select("li.postVoice").remove();
                elementsJsQuote.select("p.checkButton").remove();
                elementsJsQuote.select("div.bottomContents").remove();

                // The removals above act on the Jsoup tree before it is serialized, so those
                // buttons and the bottom block never reach the output.
                String outerHtml = elementsJsQuote.outerHtml();

                // The rewrite below works on this string copy while the tree keeps the original
                // li.postCheck, which the button block reads later; in the match, the first
                // href="..." after the li start is dropped and href="<data-share-url value>" is
                // inserted right after the data-share-url attribute, before the rest of that tag.
                String outerHtmlNews = outerHtml;

                // <li class="postCheck" data-voice-url="/news_check.pl?id=71183774" data-share-url="/view_news.pl?id=71183774"><a href="javascript:void(0);"><span class="count">20</span></a></li>
                // => data-share-url を href にセットする

                // チェックボタン
                outerHtmlNews = StringUtil.INSTANCE.replaceAllIncludeLn(outerHtmlNews, "(<li class=\"postCheck\".*?)(href=\".*?\")(.*?data-share-url=\"(.*?)\")(.*?>)", "$1$3 href=\"$4\"$5");

                // Images from the news image host are wrapped in links to themselves before the
                // body is written.
                builder.append(replaceNewsImageToLink(outerHtmlNews));
                builder.append("\n\n");
            }
            MyLog.ddWithElapsedTime("parseViewNews: ニュース本文 done [{elapsed}ms]", elapsed_start);


            // 関連投稿
            Elements elementsRelationalEntry02 = document.select("div.relationalPost02");
            if (elementsRelationalEntry02.size() == 0) {
                MyLog.ww("parseViewNews: ニュース関連投稿 抽出失敗");
            } else {
                // The body's quote text takes priority; this fallback is used only when that text
                // was empty.
                if (checkVoiceKey.isEmpty()) {
                    checkVoiceKey = elementsRelationalEntry02.select(".jsQuoteText").html();
                }

                // Reaction widgets, lead-to links, form inputs, notices and headings are removed
                // so only the posts themselves remain.
                elementsRelationalEntry02.select(".reactionArea").remove();
                elementsRelationalEntry02.select(".leadTo").remove();
                elementsRelationalEntry02.select("input").remove();

                // 新形式の「注意」も削除
                elementsRelationalEntry02.select("p.attention").remove();

                // ヘッダも削除
                elementsRelationalEntry02.select(".postHeading").remove();

                // The feedback pattern below has no flags, so an anchor whose tag or text spans a
                // line break stays a link.
                String htmlOnly2 = elementsRelationalEntry02.outerHtml();

                // 「イイネ！」リンクをテキストに置き換える
                builder.append(Pattern.compile("<a class=\"jsFeedback\".*?>イイネ！</a>").matcher(htmlOnly2).replaceAll("イイネ！"));
                builder.append("\n\n");
            }
            MyLog.ddWithElapsedTime("parseViewNews: ニュース関連投稿 done [{elapsed}ms]", elapsed_start);


            // 関連投稿（従来形式）
            if (elementsRelationalEntry02.size() == 0) {
                // The old-format block is read only when the new-format block was absent, so at
                // most one of the two is written.
                Elements elementsRelationalEntry = document.select("div.relationalPost");

                if (elementsRelationalEntry.size() == 0) {
                    MyLog.ww("parseViewNews: ニュース関連投稿(旧形式) 抽出失敗");
                } else {
                    // ヘッダも削除
                    elementsRelationalEntry.select(".heading07").remove();

                    // 「イイネ！」リンクを正規表現でテキストに置き換える
                    String htmlOnly2 = elementsRelationalEntry.outerHtml();
                    builder.append(Pattern.compile("<a class=\"jsFeedback\".*?>イイネ！</a>").matcher(htmlOnly2).replaceAll("イイネ！"));
                    builder.append("\n\n");
                }
                MyLog.ddWithElapsedTime("parseViewNews: ニュース関連投稿(旧形式) done [{elapsed}ms]", elapsed_start);
            }

            // ボタン類のインジケータ
            builder.append("\n<div class=\"btn\">\n");
            // Read from the tree, not the rewritten string; with no postCheck item Jsoup's attr
            // gives an empty string, so the link gets an empty href.
            String checkVoiceUrl = elementsJsQuote.select("li.postCheck").attr("data-share-url");
            builder.append("<a class=\"postCheck\" href=\"" + escapeHtmlAttribute(MZ3ParserUtil.INSTANCE.escapeJsString(checkVoiceUrl)) + "\">チェックする</a> <br>\n");
            // The HTML parser decodes the attribute first and the script reads the string
            // afterward, so JS escaping is applied innermost; % becomes %25 because a javascript:
            // URL is percent-decoded before it runs.
            builder.append("<a class=\"postVoice\" href=\"javascript:tkmv.doUpdateNewsVoice('" + escapeHtmlAttribute(MZ3ParserUtil.INSTANCE.escapeJsString(checkVoiceKey).replace("%", "%25")) + "');\">つぶやく</a> \n");
            builder.append("</div>\n\n");
            MyLog.ddWithElapsedTime("parseViewNews: つぶやく/チェックボタン done [{elapsed}ms]", elapsed_start);


            // 関連ニュース
            Elements elementsOption = document.select("div.categoryNewsList");
            // The category news list is copied as-is, with no pruning.
            if (elementsOption.size() == 0) {
                MyLog.ee("parseViewNews: 関連ニュース 抽出失敗");
            } else {
                builder.append(elementsOption.outerHtml());
                builder.append("\n\n");
            }
            MyLog.ddWithElapsedTime("parseViewNews: 関連ニュース done [{elapsed}ms]", elapsed_start);


            // 右サイドバー
            Elements contentBodySub = document.select("div#bodySub");
            if (contentBodySub.size() == 0) {
                MyLog.ee("parseViewNews: 右サイドバー 抽出失敗");
            } else {
                // mixi ad
                // <div class="adBanner"><ul><li>〜</li></ul></div>
                contentBodySub.select(".adBanner").remove();

                // Ad banners were removed from the tree just above, so the sidebar is written
                // without them.
                builder.append(contentBodySub.outerHtml());
                builder.append("\n\n");
            }
            MyLog.ddWithElapsedTime("parseViewNews: 右サイドバー done [{elapsed}ms]", elapsed_start);

        } catch (Exception e) {
            MyLog.ee(e);
        }
    }

    /**
     * Entity-encodes the five characters that can end or break a quoted attribute, e.g. a"b<c
     * becomes a&quot;b&lt;c; value must be non-null because its length is read first.
     */
    private static String escapeHtmlAttribute(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Example: <img src="HOST/a.jpg" alt=""> becomes <a href="HOST/a.jpg"><img src="HOST/a.jpg"
     * alt=""></a> when HOST is the news image host; other images are left as they are, and null
     * gives null.
     */
    public final String replaceNewsImageToLink(String outerHtml) {

        if (outerHtml == null) {
            return null;
        }

        // ニュースの画像タグをリンクに変換する
        return StringUtil.INSTANCE.replaceAllIncludeLn(outerHtml, "(<img [^>]*src=\")(https://news-image.mixi.net/[^\"]+)(\"[^>]*?>)", "<a href=\"$2\">$1$2$3</a>");
    }
}
