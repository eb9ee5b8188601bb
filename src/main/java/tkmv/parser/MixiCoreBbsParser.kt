/*
 * Turns a community BBS topic page into a BbsTopic holding the topic body and its comments. parse
 * cuts the page's body region out of the raw response text, parses it with Jsoup and, unless the
 * page counts as an adult community, runs _parseBody and then _parseComments. _parseBody adds the
 * topic body as the first BbsComment, and _parseComments appends one entry per comment box, so the
 * body sits at index 0 only when its card block was found. _parseBasicInfo has to run first,
 * because the communityId it sets is later put into delete URLs. Any exception inside parse is
 * logged, and the partly filled topic is still returned.
 */
package tkmv.parser

import jp.quasatro.util.MyLog
import jp.quasatro.util.SplitTimeLogger
import jp.quasatro.util.StringUtil
import tkmv.model.BbsComment
import tkmv.model.BbsTopic
import tkmv.model.UserProfile
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import app.activity.MixiUrl

/**
 * Keeps no state of its own, since each parse call fills a new BbsTopic, so the one instance from
 * the companion can be reused.
 */
class MixiCoreBbsParser {
    private fun _parseBasicInfo(url: MixiUrl, topic: BbsTopic) {
        // Reads comm_id from the request URL's query parameters, not from the page.
        topic.communityId = url.params["comm_id"]
    }

    private fun _parseBody(doc: Document, topic: BbsTopic, url: MixiUrl) {
        MyLog.dd("start")

        // Only the first card block is read; without one the method returns before topicId is set
        // or a body entry is added.
        val bodyElement = doc.select(".COMMUNITY_cardBlock").first()
                ?: return

        topic.topicName = bodyElement.select(".COMMUNITY_cardBlockHeader__bbsTitleTopic").text()
        // The topic id also comes from the URL's id parameter rather than from the HTML.
        topic.topicId = url.params["id"]

        val comment = BbsComment()

        // ユーザ名
        val userInfoEl = bodyElement.select(".COMMUNITY_cardBlockUserInfo")

        comment.user.nickname = userInfoEl.select(".COMMUNITY_cardBlockUserInfo__userName").text()
        comment.user.profileUrl = userInfoEl.select(".COMMUNITY_cardBlockUserInfo__userName").attr("href")

        // The avatar is not an img tag, so its URL is pulled out of the inline style's
        // background-image value.
        comment.user.iconUrl = bodyElement.select(".COMMUNITY_cardBlockUserInfo__thumbnail").attr("style").let {
            McUtil.extractImageUrlFromBackgroundImageUrl(it)
        }

        comment.createDate = userInfoEl.select(".COMMUNITY_cardBlockUserInfo__date").text()

        // Edit and delete rights are inferred from whether the dropdown items exist; canDelete is
        // later copied into isCommunityAdmin.
        topic.canEdit = bodyElement.select(".COMMUNITY_dropdown__edit").size >= 1
        topic.canDelete = bodyElement.select(".COMMUNITY_dropdown__delete").size >= 1
        topic.isVisible = true

        // isVisible starts true and is cleared when the page shows either the join-required notice
        // or the comment-limit element; both branches set the same value.
        when {
            // 未参加
            doc.select(".attention:contains(参加する必要があります)").size >= 1 -> {
                topic.isVisible = false
            }
            doc.select(".COMMUNITY_bbsCommentForm__commentLimit").size >= 1 -> {
                topic.isVisible = false
            }
        }


        // Stored as inner HTML, not text, so that markup inside the body is kept.
        comment.body = bodyElement.select(".COMMUNITY_cardBlockBody__item").html()

        // Up to three images are read by position; li:eq(n) matches the n-th li, and when it is
        // missing attr gives an empty string, which is still passed to the extractor.
        bodyElement.select("ul.COMMUNITY_pictureList").let { commentImageListEl ->
            comment.imageUrl1 = commentImageListEl.select("li:eq(0) a").attr("style").let {
                McUtil.extractImageUrlFromBackgroundImageUrl(it)
            }
            comment.imageUrl2 = commentImageListEl.select("li:eq(1) a").attr("style").let {
                McUtil.extractImageUrlFromBackgroundImageUrl(it)
            }
            comment.imageUrl3 = commentImageListEl.select("li:eq(2) a").attr("style").let {
                McUtil.extractImageUrlFromBackgroundImageUrl(it)
            }
        }

        comment.replyUrl = comment.imageUrl1
        comment.reportUrl = comment.imageUrl2
        comment.editUrl = comment.imageUrl3

        // Added before _parseComments runs, so the body comes ahead of every comment.
        topic.comments.add(comment)
    }

    private fun _parseComments(doc: Document, topic: BbsTopic) {
        // Collects labelled time checkpoints that are dumped together at the end under
        // "parseComments".
        val logger = SplitTimeLogger()
        // コメント全体

        logger.add("コメントパーサ")


        // Admin status is taken from the delete permission found in the body card.
        topic.isCommunityAdmin = topic.canDelete
        logger.add("replace開始")


        logger.add("コメントループ開始")

        var i = 0
        // Muted boxes carry this class too and are split off inside _parseOneComment.
        val els = doc.select("div.COMMUNITY_cardBlock__bbsCommentBox")
        for (el in els) {
            i++
            logger.add("---- コメント[$i/${els.size}]")

            // Each comment is parsed in its own try block, so one malformed box is logged and
            // skipped while the others are still kept; a null result, meaning no id was found, is
            // also skipped.
            try {
                logger.add("jsoup化")
                val comment = _parseOneComment(el, topic.communityId, topic.topicId)
                if (comment != null) {
                    topic.comments.add(comment)
                }
            } catch (e: Exception) {
                MyLog.e(e)
            }
        }

        // When _parseBody found the card block, index 0 is the topic body entry, so the range
        // starts at index 1. It is set when at least one entry follows it.
        if (topic.comments.size >= 2) {
            topic.commentNoStart = topic.comments[1].commentNo
            topic.commentNoEnd = topic.comments[topic.comments.size - 1].commentNo
        }
        logger.add("完了")
        logger.dump("parseComments")
    }

    private fun _parseOneComment(el: Element, communityId: String?, topicId: String?): BbsComment? {
        val comment = BbsComment()

        // bbsName holds the href of the comment-number link.
        comment.bbsName = el.select(".COMMUNITY_cardBlockUserInfo__userNumber").attr("href")
        MyLog.dd("url:" + comment.bbsName)

        // The number is the text between "[" and "]" in the number label; for example, a label of
        // "[12]" yields "12", which MZ3ParserUtil.parseInt then turns into a number.
        comment.commentNo = StringUtil.extractBetweenString(
                el.select(".COMMUNITY_cardBlockUserInfo__userNumber").text(),
                "[",
                "]"
        ).let {
            MZ3ParserUtil.parseInt(it)
        }

        // Worked out before the mute check because both paths need it.
        val canDelete = el.select(".COMMUNITY_dropdown__delete").isNotEmpty()

        // Muted boxes take a separate path that reuses this comment, with bbsName and commentNo
        // already filled.
        if (el.hasClass("COMMUNITY_cardBlock__bbsCommentBox--Mute")) {
            // mute item
            return _parseOneCommentAsMute(el, canDelete, communityId, topicId, comment)
        }


        // The id is the digit run after an underscore in the first class name that starts with
        // this prefix, such as JS_commentDeleteTarget_456; nullIfEmpty turns an empty match into
        // null.
        val commentIdPrefix = "JS_commentDeleteTarget_"
        for (className in el.classNames()) {
            if (className.startsWith(commentIdPrefix)) {
                comment.commentId = McUtil.nullIfEmpty(StringUtil.extractMatchString("_([0-9]+)", className))
                break
            }
        }

        // A box with no id is dropped as non-comment data rather than added half-filled.
        if (StringUtil.isEmpty(comment.commentId)) {
            MyLog.ww("idがないのでコメント以外のゴミデータとみなし無視する")
            return null
        }

        MyLog.dd("commentId[" + comment.commentId + "], [" + comment.commentNo + "]")

        comment.createDate = el.select(".COMMUNITY_cardBlockUserInfo__date").text()


        val userNameEl = el.select(".COMMUNITY_cardBlockUserInfo__userName")
        comment.user.nickname = userNameEl.text()
        comment.user.profileUrl = userNameEl.attr("href")
        comment.user.iconUrl = el.select(".COMMUNITY_cardBlockUserInfo__thumbnail").attr("style").let {
            McUtil.extractImageUrlFromBackgroundImageUrl(it)
        }

        // Video embeds are replaced by plain links, a null from any step becomes an empty string,
        // and the last step cuts everything from the first opening ul or div tag through the end,
        // which drops trailing blocks such as picture lists.
        comment.body = el.select(".COMMUNITY_cardBlockBody__item").html().let {
            // Youtubeの埋め込みコードは、リンクのみにする
            MZ3DetailParserUtil.replaceYoutubeEmbedToLink(it)
        }.let {
            // ニコニコ動画の埋め込みコードは、リンクのみにする
            MZ3DetailParserUtil.replaceNicoVideoEmbedToLink(it ?: "")
        }.let {
            StringUtil.replaceAllIncludeLn(it ?: "", "<(ul|div).*$", "")
        } ?: ""

        val imageListEl = el.select(".COMMUNITY_pictureList")
        comment.imageUrl1 = imageListEl.select("li:eq(0) a").attr("style").let {
            McUtil.extractImageUrlFromBackgroundImageUrl(it)
        }
        comment.imageUrl2 = imageListEl.select("li:eq(1) a").attr("style").let {
            McUtil.extractImageUrlFromBackgroundImageUrl(it)
        }
        comment.imageUrl3 = imageListEl.select("li:eq(2) a").attr("style").let {
            McUtil.extractImageUrlFromBackgroundImageUrl(it)
        }

        comment.replyUrl = comment.imageUrl1
        comment.reportUrl = comment.imageUrl2
        comment.editUrl = comment.imageUrl3

        // The captured group is the attribute text from data- onwards in the like anchor's opening
        // tag; for example, an anchor with class="x" data-id="1" gives data-id="1".
        comment.likeButtonData = StringUtil.extractMatchString(
                "<a .*? (data\\-.*?)>",
                el.select("a.COMMUNITY_cardBlockBody__reactionLike.JS_dummyLikeClass").outerHtml(),
                null
        )

        // Same extraction for the anchor shown once the comment has been liked.
        comment.likedButtonData = StringUtil.extractMatchString(
                "<a .*? (data\\-.*?)>",
                el.select("a.COMMUNITY_cardBlockBody__reactionLike--action").outerHtml(),
                null
        )

        comment.iineCount = MZ3ParserUtil.parseInt(
                el.select(".COMMUNITY_cardBlockBody__likeUserCountLink span.JS_feedbackCount").text()
        )

        // いいね！
        val iineUserEls = el.select("ul.JS_likeMember li")
        // iineUsers is only assigned when at least one member is listed, so it stays unset for
        // comments without likers.
        if (iineUserEls.size >= 1) {
            comment.iineUsers = ArrayList(iineUserEls.size)
            for (iineUserEl in iineUserEls) {
                val iineUser = UserProfile()

                // The liker's nickname comes from the link's aria-label, since the link has no
                // visible text.
                iineUser.nickname = iineUserEl.select("a").attr("aria-label")
                iineUser.profileUrl = iineUserEl.select("a").attr("href")
                iineUser.iconUrl = iineUserEl.select(".COMMUNITY_cardBlockBody__likeUser").attr("style").let {
                    McUtil.extractImageUrlFromBackgroundImageUrl(it)
                }

                comment.iineUsers!!.add(iineUser)
            }
        }

        // The delete URL is built from the community, topic and comment ids; because it is
        // relative and has no leading slash, the else branch prefixes the site root.
        if (canDelete) {
            // コメント削除可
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

    /**
     * ミュートしたコメント要素のパース
     */
    private fun _parseOneCommentAsMute(el: Element, canDelete: Boolean, communityId: String?, topicId: String?, comment: BbsComment): BbsComment? {
        // Muted entries are marked deletable whatever canDelete says.
        comment.isDeletable = true

        // For muted boxes the id comes from the data-comment-id attribute instead of a class name.
        comment.commentId = el.attr("data-comment-id")

        // With no number link to read, a relative view URL is built from the comment number and
        // the two ids.
        comment.bbsName = "view_bbs_comment.pl?comment_number=${comment.commentNo}&community_id=${communityId}&bbs_id=${topicId}"

        if (canDelete) {
            // コメント削除可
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

        // A muted comment shows no nickname or icon; only the profile URL is rebuilt from the
        // sender id on the mute dropdown link.
        comment.user.apply {
            nickname = ""
            profileUrl = "https://mixi.jp/show_friend.pl?id=" + el.select("li.COMMUNITY_dropdown__itemMute a").attr("data-comment-sender-id")
            iconUrl = ""
        }

        // The real text is replaced with a fixed placeholder paragraph.
        comment.body = "<p class=\"COMMUNITY_commentContent01Mute\">ミュートしたユーザー</p>"

        return comment
    }

    fun parse(responseText: String, url: MixiUrl): BbsTopic? {
        val topic = BbsTopic()
        _parseBasicInfo(url, topic)

        // 本文
        val div = StringUtil.extractBetweenString(responseText, "<div class=\"COMMUNITY_bodyArea\"", "<div id=\"footerArea\"")
                ?: StringUtil.extractBetweenString(responseText, "<div id=\"bodyMainArea\"", "<div id=\"footerArea\"")
        // Without a body region, the topic is returned holding only the community id.
        if (div == null) {
            MyLog.ee("no html")
            return topic
        }

        try {
            val doc = Jsoup.parse(div)
            when {
                // Locked adult-community pages skip body and comment parsing; the message is built
                // into a local buffer only.
                MZ3DetailParserUtil.isAdultCommunity(doc) -> {
                    topic.isLocked = true

                    val buf = StringBuilder()
                    MZ3DetailParserUtil.addAdultCommunityMessage(buf, doc)
                }
                else -> {
                    _parseBody(doc, topic, url)
                    _parseComments(doc, topic)
                }
            }
        } catch (e: Exception) {
            MyLog.e(e)
        }

        return topic
    }

    companion object {

        /**
         * Created lazily on the first read of instance and shared after that.
         */
        private var sInstance: MixiCoreBbsParser? = null

        val instance: MixiCoreBbsParser
            get() {
                if (sInstance == null) {
                    sInstance = MixiCoreBbsParser()
                }
                return sInstance as MixiCoreBbsParser
            }
    }
}
