/*
 * Turns a community enquete page into an EnqueteTopic whose first comment is the enquete itself,
 * followed by the replies. parse reads the community id from the URL, parses the full response
 * with Jsoup, and runs _parseBody before _parseComments so that the body entry comes first.
 * _parseBody handles two page layouts: it either copies the #editList01 items and adds an answer
 * or results link, or it cleans the .bbsList01 block by shrinking bar images and removing forms.
 * _parseComments reads each dt with its following sibling as one comment and lets
 * _parseOneEnqueteComment build it. Exceptions are logged, and the partly filled topic is
 * returned.
 */
package tkmv.parser

import java.util.regex.Pattern
import jp.quasatro.util.MyLog
import jp.quasatro.util.SplitTimeLogger
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil
import tkmv.model.BbsComment
import tkmv.model.EnqueteTopic
import tkmv.model.UserProfile
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

class MixiCoreEnqueteParser {
    private fun _parseBasicInfo(url: String, topic: EnqueteTopic) {
        // The URL is a plain string here, split into parameters by TkUtil.getParamsFromUrl.
        topic.communityId = TkUtil.getParamsFromUrl(url)["comm_id"]
    }

    private fun _parseBody(doc: Document, topic: EnqueteTopic, url: String) {
        MyLog.dd("start")

        topic.enqueteName = doc.select("dt.bbsTitle span.title").text()
        // The enquete id comes from the URL's id parameter.
        topic.enqueteId = TkUtil.getParamsFromUrl(url)["id"]

        val comment = BbsComment()

        // The presence of #editList01 picks the first layout; otherwise the .bbsList01 layout is
        // used.
        val el = doc.select("#editList01").first()
        if (el != null) {
            MyLog.dd("enquete(1) parser")
            // 最初のcommentとしてアンケート本体を加える
            val buf = StringBuilder(1024 * 128)
            for (e in el.select("ul.editContents > li")) {
                // Items whose dt matches 選択項目 or 集計 are left out of the copied body.
                if (e.select("dt:matches(選択項目|集計)").size >= 1) {
                    continue
                }
                buf.append(e.html())
            }
            // A reply form means the enquete is still unanswered, so the appended link is labelled
            // 回答; otherwise it is labelled 集計, and both call tkmv.doOpenByInternalBrowser.
            if (el.select("form[action^=reply_enquete.pl]").size >= 1) {
                // 未回答（内部ブラウザを開く）
                buf.append("<dl> <dt>回答</dt> <dd><a href=\"javascript:tkmv.doOpenByInternalBrowser();\">回答画面を開く</a> </dd></dl>")
            } else {
                // 回答済み
                buf.append("<dl> <dt>集計</dt> <dd><a href=\"javascript:tkmv.doOpenByInternalBrowser();\">回答画面を開く</a> </dd></dl>")
            }
            comment.body = buf.toString()
        } else {
            MyLog.dd("enquete(2) parser")
            // 最初のcommentとしてアンケート本体を加える
            val bbsList01El = doc.select(".bbsList01").first()
            if (bbsList01El == null) {
                MyLog.ee(".bbsList01 not found")
                // With neither layout found, no body entry is added, so the first comment then
                // sits at index 0.
                return
            }
            var html = bbsList01El.outerHtml()

            // ひとまず、バーを小さく表示する。
            run {
                val m = Pattern.compile(
                        "(<img src=\"https?://img.mixi.net/img/bar.gif\" width=\")([0-9]+)(\")",
                        Pattern.DOTALL
                ).matcher(html)
                val sb = StringBuffer()
                while (m.find()) {
                    try {
                        // Integer division shrinks each bar, so width="150" becomes "50"; if
                        // parsing fails, that match is skipped and the next appendReplacement or
                        // appendTail copies it unchanged.
                        val width = Integer.parseInt(m.group(2)) / 3
                        m.appendReplacement(sb, m.group(1) + width + m.group(3))
                    } catch (e: Exception) {
                        MyLog.w(e)
                    }

                }
                m.appendTail(sb)
                html = sb.toString()
                // Image anchors that run JavaScript are rewritten by MZ3DetailParserUtil before
                // the forms are removed.
                html = MZ3DetailParserUtil.replaceJsImageAnchorToCallable(html)!!

                // form, input を除去する
                html = Pattern.compile("<form.*?>").matcher(html).replaceAll("")
                html = Pattern.compile("</form.*?>").matcher(html).replaceAll("")
                html = Pattern.compile("<input.*?>").matcher(html).replaceAll("")

                // 友人に共有
                val body = StringUtil.replaceAllIncludeLn(html, "<ul class=\"shareButton\">.*?</ul>", "")

                val buf = StringBuilder(1024 * 128)
                // The cleaned HTML is wrapped in a dl, like the first layout's answer block.
                buf.append("<dl>").append(body).append("</dl>")
                html = buf.toString()
            }

            comment.body = html
        }

        topic.comments.add(comment)
    }

    private fun _parseComments(doc: Document, topic: EnqueteTopic, url: String) {
        val logger = SplitTimeLogger()
        logger.add("コメントパーサ")


        val communityAdminEl = doc.select(".formButtons01.deleteComemnt")
        // The admin flag depends only on whether these delete buttons are present, with the class
        // name spelled as it appears in the page.
        topic.isCommunityAdmin = communityAdminEl.size >= 1

        val form = doc.select("form[action^=delete_bbs_comment.pl]")
        // Jsoup's Elements.attr gives an empty string when no delete form exists, and that empty
        // value later blocks delete URLs.
        val deleteUrl = form.attr("action")

        // The parameters and the comment-button lookup below are only logged; they do not change
        // the topic.
        val params = TkUtil.getParamsFromUrl(url)
        if (params.containsKey("comm_id")) {
            MyLog.dd("community id:[" + params["comm_id"] + "]")
        }

        val showCommentButton = doc.select("form[action^=add_community_comment.pl]")
        MyLog.dd("showCommentButton[" + (showCommentButton.size >= 1) + "]")


        // コメント全体
        val commentEls = doc.select("dl.commentList01 > dt")
        if (commentEls.size >= 1) {
            logger.add("コメントHTML len: " + commentEls.size)

            logger.add("コメントループ開始")

            var i = 0
            for (commentEl in commentEls) {
                val commentEl2 = commentEl.nextElementSibling()
                if (commentEl2 != null) {
                    logger.add(
                            "---- コメント[" + i + "/" + commentEls.size + "]"
                    )

                    val comment = _parseOneEnqueteComment(topic.isCommunityAdmin, deleteUrl, topic.communityId, topic.enqueteId, commentEl, commentEl2)
                    topic.comments.add(comment)
                }
                i++
            }
        }

        // When _parseBody added it, index 0 is the enquete body entry, so the range starts at
        // index 1. It is set when at least one comment follows.
        if (topic.comments.size >= 2) {
            topic.commentNoStart = topic.comments[1].commentNo
            topic.commentNoEnd = topic.comments[topic.comments.size - 1].commentNo
        }
        logger.add("完了")
        logger.dump("parseComments")
    }

    private fun _parseOneEnqueteComment(isCommunityAdmin: Boolean, deleteUrl: String, communityId: String?, topicId: String?, commentEl1: Element, commentEl2: Element): BbsComment {
        val comment = BbsComment()

        comment.bbsName = commentEl1.select("span.senderId a").attr("href")
        MyLog.dd("url:" + comment.bbsName)

        // The comment number is the text of the sender link inside the header.
        comment.commentNo = MZ3ParserUtil.parseInt(commentEl1.select("span.senderId a").text())

        val topAnchor = commentEl1.select("div.COMMUNITY_isAnchorEnqueteComment").attr("id")
        // The comment id is the digit run after an underscore in the anchor div's id; an empty
        // result is stored as null.
        comment.commentId = McUtil.nullIfEmpty(StringUtil.extractMatchString("_([0-9]+)", topAnchor))

        MyLog.dd("commentId[" + comment.commentId + "], [" + comment.commentNo + "]")

        comment.createDate = commentEl1.select("span.date").text()

        val detailEl = commentEl2.select("dl.commentContent01")

        // a:eq(1) picks the anchor that is the second among its siblings, which is read as the
        // profile link.
        val profileLinkAnchorEl2 = detailEl.select("a:eq(1)")

        comment.user.nickname = profileLinkAnchorEl2.text()
        comment.user.profileUrl = profileLinkAnchorEl2.attr("href")
        // Jsoup's attr returns the src of the first matching img, taken as the commenter's icon.
        comment.user.iconUrl = detailEl.select("img").attr("src")

        // <p> 以降を削除する
        val dd = detailEl.select("dd").html()
        // The body is the dd's inner HTML with everything from the first p tag onward removed.
        comment.body = StringUtil.replaceAllIncludeLn(dd, "<p.*$", "")!!

        comment.likeButtonData = StringUtil.extractMatchString(
                "<a .*? (data\\-.*?)>",
                detailEl.select("a.likeIcon").outerHtml(),
                null
        )

        comment.likedButtonData = StringUtil.extractMatchString(
                "<a .*? (data\\-.*?)>",
                detailEl.select("a.likedIcon").outerHtml(),
                null
        )

        // The like count is parsed from the number span in the property block.
        comment.iineCount = MZ3ParserUtil.parseInt(
                detailEl.select("div.property span.num").text()
        )

        // いいね！
        val iineUserEls = detailEl.select("ul.JS_likeMember li")
        if (iineUserEls.size >= 1) {
            comment.iineUsers = ArrayList(iineUserEls.size)
            for (iineUserEl in iineUserEls) {
                val iineUser = UserProfile()

                // In this layout a liker's nickname and icon both come from the img inside the
                // link.
                iineUser.nickname = iineUserEl.select("a img").attr("alt")
                iineUser.profileUrl = iineUserEl.select("a").attr("href")
                iineUser.iconUrl = iineUserEl.select("a img").attr("src")

                comment.iineUsers!!.add(iineUser)
            }
        }

        // コミュ管理者で削除フォームがあれば削除可能
        if (isCommunityAdmin && deleteUrl.isNotEmpty()) {
            val url = "delete_bbs_comment.pl?comm_id=${communityId}&id=${topicId}&comment_id=${comment.commentId}"
            comment.feedbackUrl = url
                    .let {
                        when {
                            it == null -> ""
                            it.startsWith("http:") || it.startsWith("https:") -> it
                            it.startsWith("/") -> "https://mixi.jp" + it
                            else -> "https://mixi.jp/" + it
                        }
                    }
        }

        return comment
    }


    fun parse(responseText: String, url: String): EnqueteTopic {
        val topic = EnqueteTopic()
        _parseBasicInfo(url, topic)

        try {
            val doc = Jsoup.parse(responseText)

            // Must run before _parseComments so that the enquete body ends up at index 0.
            _parseBody(doc, topic, url)
            _parseComments(doc, topic, url)
        } catch (e: Exception) {
            MyLog.e(e)
        }

        return topic
    }

    companion object {

        private var sInstance: MixiCoreEnqueteParser? = null

        /**
         * Created lazily on the first read of instance and shared after that.
         */
        val instance: MixiCoreEnqueteParser
            get() {
                if (sInstance == null) {
                    sInstance = MixiCoreEnqueteParser()
                }
                return sInstance as MixiCoreEnqueteParser
            }
    }
}
