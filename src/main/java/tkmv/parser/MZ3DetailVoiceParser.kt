/*
 * Turns a downloaded voice page into self-contained HTML appended to a StringBuilder, choosing the
 * path by URL. Recent and list pages go through MixiCoreVoiceListParser and
 * MixiCoreVoiceListGenerator. A single-voice page is first trimmed by regex and then rewritten
 * with jsoup, and every other URL is left to the base parser. Both voice paths begin with
 * appendVoiceHeader. Action links are rewired by setting onclick to JavaScript handler names, and
 * report links are inserted beside like icons. A separate method builds a stripped copy of one
 * voice for comment replies.
 */
package tkmv.parser

import tkmv.R

import android.content.Context
import app.activity.MixiUrl
import java.net.URLEncoder
import java.util.regex.Pattern
import jp.quasatro.util.MyLogger
import jp.quasatro.util.StringUtil
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import tkmv.model.Article
import tkmv.model.ParseTarget

class MZ3DetailVoiceParser(context: Context, parseTarget: ParseTarget, option: Article, myDataVersionMemo: String?)
    : MZ3DetailParser(context, parseTarget, option, myDataVersionMemo) {

    private val logger = MyLogger("")

    /**
     * Regex.matches needs the whole URL to match, so both http and https work but the host must be
     * exactly mixi.jp. A null URL appends nothing.
     */
    override fun parse(sb: StringBuilder, responseText: String, url: String?) {
        if (url == null) {
            return
        }

        if (Regex("""https?://mixi\.jp/(recent_voice|list_voice)\.pl.*""").matches(url)) {
            // 最近のつぶやき/じぶんのつぶやき

            parseRecentVoice(sb, responseText, url)
        } else if (Regex("""https?://mixi\.jp/view_voice\.pl.*""").matches(url)) {
            // つぶやき詳細

            parseViewVoice(sb, responseText, url)
        } else {
            super.parse(sb, responseText, url)
        }

    }

    private fun parseRecentVoice(sb: StringBuilder, responseText: String, url: String) {
        logger.dd("start")

        // The header and script are written before parsing, so they are present even when the
        // parse fails.
        appendVoiceHeader(sb, R.raw.recent_voice)
        MZ3DetailParserUtil.loadRawResourceJs(context, sb, R.raw.recent_voice_js)

        // 本文抽出
        val voiceList = MixiCoreVoiceListParser.getInstance().parse(responseText, url)
        // When the list cannot be parsed, the raw messageArea block is copied with its markers
        // restored. If that block is also missing, a fixed failure text is appended instead.
        if (voiceList == null) {
            logger.ee("パース失敗")

            // パースできなかった場合は messageArea だけを返す
            val messageArea = StringUtil.extractBetweenString(responseText,
                    "<div class=\"messageArea\">",
                    "<!--/messageArea-->")
            if (messageArea != null) {
                sb.append("<div class=\"messageArea\">")
                sb.append(messageArea)
                sb.append("<!--/messageArea-->")
            } else {
                sb.append("HTML解析失敗")
            }
            return
        }

        MixiCoreVoiceListGenerator().makeRecentVoiceHtml(voiceList, sb, responseText, url)
    }

    /**
     * The order of steps matters: string-level regex removals run on the raw body first, then
     * jsoup rewrites the cleaned markup, and the comment button is added to the final text last.
     */
    private fun parseViewVoice(sb: StringBuilder, responseText: String, url: String) {
        logger.dd("start")

        appendVoiceHeader(sb, R.raw.view_voice)

        val body = StringUtil.extractBetweenString(responseText,
                "<!--[BodyMainArea]-->",
                "<!--/[BodyMainArea]-->")
        // Without the body markers, only the header and an error text are emitted.
        if (body == null) {
            logger.e("本文抽出失敗")
            sb.append("本文抽出失敗")
            return
        }
        sb.append("\n")

        MZ3DetailParserUtil.loadRawResourceJs(context, sb, R.raw.view_voice_js)

        // Each li-wrapped 削除 link keeps its original href as the argument of tkmv.doDeleteVoiceVV,
        // so href="d.pl?x" becomes onclick="tkmv.doDeleteVoiceVV('d.pl?x');".
        var preBody: String? = body

        // 削除リンクを JavaScript 呼び出しに差し替える
        preBody = Pattern.compile("""<li><a class="deleteIcon[^"]*?" href="(.*?)">削除</a></li>""").matcher(preBody)
                .replaceAll("""<li><a class="deleteIcon" href="javascript:void(0);" onclick="tkmv.doDeleteVoiceVV('$1');">削除</a></li>""")

        // JavaScript 無効時の画面を削除
        preBody = StringUtil.replaceAllIncludeLn(preBody, "<noscript>.*?</noscript>", "")

        // hidden 以外の input を削除
        preBody = StringUtil.deleteMatchStringsButNotContains(preBody ?: "", "<input.*?>", "type=\"hidden\"")

        // form を削除
        preBody = Pattern.compile("<form.*?>").matcher(preBody).replaceAll("")
        // Opening and closing form tags are removed separately, and the contents of the form stay
        // in place.
        preBody = Pattern.compile("</form>").matcher(preBody).replaceAll("")

        // 「<div class="commentInputArea02">～<!--/commentInputArea02-->」を削除
        preBody = StringUtil.replaceAllIncludeLn(preBody, "<div class=\"commentInputArea02\">.*?<!--/commentInputArea02-->", "")

        // officialNotify の div も削除
        preBody = StringUtil.replaceAllIncludeLn(preBody, "<div class=\"officialNotify\".*?>.*?</div>", "")

        // textarea を削除
        preBody = Pattern.compile("<textarea.*?>.*?</textarea>").matcher(preBody!!).replaceAll("")

        // A null result from the last removal becomes an empty string, so jsoup always receives
        // text to parse.
        preBody = StringUtil.replaceAllIncludeLn(preBody, "<ul class=\"utilityLinks03\">.*?</ul>", "") ?: ""

        // Any exception here is logged, and preBody keeps the regex-cleaned text because it is
        // reassigned only after every jsoup edit has finished. In that case the output lacks the
        // handlers and report links.
        try {
            val document = Jsoup.parse(preBody)

            val divViewVoice = document.select("div.permalink")

            //  通報リンクを追加
            val mixiUrl = MixiUrl(url)
            val params = mixiUrl.params
            // keys joins owner_id and post_time from the page URL with an encoded colon, so
            // owner_id=12 and post_time=34 give keys=12%3A34. The from parameter carries the page
            // URL encoded as UTF-8.
            val reportUrl = "http://mixi.jp/support_report.pl" + "?type=voice" + "&keys=" + params["owner_id"] + "%3A" + params["post_time"] + "&from=" + URLEncoder.encode(url, "UTF-8")
            // A report link followed by a space is inserted before each like icon inside the
            // permalink block.
            for (likeIcon in divViewVoice.select("a.likeIcon")) {
                likeIcon.before(createReportLink(document, reportUrl))
                likeIcon.before(" ")
            }

            // つぶやきへの「いいね！」
            // class="likeIcon" href="javascript:;" data-post-time="xxx" data-owner-id="xxx"
            divViewVoice.select("li > a.likeIcon").attr("onclick", "doRecentVoiceIine(this);")
            // つぶやきへの「返事」
            // class="commIcon" href="javascript:;" data-member-name="xxx" data-member-id="xxx" data-post-time="xxx" data-owner-name="xxx" data-owner-id="xxx"
            divViewVoice.select("li > a.commentIcon").attr("class", "commIcon").attr("href", "javascript:void(0);").attr("onclick", "doReplyVoice(this);")
            // メンバー名の補足情報表示リンク
            divViewVoice.select("div.viewVoice a.JS_showViewerListLink").attr("onclick", "showVoiceViewerList(this);")
            // 画像
            divViewVoice.select("span.voicePhoto > img").attr("onclick", "doShowVoiceImage(this);")

            // いいね！一覧
            val divVoiceIine = document.select("div.voiceIine01")

            // [削除]
            divVoiceIine.select("a.deleteButton").attr("onclick", "doDeleteVoiceIineVV(this);")
            // [メンバーを確認する] : href を差し替える
            divVoiceIine.select("a.feedbackMemberListButton").attr("href", "javascript:tkmv.openAsWebStyle();")


            // コメント部分
            val elements = document.select("li.commentRow")
            // Each comment row is rewired on its own, so its selectors reach only that row's links
            // and inputs.
            for (element in elements) {


                // 「いいね！」 class="likeIcon" href="javascript:void(0);" data-member-name="xxx" data-member-id="xxx" data-post-time="xxx" data-owner-name="xxx" data-owner-id="xxx"
                element.select("ul.listAction > li > a.likeIcon").attr("onclick", "doIineVoiceCommentVV(this);")
                // 「削除」 class="deleteIcon" href="javascript:void(0);" data-post-time="xxx"
                element.select("ul.listAction > li > a.deleteIcon").attr("onclick", "doDeleteVoiceCommentVV(this);")
                // 「返信」 class="commIcon" href="javascript:void(0);" data-member-name="xxx" data-member-id="xxx" data-post-time="xxx" data-owner-name="xxx" data-owner-id="xxx"
                element.select("ul.listAction > li > a.commentIcon").attr("class", "commIcon").attr("onclick", "doReplyVoiceComment(this);")

                // [削除] 「いいね！」削除 : data-owner-id="xxx" data-post-time="xxx"
                element.select("dd.JS_commentFeedbackMemberLink > a.deleteIcon").attr("onclick", "doDeleteVoiceCommentIineVV(this);")

                // 「いいね！」に通報リンクを追加
                val elementsLike = element.select("ul.listAction > li > a.likeIcon")
                for (elementLike in elementsLike) {
                    val elementLikeLi = elementLike.parent() ?: continue

                    // keys joins four values with encoded colons: data-owner-id and data-post-time
                    // from the icon's li, then the row's commentMemberId and commentPostTime input
                    // values. A missing attribute or input contributes an empty string, and only
                    // hidden inputs survived the earlier removal.
                    val reportLikeUrl = ("https://mixi.jp/support_report.pl?type=voice_comment"
                            + "&keys=" + elementLikeLi.attr("data-owner-id") + "%3A" + elementLikeLi.attr("data-post-time") + "%3A" + element.select("input.commentMemberId").attr("value") + "%3A" + element.select("input.commentPostTime").attr("value")
                            + "&from=" + URLEncoder.encode(url, "UTF-8"))
                    elementLike.before(createReportLink(document, reportLikeUrl))
                    elementLike.before(" ")
                }
            }
            // Serializing the whole document replaces the trimmed body with jsoup's full output,
            // including the html, head and body wrappers it adds.
            preBody = document.html()
        } catch (e: Exception) {
            logger.e(e)
        }

        // Every end-of-VoiceComment marker is followed by a list holding one comment button that
        // calls doReplyVoice.
        sb.append(preBody!!.replace(
                "<!--/[VoiceComment]-->",
                "<!--/[VoiceComment]-->\n" +
                        "<ul class=\"listAction\">\n" +
                        " <li><a class=\"commIcon\" href=\"javascript:void(0);\" onclick=\"doReplyVoice(this);\">コメント</a></li>\n" +
                        "</ul>\n"))
    }

    /**
     * ComposeActivity のコメント返信用に、操作リンクを除いたつぶやきの HTML を返す
     */
    fun makeVoiceHtmlForComposeActivityCommentReply(liTagInnerHtml: String): String {
        // Builds a standalone page from these parts in order: the common header, the voice CSS, a
        // rule forcing comment dt elements visible, the given li content inside a listArea archive
        // item, and the common footer.
        logger.ii("start")

        val sb = StringBuilder()
        appendCommonHtmlHeader(sb)
        appendVoiceHeader(sb, R.raw.recent_voice)
        sb.append("<style type=\"text/css\">\n")
        sb.append(".comment dt { visibility: visible !important; line-height: auto !important;}\n")
        sb.append("</style>\n")
        sb.append("<ul class=\"listArea\">")
        sb.append("<li class=\"archive\">")

        var result: String? = liTagInnerHtml
        // 「いいね！」？を消す
        // <li><img src="https://img.mixi.net/img/new/myHome/icon_like.png" /><a class="likeIcon" href="javascript:void(0);" ...
        result = StringUtil.replaceAllIncludeLn(result, "<li><img.*?><a class=\"likeIcon\".*?</li>", "")
        // <li><a class="likeIcon" href="javascript:void(0);" ...
        result = StringUtil.replaceAllIncludeLn(result, "<li><a class=\"likeIcon\".*?</li>", "")

        // 「コメント」？を消す
        // <li><img src="https://img.mixi.net/img/new/myHome/icon_comments.png" /><a class="commIcon" href="javascript:void(0);"...
        result = StringUtil.replaceAllIncludeLn(result, "<li><img.*?><a class=\"commIcon\".*?</li>", "")
        // <li><a class="commIcon" href="javascript:void(0);"...
        result = StringUtil.replaceAllIncludeLn(result, "<li><a class=\"commIcon\".*?</li>", "")
        // After the li-wrapped like and comment entries are gone, any remaining bare commIcon
        // anchor is dropped as well.
        result = StringUtil.replaceAllIncludeLn(result, "<a class=\"commIcon\".*?</a>", "")

        // [削除]
        result = StringUtil.replaceAllIncludeLn(result, "<span class=\"operation\".*?</span>", "")

        sb.append(result)
        appendCommonHtmlFooter(sb)
        return sb.toString()
    }

    companion object {

        /**
         * Appended by appendVoiceHeader after the resource CSS.
         */
        private const val EMOTION_COLOR_CSS_LINK = "<link rel=\"stylesheet\" type=\"text/css\" href=\"https://img.mixi.net/static/css/emoticon_color.css?1359958437\" />\n"
    }

    /**
     * The element is created unattached, and callers place it with before().
     */
    private fun createReportLink(document: Document, href: String): Element {
        return document.createElement("a").attr("href", href).text("通報する")
    }

    private fun appendVoiceHeader(sb: StringBuilder, resourceId: Int) {

        // CSS
        loadRawResourceCss(sb, resourceId, arrayOf("%%cssEmColor%%", option.name, "%%cssBaseColor%%", option.iconUrl, "%%cssAnchorColor%%", option.url))

        // emotion color CSS
        sb.append(EMOTION_COLOR_CSS_LINK)

        // 相対URLを絶対URLにするための base タグ
        sb.append("<base href=\"https://mixi.jp\" />\n")
    }

}
