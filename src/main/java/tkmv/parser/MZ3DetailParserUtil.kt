/*
 * Holds stateless helpers shared by the detail parsers: counts taken from raw page HTML, rewrites
 * of API URLs and embedded players into plain links, a jsoup check for an age-confirmation page,
 * and loaders that wrap a raw resource in a style or script tag. Each function works only on its
 * arguments, and the only side effect is appending to a caller's StringBuilder.
 */
package tkmv.parser

import android.content.Context
import java.io.IOException
import java.util.regex.Pattern
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import org.jsoup.nodes.Document

/**
 * 各種 MZ3DetailParser で共通的に利用するユーティリティ。
 *
 *
 */
object MZ3DetailParserUtil {

    /**
     * Parses the digits captured from the comment-count heading, so a heading showing 12 gives 12,
     * and an empty match gives 0.
     */
    fun extractCountFromViewVoiceHtml(responseText: String): Int {
        val str = StringUtil.extractMatchString(
                "<h3>コメント[(]<span class=\"commentCount\">([0-9]+)</span>",
                responseText)

        return if (str.isEmpty()) {
            0
        } else Integer.parseInt(str)
    }

    fun extractCountFromDiaryHtml(responseText: String): Int {
        // A page that holds the full-view diary link yields 0 without any rows being counted.
        if (responseText.contains("view_diary.pl?full=1")) {
            return 0
        }

        val commentsString = StringUtil.extractBetweenString(responseText,
                "<div class=\"commentListArea\">",
                "<!--/commentListArea--></div>") ?: return 0

        // The result is the number of commentRow items between the list markers, and a missing
        // list area also yields 0.
        val spans = StringUtil.extractMatchStrings("(<li class=\"commentRow\">)", commentsString)

        return spans.size
    }

    /**
     * messageView API の URL を PC版Web の URL に変換する。
     *
     *
     * 以下の形式の URL を対象とする。
     *
     * * https://api.mixi-platform.com/2/messages/@me/@inbox/{id}
     * * https://api.mixi-platform.com/2/messages/@me/@outbox/{id}
     *
     *
     * 変換後の URL は https://mixi.jp/view_message.pl?id=*ID*&box=*BOX* であり、
     * box パラメータで受信/送信の違いを表す。
     *
     * @param url 変換前URL
     * @return 変換後URL
     */
    fun messageViewApiUrlToWebUrl(url: String): String {

        val regex = "^https://api\\.mixi-platform\\.com/2/messages/@me/@(inbox|outbox)/([0-9a-z]+)(\\?.*)?$"
        val pattern = Pattern.compile(regex)

        val matcher = pattern.matcher(url)
        // Both ends of the pattern are anchored, so only a whole matching URL is rewritten and any
        // other input comes back unchanged. For example, .../@inbox/ab12?x=1 becomes
        // view_message.pl?id=ab12&box=inbox, and the query is dropped. Ids containing capital
        // letters do not match.
        return matcher.replaceAll("https://mixi.jp/view_message.pl?id=$2&box=$1")
    }


    fun addAdultCommunityMessage(sb: StringBuilder, doc: Document) {
        sb.append("<div>アダルトコミュニティ確認</div><br />")
        // Appends the outer HTML of every div.messageArea in the document. When there is none,
        // only the heading is added.
        sb.append(doc.select("div.messageArea").outerHtml())
    }

    /**
     * mixi.jp が openBrWindow を使った JavaScript 呼び出しを行っているため、
     * MZ3 自身に対して呼び出すことができるように書き換える。
     *
     */
    fun replaceJsImageAnchorToCallable(s: String?): String? {
        var s = s
        if (s == null) {
            return s

        }

        var regex = "MM_openBrWindow"
        // mixi.jp が openBrWindow を使った JavaScript 呼び出しを行っているため、MZ3 自身に対して呼び出すことができるように書き換える。
        s = Pattern.compile(regex).matcher(s).replaceAll("tkmv.MM_openBrWindow")
        return s
    }

    /**
     * 埋め込みの YouTube 動画を A タグに差し替える
     *
     */
    fun replaceYoutubeEmbedToLink(s: String?): String? {
        // Lazy quantifiers make each match end at the first closing div after the video id. That
        // id then fills both the href and the visible text.
        val regex = "<div [^>]*data-provider-name=\"YouTube\".*?data-video-id=\"(.*?)\".*?</div>"
        val replace = "<a href=\"https://www.youtube.com/v/$1\">https://www.youtube.com/v/$1</a><br />"
        return StringUtil.replaceAllIncludeLn(s, regex, replace)
    }

    /**
     * 埋め込みの ニコニコ動画を A タグに差し替える
     *
     */
    fun replaceNicoVideoEmbedToLink(s: String?): String? {
        // Unlike the YouTube pattern, this one runs through a second closing div after the video
        // id.
        val regex = "<div [^>]*data-provider-name=\"nicovideo\".*?data-video-id=\"(.*?)\".*?</div>.*?</div>"
        val replace = "<a href=\"https://www.nicovideo.jp/watch/$1\">ニコニコ動画($1)</a><br />"
        return StringUtil.replaceAllIncludeLn(s, regex, replace)
    }

    fun isAdultCommunity(doc: Document): Boolean {
        // Returns true only when both an alert paragraph and an input whose value is 同意する exist.
        if (doc.select("p.messageAlert").size >= 1) {
            return if (doc.select("input[value=同意する]").size >= 1) {
                true
            } else false

        }
        return false
    }

    /**
     * raw リソースの CSS を読み込み、置換情報を適用して style タグとして出力する。
     *
     *
     * @param sb        出力buffer
     * @param resId     ResourceのID
     * @param replaces  置換情報(置換前, 置換後 の組の並び)
     */
    fun loadRawResourceCss(context: Context, sb: StringBuilder, resId: Int, replaces: Array<String>?) {
        val `is` = context.resources.openRawResource(resId)

        sb.append("<style type=\"text/css\">\n")
        try {
            var css = IOUtil.inputStreamToString(`is`)

            // 置換処理
            if (replaces != null) {
                // This exception is not an IOException, so it escapes the catch after the opening
                // style tag has already been appended.
                if (replaces.size % 2 != 0) {
                    throw IllegalArgumentException("invalid length of replaces argument[" + replaces.size + "]")
                }
                // Entries are read as pairs in array order: with ["%%a%%", "red"], every %%a%% in
                // the CSS becomes red. Later pairs see the text produced by earlier ones.
                for (i in 0 until replaces.size / 2) {
                    val pattern = replaces[i * 2]
                    val replacement = replaces[i * 2 + 1]
                    if (pattern != null && replacement != null) {
                        css = css.replace(pattern, replacement)
                    }
                }
            }
            sb.append(css)
        } catch (e: IOException) {
            // After a read failure the style element is still closed, which leaves an empty style
            // block.
            MyLog.ee(e)
        }

        sb.append("\n</style>\n")
    }

    /**
     * Uses the same wrapping as the CSS loader but performs no replacement, and a read failure is
     * logged and leaves an empty script element.
     */
    fun loadRawResourceJs(context: Context, sb: StringBuilder, resId: Int) {
        val `is` = context.resources.openRawResource(resId)

        sb.append("<script type=\"text/javascript\">\n")
        try {
            val js = IOUtil.inputStreamToString(`is`)
            sb.append(js)
        } catch (e: IOException) {
            MyLog.e(e)
        }

        sb.append("\n</script>\n")
    }
}
