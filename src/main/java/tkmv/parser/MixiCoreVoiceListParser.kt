/*
 * Parses a voice timeline page into a VoiceList. parse delegates to parseVoiceList, which cuts out
 * the HTML between the listArea ul and its closing comment marker, parses it with Jsoup and turns
 * each li.archive into a Voice via parseOneVoice. Each voice's comment rows go through
 * parseOneComment in turn. A missing slice or any exception makes parse return null instead of a
 * partial list. getInstance hands out one shared parser.
 */
package tkmv.parser

import tkmv.model.UserProfile
import tkmv.model.Voice
import tkmv.model.VoiceComment
import tkmv.model.VoiceIineUser
import tkmv.model.VoiceList

import java.util.ArrayList

import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil

import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class MixiCoreVoiceListParser {

    /**
     * Builds one VoiceComment from a comment row. Every field is reset first, so an absent element
     * leaves a known default: null text, zero likes, not deletable and no like action.
     */
    private fun parseOneComment(e: Element): VoiceComment {
        val user = UserProfile()
        val comment = VoiceComment()
        comment.comment = null
        comment.commentPostTimeAgo = null
        comment.user = user
        comment.photoUrlLarge = null
        comment.photoUrlSmall = null
        comment.deletable = false
        comment.commentMemberId = null
        comment.commentPostTime = null
        comment.dataCommentPostTime = null
        comment.iineCount = 0
        comment.iineUsers = null
        comment.canIine = false

        var d = e.select("p.commentBody")
        // The text is the paragraph's HTML cut from the first span onward, dropping the time span
        // that the next line reads from the same paragraph d.
        comment.comment = StringUtil.replaceAllIncludeLn(d.html(), "<span.*", "")
        comment.commentPostTimeAgo = d.select(".commentPostTimeAgo").text()

        // The nickname comes from a hidden input's value, while the profile link comes from the
        // anchor with the same class.
        user.nickname = e.select("input.commentNickname").`val`()
        user.profileUrl = e.select("a.commentNickname").attr("href")
        user.iconUrl = e.select("span.thumb img").attr("src")

        comment.photoUrlLarge = McUtil.nullIfEmpty(d.select("span.photo a").attr("href"))
        comment.photoUrlSmall = McUtil.nullIfEmpty(d.select("span.photo img").attr("src"))

        comment.commentMemberId = McUtil.nullIfEmpty(e.select("input.commentMemberId").attr("value"))
        comment.commentPostTime = McUtil.nullIfEmpty(e.select("input.commentPostTime").attr("value"))
        comment.dataCommentPostTime = McUtil.nullIfEmpty(e.select("dl.listIine").attr("data-comment-post-time"))

        // コメントへの削除/イイネ
        comment.deletable = e.select(".JS_deleteCommentButton").size >= 1
        comment.canIine = e.select(".JS_commentFeedbackButton .likeIcon").size >= 1
        val iineCount = e.select(".JS_commentFeedbackCount").text()
        comment.iineCount = MZ3ParserUtil.parseInt(iineCount)

        val iineUsers = e.select(".listIine dd.JS_commentFeedbackMemberLink")
        // The like-user list is created on the first entry, so it stays null when nobody is
        // listed; k is only a local handle for the null check.
        for (s in iineUsers) {
            val n = VoiceIineUser()
            n.nickname = s.select("a").text()
            n.profileUrl = s.select("a").attr("href")
            n.deletable = s.select(".deleteButton").size >= 1
            n.feedbackMemberId = s.attr("data-feedback-member-id")
            if (comment.iineUsers == null) {
                comment.iineUsers = ArrayList<VoiceIineUser>()
            }
            val k = comment.iineUsers
            if (k != null) {
                k.add(n)
            }
            MyLog.dd("コメントにイイネしたユーザー：[$n]")
        }

        return comment
    }

    /**
     * Builds one Voice from an li.archive element: member id and post time come from hidden
     * inputs; text, links, photo and the like list come from the .voiceArea .voiced block d.
     */
    private fun parseOneVoice(e: Element): Voice {
        val voice = Voice()
        voice.memberId = ""
        voice.postTime = ""

        val user = UserProfile()
        voice.user = user

        voice.memberId = e.select("input.memberId").attr("value")
        voice.postTime = e.select("input.postTime").attr("value")

        // ownText takes only the anchor's direct text, skipping child elements; with no anchor the
        // nickname becomes empty.
        user.nickname = e.select(".thumbArea p a").first()?.ownText() ?: ""
        user.iconUrl = e.select(".thumb img").attr("src")
        user.profileUrl = e.select(".thumb a").attr("href")

        // つぶやき部分
        val d = e.select(".voiceArea .voiced")

        // つぶやきテキスト
        val em = d.select("p").first()
        // voiceText, dateText and detailUrl are set only when the block has a paragraph; the text
        // drops everything from the first span, which holds the date and the detail link read
        // below.
        if (em != null) {
            voice.voiceText = StringUtil.replaceAllIncludeLn(em.html(), "<span.*", "")

            // 日時・URL
            var em2 = em.select("span").first()
            voice.dateText = em2?.text()
            voice.detailUrl = em.select("span a").attr("href")
        }

        // 削除リンク
        voice.deleteUrl = McUtil.nullIfEmpty(d.select("a.deleteIcon").attr("href"))

        // Twitterアカウント
        val twitterLink = d.select("span.twitterAccount").select("a")
        voice.twitterAccount = McUtil.nullIfEmpty(twitterLink.text())
        voice.twitterAccountUrl = McUtil.nullIfEmpty(twitterLink.attr("href"))

        // つぶやき画像
        voice.photoUrlLarge = McUtil.nullIfEmpty(d.select("span.voicePhoto a").attr("href"))
        voice.photoUrlSmall = McUtil.nullIfEmpty(d.select("span.voicePhoto img").attr("src"))

        // イイネ
        voice.iineCount = MZ3ParserUtil.parseInt(e.select("span.feedbackTotalCount").text())
        voice.canIine = d.select(".listAction .likeIcon").size >= 1

        val iineUsers = d.select(".iineArea01 .listIine dd")
        if (iineUsers.size >= 1) {
            voice.iineUsers = ArrayList<VoiceIineUser>(iineUsers.size)

            for (s in iineUsers) {
                val n = VoiceIineUser()
                n.nickname = s.select("a.feedbackNickname").text()
                n.profileUrl = s.select("a.feedbackNickname").attr("href")
                n.deletable = s.select("a.deleteButton").size >= 1
                n.feedbackMemberId = s.select(".feedbackMemberId").attr("value")

                voice.iineUsers!!.add(n)
            }
        }

        // コメント
        val more = e.select(".resArea .moreLink01 a")
        // moreCommentUrl is null when there is no more link; commentCount comes from a hidden
        // input, apart from how many rows are parsed below.
        voice.moreCommentUrl = McUtil.nullIfEmpty(more.attr("href"))
        voice.commentCount = MZ3ParserUtil.parseInt(e.select(".resArea input.totalCommentCount").attr("value"))


        // commentList stays unset when there are no rows; otherwise each row is parsed in page
        // order.
        val commentList = e.select(".resArea dl.comment dd.commentRow")
        if (commentList.size >= 1) {
            voice.commentList = ArrayList<VoiceComment>(commentList.size)
            for (s in commentList) {
                voice.commentList?.add(parseOneComment(s))
            }
        }

        MyLog.dd(voice.toString())

        return voice
    }

    /**
     * Returns false when the list slice is missing or parsing throws; voices are added to result
     * one by one as they are parsed.
     */
    private fun parseVoiceList(html: String, result: VoiceList): Boolean {

        val extractList = StringUtil.extractBetweenString(html, "<ul class=\"listArea\">", "<!--/listArea-->")
        if (extractList == null) {
            MyLog.ee("つぶやき一覧抽出失敗")
            return false
        }

        try {
            val doc = Jsoup.parse(extractList)

            val es = doc.select("li.archive")

            for (e in es) {
                result.voiceList.add(parseOneVoice(e))
            }

            return true

        } catch (e: Exception) {
            MyLog.e(e)
            return false
        }

    }

    /**
     * A failed parse gives null, while a slice with no li.archive items gives an empty VoiceList.
     */
    fun parse(responseText: String, url: String): VoiceList? {

        val list = VoiceList()

        if (!parseVoiceList(responseText, list)) {
            return null
        }

        return list
    }

    companion object {

        private var sInstance: MixiCoreVoiceListParser? = null

        /**
         * Creates the instance on the first call and returns that same one afterwards; the parser
         * holds no fields between calls.
         */
        fun getInstance(): MixiCoreVoiceListParser {
            if (sInstance == null) {
                sInstance = MixiCoreVoiceListParser()
            }
            return sInstance as MixiCoreVoiceListParser
        }
    }


}
