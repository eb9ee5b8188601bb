/*
 * Turns a community event page into an EventInfo. parse reads the ids from the URL query, cuts the
 * HTML down to the part between the bodyArea and footerArea divs, and parses that once with Jsoup.
 * The same Document then goes to _parseBody and after it to _parseComments. _parseBody must run
 * first: it puts the organizer's post at index 0 of k.comments, and _parseComments counts on that
 * slot when it sets lastCommentNo. Each comment list item is parsed by _parseOneComment, which
 * returns null for items without a comment id. getInstance hands out one shared parser.
 */
package tkmv.parser

import tkmv.model.BbsComment
import tkmv.model.EventInfo
import tkmv.model.UserProfile

import java.util.ArrayList

import jp.quasatro.util.MyLog
import jp.quasatro.util.SplitTimeLogger
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

/**
 * イベントパーサ
 */
class MixiCoreEventParser {

    /**
     * Takes comm_id and id from the page URL's query; these ids are later joined into each
     * comment's delete URL, so this must run before _parseComments.
     */
    private fun _parseBasicInfo(k: EventInfo, url: String) {
        val params = TkUtil.getParamsFromUrl(url)
        k.communityId = params["comm_id"]
        k.eventId = params["id"]
    }

    /**
     * Fills the event-level fields of k and builds the organizer's post as a BbsComment, appended
     * so it sits at index 0 ahead of the replies. Jsoup select on missing blocks returns an empty
     * set, so absent sections give empty strings rather than exceptions.
     */
    private fun _parseBody(document: Document, k: EventInfo) {
        MyLog.dd("start")

        // 本体を取得する＝1レス目のみの解析
        k.title = document.select(".COMMUNITY_EVENT_eventTitleBlock__eventTitle").html()

        val body = BbsComment()
        // e is reused as a cursor for each block below; nickname, profile link and icon all come
        // from the same organizer user element, the icon parsed out of its inline style.
        var e = document.select(".COMMUNITY_EVENT_organizerBlock")

        body.user.nickname = e.select(".COMMUNITY_EVENT_organizerBlock__user").text()
        body.user.profileUrl = e.select(".COMMUNITY_EVENT_organizerBlock__user").attr("href")
        body.user.iconUrl = McUtil.extractImageUrlFromBackgroundImageUrl(e.select(".COMMUNITY_EVENT_organizerBlock__user").attr("style"))

        // 開催者/開催日時
        e = document.select(".COMMUNITY_EVENT_eventBlock .COMMUNITY_EVENT_eventBlock__headAreaInfo")
        // The body's date is the whole text of the event head info area, taken as shown and not
        // parsed.
        body.createDate = e.text()

        // 開催場所など
        e = document.select(".COMMUNITY_EVENT_eventInfo")
        k.dateText = e.select("li.COMMUNITY_EVENT_eventInfo__item--date").text()
        k.areaText = e.select("li.COMMUNITY_EVENT_eventInfo__item--area").text()
        k.limitText = e.select("li.COMMUNITY_EVENT_eventInfo__item--limit").text()

        // カウント系
        e = document.select(".COMMUNITY_EVENT_eventBlock")
        // The leading > limits the match to dl elements that are direct children of the event
        // block, so the nested count inside the interested-members container on the next line is
        // not mixed into countText.
        k.countText = e.select("> dl.COMMUNITY_EVENT_eventInfo--withCount").text()
        k.interestedMembersText = e.select(".JS_interestedMembersContainer dl.COMMUNITY_EVENT_eventInfo--withCount").text()

        // Each flag is true when at least one element with the matching button class exists
        // anywhere in the parsed slice.
        k.isInterest = document.select(".COMMUNITY_EVENT_buttonBlock__button--interest").size >= 1
        k.isInterested = document.select(".COMMUNITY_EVENT_buttonBlock__button--interested").size >= 1

        e = document.select(".COMMUNITY_EVENT_eventDetail")
        // When the JS_detailsFull variant exists its HTML is used; otherwise every detail text
        // element is taken together.
        val seeMoreElement = e.select(".COMMUNITY_EVENT_eventDetail__text.JS_detailsFull")
        if (seeMoreElement.size >= 1) {
            // 続きを読む有
            body.body = seeMoreElement.html()
        } else {
            // 続きを読む無
            body.body = e.select(".COMMUNITY_EVENT_eventDetail__text").html()
        }

        // Narrowed to the image list inside the event detail; li:eq(n) picks the item at index n,
        // so at most three images are read, e.g. a list of two leaves imageUrl3 passed through
        // nullIfEmpty with an empty src.
        e = e.select("ul.COMMUNITY_EVENT_imgList")
        body.imageUrl1 = McUtil.nullIfEmpty(e.select("li:eq(0) img").attr("src"))
        body.imageUrl2 = McUtil.nullIfEmpty(e.select("li:eq(1) img").attr("src"))
        body.imageUrl3 = McUtil.nullIfEmpty(e.select("li:eq(2) img").attr("src"))

        body.replyUrl = body.imageUrl1
        body.reportUrl = body.imageUrl2
        body.editUrl = body.imageUrl3

        k.comments.add(body)
    }

    /**
     * Adds every event comment after the body entry and records the number of the last one. html
     * is the full page, not the bodyArea slice, and is dereferenced with !!, so a null here throws
     * and is caught in parse.
     */
    private fun _parseComments(document: Document, k: EventInfo, html: String?) {

        val perfLogger = SplitTimeLogger()

        perfLogger.add("コメントパーサ")

        // 削除ボタン有無
        k.hasDeleteComment = html!!.contains("<div class=\"formButtons01 deleteComemnt\"")
        perfLogger.add("replace開始")

        // ■ コメントリスト
        perfLogger.add("コメントループ開始")

        // Only direct li children of the event list are taken, so nested lists such as like
        // members are not treated as comments.
        val elements = document.select("ul.COMMUNITY_EVENT_eventList > li")

        run {
            var i = 0
            val size = elements.size
            val comments = k.comments

            while (i < size) {

                perfLogger.add("---- コメント[" + (i + 1) + "/" + elements.size + "]")

                // Each item has its own try, so one malformed item is logged and skipped while the
                // remaining comments are still parsed.
                try {
                    val e = elements[i]
                    val comment = _parseOneComment(e, k.hasDeleteComment, k.communityId, k.eventId)
                    if (comment != null) {
                        comments.add(comment)
                    }
                } catch (e: Exception) {
                    MyLog.e(e)
                }

                i++
            }

            // コメントの有無を調べる
            if (comments.size >= 2) {

                // コメント有り
                val topComment = comments[1]

                // Index 0 is the body from _parseBody, so two or more entries mean at least one
                // real comment; e.g. body plus three comments gives size 4 and the number is read
                // from index 3. With no comments lastCommentNo keeps its previous value.
                k.lastCommentNo = comments[comments.size - 1].commentNo
            }
        }

        perfLogger.add("完了")

        perfLogger.dump("parseComments")
    }

    /**
     * Builds one BbsComment from a list item, or returns null when no class of the item starts
     * with JS_commentDeleteTarget_ and carries digits. The first nameLink supplies the href stored
     * in bbsName and the comment number; the second supplies the author.
     */
    private fun _parseOneComment(element: Element, hasDeleteButton: Boolean, communityId: String?, eventId: String?): BbsComment? {

        val comment = BbsComment()

        comment.bbsName = element.select(".COMMUNITY_EVENT_eventList__nameLink:eq(0)").attr("href")
        comment.commentNo = MZ3ParserUtil.parseInt(element.select(".COMMUNITY_EVENT_eventList__nameLink:eq(0)").text())

        // The regex _([0-9]+) finds an underscore followed by digits, e.g. _12345 in
        // JS_commentDeleteTarget_12345; only the first matching class is used.
        for (cl in element.classNames()) {
            if (cl.startsWith("JS_commentDeleteTarget_", false)) {
                comment.commentId = McUtil.nullIfEmpty(StringUtil.extractMatchString("_([0-9]+)", cl))
                break
            }
        }

        if (StringUtil.isEmpty(comment.commentId)) {

            // id が無いのでコメント以外のゴミデータと見なし無視する
            MyLog.ww("idがないのでコメント以外のゴミデータとみなし無視する")
            return null
        }

        MyLog.dd("commentId[" + comment.commentId + "], [" + comment.commentNo + "]")


        // 日付
        comment.createDate = element.select(".COMMUNITY_EVENT_eventList__date").text()

        // ユーザー名
        var e = element.select(".COMMUNITY_EVENT_eventList__nameLink:eq(1)")
        comment.user.nickname = e.text()
        comment.user.profileUrl = e.attr("href")
        comment.user.iconUrl = McUtil.extractImageUrlFromBackgroundImageUrl(element.select(".COMMUNITY_EVENT_eventList__user").attr("style"))

        // 本文
        var bodyHtml: String? = element.select(".COMMUNITY_EVENT_eventList__textArea").html()
        // Video embeds are rewritten to links before the cut below, so they are not lost along
        // with the trailing markup.
        bodyHtml = MZ3DetailParserUtil.replaceYoutubeEmbedToLink(bodyHtml)
        bodyHtml = MZ3DetailParserUtil.replaceNicoVideoEmbedToLink(bodyHtml)
        // The pattern cuts from the first ul or div opening tag onward, so only the text before
        // any nested list or block stays in the body.
        comment.body = StringUtil.replaceAllIncludeLn(bodyHtml, "<(ul|div).*$", "").toString()

        // 画像
        e = element.select(".COMMUNITY_EVENT_imgList")
        comment.imageUrl1 = McUtil.nullIfEmpty(e.select("li:eq(0) img").attr("src"))
        comment.imageUrl2 = McUtil.nullIfEmpty(e.select("li:eq(1) img").attr("src"))
        comment.imageUrl3 = McUtil.nullIfEmpty(e.select("li:eq(2) img").attr("src"))

        comment.replyUrl = comment.imageUrl1
        comment.reportUrl = comment.imageUrl2
        comment.editUrl = comment.imageUrl3

        // イイネデータ
        comment.likeButtonData = StringUtil.extractMatchString("<a .*? (data\\-.*?)>", element.select("a.COMMUNITY_EVENT_eventList__reactionLike.likeIcon").outerHtml(), null)
        comment.likedButtonData = StringUtil.extractMatchString("<a .*? (data\\-.*?)>", element.select("a.COMMUNITY_EVENT_eventList__reactionLike.likedIcon").outerHtml(), null)

        val iineText = element.select(".COMMUNITY_EVENT_memberListBlock__count span.num").text()
        comment.iineCount = MZ3ParserUtil.parseInt(iineText)

        // The list is only allocated when like members are shown, so iineUsers keeps its default
        // otherwise.
        val iineUsers = element.select("ul.JS_likeMember li")
        if (iineUsers.size >= 1) {
            comment.iineUsers = ArrayList<UserProfile>(iineUsers.size)
            for (s in iineUsers) {
                val user = UserProfile()

                user.nickname = s.select("a").text()
                user.profileUrl = s.select("a").attr("href")
                user.iconUrl = McUtil.extractImageUrlFromBackgroundImageUrl(s.select(".COMMUNITY_EVENT_memberListBlock__user").attr("style"))
                comment.iineUsers!!.add(user)
            }
        }

        // 削除ボタン
        // delete_bbs_comment.pl?comm_id=$comm_id&id=$event_id&comment_id=$cmt_id
        val detailParamsHtml = McUtil.nullIfEmpty(element.select("a.JS_deleteCommentPopupButton").attr("href"))
        // Shadows the parameter: the page-wide flag or this item's own delete link turns the
        // delete URL on.
        val hasDeleteButton = hasDeleteButton || detailParamsHtml != null
        if (hasDeleteButton) {
            // The URL is built from the ids rather than taken from the link's href; a null
            // communityId or eventId is written into it as the text null.
            val feedbackUrl = "delete_bbs_comment.pl?comm_id=" + communityId + "&id=" + eventId + "&comment_id=" + comment.commentId

            // A relative path is made absolute under the site root, with a slash added only when
            // the path lacks one.
            if (feedbackUrl.startsWith("http:", false) || feedbackUrl.startsWith("https:", false)) {
                comment.feedbackUrl = feedbackUrl
            } else {
                if (feedbackUrl.startsWith("/", false)) {
                    comment.feedbackUrl = "https://mixi.jp" + feedbackUrl
                } else {
                    comment.feedbackUrl = "https://mixi.jp/" + feedbackUrl
                }
            }
        }

        return comment
    }

    /**
     * イベント
     */
    fun parse(html: String?, url: String): EventInfo {

        // Always returns an EventInfo: if the slice is missing only the URL ids are set, and an
        // exception keeps whatever was filled before it.
        val k = EventInfo()

        // 基本情報
        _parseBasicInfo(k, url)

        // 本体領域のみを取得
        var bodyHtml = StringUtil.extractBetweenString(html, "<div id=\"bodyArea\"", "<div id=\"footerArea\"")
        if (bodyHtml == null) {
            MyLog.ee("no html")
            return k
        }

        try {
            // 本体
            // 1レス目
            val document = Jsoup.parse(bodyHtml)
            _parseBody(document, k)

            // コメント
            _parseComments(document, k, html)

        } catch (e: Exception) {
            MyLog.e(e)
        }

        return k
    }

    companion object {
        private var sInstance: MixiCoreEventParser? = null

        /**
         * Creates the instance on the first call and returns that same one afterwards; the parser
         * holds no fields, so calls share no parse state.
         */
        fun getInstance(): MixiCoreEventParser {
            if (sInstance == null) {
                sInstance = MixiCoreEventParser()
            }
            return sInstance as MixiCoreEventParser
        }
    }
}
