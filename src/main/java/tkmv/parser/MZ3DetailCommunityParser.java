/*
 * Turns a downloaded community page body into HTML for display, choosing a path by matching the
 * page URL. parse sends BBS topic, enquete and event pages through parseViewBbsEnqueteEvent, which
 * writes shared CSS and script and then hands the body to a dedicated parser and generator.
 * Community top pages go through parseViewCommunity, which copies jsoup-selected sections and adds
 * join or member links, and any other URL falls to the superclass. Each parsed topic, enquete or
 * event is also kept in the shared CommentFinder, and all output is appended to the caller's
 * StringBuilder.
 */
package tkmv.parser;

import tkmv.R;
import java.util.regex.Pattern;

import parsers.CommunityTopicDetailParser;

import tkmv.model.Article;
import tkmv.model.BbsTopic;
import tkmv.model.CommentFinder;
import tkmv.model.EnqueteTopic;
import tkmv.model.EventInfo;
import tkmv.model.ParseTarget;

import android.content.Context;

import util.HtmlBuilder;

import java.util.HashMap;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;


import app.activity.MixiUrl;

/**
 * コミュニティ関連パーサ。
 *
 */
public final class MZ3DetailCommunityParser extends MZ3DetailParser implements CommunityTopicDetailParser {

    /**
     * Holds the most recently parsed BBS topic, enquete or event. Each call sets only the field
     * for its page kind, so the other two keep values from earlier calls; it is exposed through
     * getMMcCommunityTopic.
     */
    private final CommentFinder mMcCommunityTopic = new CommentFinder();

    public MZ3DetailCommunityParser(Context context, ParseTarget parseTarget, Article option, String location) {
        super(context, parseTarget, option, location);
    }

    /**
     * Replaces the five HTML-special characters so text can sit in markup or in quoted attributes.
     * For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Null text throws.
     */
    private static String escapeHtml(String text) {
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }

    /**
     * Writes the CSS and script shared by BBS, enquete and event pages. The raw CSS resource gets
     * alternating placeholder and value strings, filled here from the option article's name,
     * iconUrl and url, in that order.
     */
    private void _appendBEECssJs(StringBuilder sb) {
        loadRawResourceCss(sb, R.raw.view_bbs_enquete_event, new String[]{
                "%%cssEmColor%%", this.getOption().name,
                "%%cssBaseColor%%", this.getOption().iconUrl,
                "%%cssAnchorColor%%", this.getOption().url
        });
        // The base element makes relative links in the generated page resolve against the site
        // root. Each script function returns early when the tap landed on a link or image, so the
        // link's own action wins; otherwise it passes the tapped element's inner HTML to the tkmv
        // script object.
        HtmlBuilder.appendAll(
                sb, "<base href=\"https://mixi.jp\" />\n",
                "<script type=\"text/javascript\">\n",
                "function doBbsIine(v) {\n",
                "    if (event.target.nodeName == 'A') return;\n"
        );
        HtmlBuilder.appendAll(
                sb, "    if (event.target.nodeName == 'IMG') return;\n",
                "    tkmv.doBbsIine(myReplaceEmojiSymbols(v.innerHTML));\n",
                "}\n",
                "function doBbsDeleteIine(v) {\n"
        );
        HtmlBuilder.appendAll(
                sb, "    if (event.target.nodeName == 'A') return;\n",
                "    if (event.target.nodeName == 'IMG') return;\n",
                "    tkmv.doBbsDeleteIine(myReplaceEmojiSymbols(v.innerHTML));\n",
                "}\n"
        );
        // showBbsCommentMenu also forwards the comment number and id it was called with,
        // unchanged.
        sb.append("\nfunction showBbsCommentMenu(v, commentNo, commentId) {\n" +
                "//    tkmv.log(\"test\");\n" +
                "    // A タグ/IMG タグタップ時は無視(リンクを優先するため)\n" +
                "    if (event.target.nodeName == 'A') return;\n" +
                "    if (event.target.nodeName == 'IMG') return;\n" +
                "//    tkmv.log(v.innerHTML);\n" +
                "    tkmv.showBbsCommentMenu1(myReplaceEmojiSymbols(v.innerHTML), commentNo, commentId);\n" +
                "}\n");
        sb.append("</script>\n");
    }

    /**
     * Parses a BBS topic and either writes an error block or lets MixiCoreBbsGenerator write the
     * page. The topic is stored in the CommentFinder before the check, so even a topic that fails
     * the check stays reachable through getMMcCommunityTopic.
     */
    private void parseViewBbs(String body, StringBuilder sb, String url) {
        // 解析
        final BbsTopic bbsTopic = MixiCoreBbsParser.Companion.getInstance().parse(body, new MixiUrl(url));

        // バックアップ
        this.getMMcCommunityTopic().bbs = bbsTopic;
        MyLog.dd("size: " + bbsTopic.comments.size() + ", isAdultCommunity: " + bbsTopic.isLocked);

        // エラーチェック
        if (bbsTopic.comments.size() <= 0 && !bbsTopic.isLocked) {
            // 0コメントかつ成人限定ではない場合はエラーとして出力
            MyLog.ee(bbsTopic.toString());
            // Reached only when there are no comments and the topic is not locked; a locked topic
            // with no comments still goes to the generator. Both the topic text and the URL are
            // escaped because they land in markup and in an href attribute.
            sb.append("parse error");
            sb.append("<br><hr>\n");
            sb.append("<div>");
            sb.append(escapeHtml(bbsTopic.toString()));
            sb.append("</div>");
            sb.append("<hr>\n");
            sb.append("<div>");
            sb.append("url : <a href=\"" + escapeHtml(url) + "\">" + escapeHtml(url) + "</a>");
            sb.append("</div>");
            return;
        }

        // HTML生成
        final MixiCoreBbsGenerator generator = new MixiCoreBbsGenerator();
        // The generator gets this parser's parse target before it builds the page from the same
        // body, URL and parsed topic.
        generator.setMParseTarget(this.getMParseTarget());
        generator.makeViewBbsHtml(body, sb, url, bbsTopic);
    }

    /**
     * Always writes the shared CSS and script first, then picks the BBS, enquete or event path by
     * URL. parse calls this only for URLs matching the combined pattern, which is the union of the
     * three single patterns, so exactly one branch runs.
     */
    private void parseViewBbsEnqueteEvent(StringBuilder sb, String body, String url) {
        MyLog.dd("[" + url + "]");

        _appendBEECssJs(sb);

        if (Pattern.compile(UrlPatterns.URL_REGEX_VIEW_BBS_BBS_ONLY).matcher(url).matches()) {
            parseViewBbs(body, sb, url);
        } else if (Pattern.compile(UrlPatterns.URL_REGEX_VIEW_BBS_ENQUETE_ONLY).matcher(url).matches()) {
            parseViewEnquete(body, sb, url);
        } else if (Pattern.compile(UrlPatterns.URL_REGEX_VIEW_BBS_EVENT_ONLY).matcher(url).matches()) {
            parseViewEvent(body, sb, url);
        }
    }

    private void parseViewCommunity(StringBuilder sb, String body, String url) {
        MyLog.dd("start [" + url + "]");

        // Any exception while parsing or building is logged and the raw body is appended instead.
        // Output already written by parseViewCommunitySub before the failure stays in front of
        // that body.
        try {
            final Document doc_1 = Jsoup.parse(body);
            parseViewCommunitySub(sb, body, url, doc_1);
        } catch (final Exception e_1) {
            MyLog.ee(e_1);
            sb.append(body);
        }
    }

    /**
     * Builds the community top page from the parsed document in this order: CSS and base, header
     * image, join or member links, side pane, description, topic box, then the hidden
     * member-communities box. A section whose selector finds nothing is logged and left out, and
     * the rest still renders.
     */
    private void parseViewCommunitySub(StringBuilder sb, String body, String url, Document doc) {
        MyLog.dd("start [" + url + "]");

        final long start = System.currentTimeMillis();

        // CSS
        loadRawResourceCss(sb, R.raw.view_community, null);
        sb.append("<style type=\"text/css\">\n");
        // The link colour comes from the option's url field and the dl background from its body
        // field.
        sb.append("div a         { color: " + this.getOption().url + " }\n");
        sb.append("div.contents04 dl {\n");
        sb.append("  background-color: " + this.getOption().body + ";\n");
        sb.append("}\n");
        sb.append("</style>\n");
        sb.append("<base href=\"https://mixi.jp\" />\n");

        // トップ領域
        final Elements imageTag = doc.select(".COMMUNITY_headerBackgroundTitleArea__image");
        sb.append("<div class=\"contents01\">\n");
        sb.append(imageTag.outerHtml() + "\n");
        sb.append("</div>");

        // コミュニティID を取得
        String communityId = "";
        {
            // communityId stays empty when the URL has no id parameter, so the links below then
            // end in a bare id=. The value is escaped because it goes inside href attributes.
            final HashMap<String, String> params = TkUtil.INSTANCE.getParamsFromUrl(url);
            if (params.containsKey("id")) {
                communityId = escapeHtml(String.valueOf(params.get("id")));
                MyLog.dd("community id:[" + communityId + "]");
            }
        }

        // コミュニティ参加ボタン
        if (MZ3DetailParserUtil.INSTANCE.isAdultCommunity(doc)) {
            // 成人向けコミュニティ
            MZ3DetailParserUtil.INSTANCE.addAdultCommunityMessage(sb, doc);

        } else {
            // コミュニティ参加状態を取得
            final Elements joinButton = doc.select(".COMMUNITY_buttonJoin__text");
            // A join button in the page means the user has not joined. That branch shows a join
            // banner plus member-list and bookmark links. The other branch shows member-list,
            // leave, bookmark and invite links.
            if (joinButton.size() >= 1) {
                MyLog.ii("コミュニティ未参加[" + url + "]");

                // 未参加
                StringBuilder ss = new StringBuilder();
                ss.append("<div class=\"heading14\">");
                ss.append("<dl>");
                ss.append("<dt>");
                ss.append("<strong>気になったら、まずは気軽に参加！</strong><br />");
                ss.append("<span class=\"supplement05\">参加すると書き込みもできます。</span>");
                ss.append("</dt>");
                ss.append("<dd><a href=\"join_community.pl?id=");
                ss.append(communityId);
                ss.append("\">");
                ss.append("<img src=\"https://img.mixi.net/img/basic/button/join_community001.gif\" alt=\"このコミュニティに参加\" width=\"165\" height=\"30\" /></a>");
                ss.append("</dd>");
                ss.append("</dl>");
                ss.append("</div>");
                sb.append(ss.toString());

                sb.append("<div class=\"heading14x\">\n");
                sb.append("<ul>\n");

                sb.append(" <li><a href=\"list_member.pl?id=");
                sb.append(communityId);
                sb.append("\">メンバー一覧</a></li>\n");

                sb.append(" <li><a href=\"add_bookmark.pl?id=");
                sb.append(communityId);
                sb.append("&kind=community\">お気に入りに追加</a></li>\n");

                sb.append("</ul>");
                sb.append("</div>");

            } else {
                MyLog.ii("コミュニティ参加済[" + url + "]");

                // 参加済
                StringBuilder ss = new StringBuilder();
                ss.append("<div class=\"heading14x\">\n");
                ss.append("<ul>\n");

                ss.append(" <li><a href=\"list_member.pl?id=");
                ss.append(communityId);
                ss.append("\">メンバー一覧</a></li>\n");

                ss.append(" <li><a href=\"leave_community.pl?id=");
                ss.append(communityId);
                ss.append("\">このコミュニティを退会</a></li>\n");

                ss.append(" <li><a href=\"add_bookmark.pl?id=");
                ss.append(communityId);
                ss.append("&kind=community\">お気に入りに追加</a></li>\n");

                ss.append(" <li><a href=\"invite_community.pl?id=");
                ss.append(communityId);
                ss.append("\">友人に教える</a></li>\n");

                ss.append("</ul>");
                ss.append("</div>");

                sb.append(ss.toString());
            }
        }

        // 左ペイン(コミュニティ情報)
        final Elements sideArea = doc.select(".COMMUNITY_bodyArea__sideArea");
        if (sideArea.size() == 0) {
            // 取得失敗
            MyLog.ee("左ペインコミュニティ情報抽出失敗");
        } else {
            sb.append(sideArea.outerHtml());
        }

        // コミュニティ概要
        final Elements contentsArea = doc.select(".COMMUNITY_bodyArea__contentsArea");
        if (contentsArea.size() == 0) {
            // 取得失敗
            MyLog.ee("コミュニティ情報抽出失敗");
        } else {
            sb.append("<div id=\"communityIntro\">");
            // Only the full-description paragraphs inside the contents area are copied, not the
            // whole area.
            sb.append(contentsArea.select("p.JS_detailsFull").outerHtml());
            sb.append("</div>");
        }

        // トピック等
        final Elements bodyContentBox = doc.select(".COMMUNITY_bodyContentBox");
        if (bodyContentBox.size() == 0) {
            // 取得失敗
            MyLog.ee("トピック等抽出失敗");
        } else {
            sb.append(bodyContentBox.outerHtml());
        }

        // メンバーの参加コミュニティ
        try {
            // タイトル要素を含むボックスを取得する
            String memberHtml = null;

            // Finds the first box title containing the member-communities text. It then walks that
            // title's ancestors from the nearest outward and keeps the first one that carries the
            // COMMUNITY_rightAreaBox class.
            final Element firstElem = doc.select(".COMMUNITY_rightAreaBox__headAreaTitle:contains(メンバーの参加コミュニティ)").first();
            if (firstElem != null) {
                final Elements parents = firstElem.parents();
                if (parents != null) {
                    for (final Element box : parents) {
                        if (box.hasClass("COMMUNITY_rightAreaBox")) {
                            memberHtml = box.outerHtml();
                            break;
                        }
                    }
                }
            }

            if (memberHtml != null && memberHtml.length() != 0) {
                // The string replacement adds the id recommend and a hidden style to every
                // occurrence of that exact class attribute. The menu link written next hides
                // itself and shows the element with id recommend when tapped.
                String noticeHtml = memberHtml.replace("class=\"COMMUNITY_rightAreaBox\"", "id=\"recommend\" class=\"COMMUNITY_rightAreaBox\" style=\"display:none\"");

                sb.append("<div id=\"recommend-menu\">");
                sb.append("<a href=\"javascript:void\" onclick=\"this.style.display='none';document.getElementById('recommend').style.display='block';\">▼メンバーの参加コミュニティ</a>");
                sb.append("</div>\n");
                sb.append(noticeHtml);
            }
        } catch (final Exception e_1) {
            // A failure in this section is only logged, so the page keeps everything written
            // before it.
            MyLog.ee(e_1);
        }

        MyLog.ddWithElapsedTime("parseViewCommunity: end [" + url + "], elapsed[{elapsed}]", start);
    }

    /**
     * Unlike the BBS path, any enquete with no comments is treated as an error; there is no
     * locked-page exception. The parsed enquete is stored before the check.
     */
    private void parseViewEnquete(String body, StringBuilder sb, String url) {

        // 解析
        final EnqueteTopic enquete = MixiCoreEnqueteParser.Companion.getInstance().parse(body, url);

        // バックアップ
        this.getMMcCommunityTopic().enquete = enquete;

        // エラーチェック
        if (enquete.comments.size() <= 0) {
            MyLog.ee(enquete.toString());
            sb.append("parse error");
            sb.append("<br><hr>\n");
            sb.append("<div>");
            sb.append(escapeHtml(enquete.toString()));
            sb.append("</div>");
            return;
        }

        // HTML生成
        final MixiCoreEnqueteGenerator generator = new MixiCoreEnqueteGenerator();
        generator.setMParseTarget(this.getMParseTarget());
        generator.makeViewEventHtml(body, sb, url, enquete);
    }

    /**
     * Follows the same flow as parseViewEnquete, for events. It stores the event, rejects one with
     * no comments, and otherwise hands it to MixiCoreEventGenerator with this parser's parse
     * target.
     */
    private void parseViewEvent(String body, StringBuilder sb, String url) {
        // 解析
        final EventInfo event = MixiCoreEventParser.Companion.getInstance().parse(body, url);

        // バックアップ
        this.getMMcCommunityTopic().event = event;

        // エラーチェック
        if (event.comments.size() <= 0) {
            MyLog.ee(event.toString());
            sb.append("parse error");
            sb.append("<br><hr>\n");
            sb.append("<div>");
            sb.append(escapeHtml(event.toString()));
            sb.append("</div>");
            return;
        }

        // HTML生成
        final MixiCoreEventGenerator generator = new MixiCoreEventGenerator();
        generator.setMParseTarget(this.getMParseTarget());
        generator.makeViewEventHtml(body, sb, url, event);
    }

    @Override
    public CommentFinder getMMcCommunityTopic() {
        return this.mMcCommunityTopic;
    }

    @Override
    public void parse(StringBuilder sb, String body, String url) {
        // A null URL yields no output at all, since every route below is chosen by matching the
        // URL.
        if (url == null) {
            return;
        }

        //---------------------------------------------------
        // BBS/Event/Enquete 共通

        // コミュニティBBS
        if (Pattern.compile(UrlPatterns.URL_REGEX_VIEW_BBS_ENQUETE_EVENT).matcher(url).matches()) {
            // The BBS, enquete and event pattern is tested before the community top pattern. The
            // two patterns are disjoint, and a URL matching neither goes to the superclass parser.
            parseViewBbsEnqueteEvent(sb, body, url);
        } else if (Pattern.compile(UrlPatterns.URL_REGEX_VIEW_COMMUNITY).matcher(url).matches()) {
            // コミュニティトップ
            parseViewCommunity(sb, body, url);
        } else {
            super.parse(sb, body, url);
        }
    }

}
