/*
 * Shared HTML helpers for the topic, questionnaire and event generators, reached through the
 * INSTANCE singleton. makePagerHtml builds the navigation button block from the raw response and
 * its location, using PagerUtil for the page list and the previous and next pages.
 * makeViewBbsHtmlOneComment appends one reply to the caller's builder, and the generators call it
 * for each comment from index 1 onward.
 */
package tkmv.parser;

import kotlin.text.StringsKt;

import tkmv.model.BbsComment;
import tkmv.model.ParseTarget;
import tkmv.model.UserProfile;

import util.HtmlBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jp.quasatro.util.StringUtil;

public final class MixiCoreGeneratorUtil {
    public static final MixiCoreGeneratorUtil INSTANCE = new MixiCoreGeneratorUtil();

    private MixiCoreGeneratorUtil() {
    }

    private static final String escapeHtml(String text) {
        return StringUtil.INSTANCE.escapeHtmlSpecialChars(text);
    }

    /**
     * Buttons are added in a fixed order: top, when communityId is neither null nor empty; page
     * change, when the page list is non-empty; latest topic, for every type except EVENT; a line
     * break; then comment, previous and next; and for EVENT a join button. The block is returned
     * as a string, so callers can place it both before and after the comments.
     */
    public static final String makePagerHtml(String responseText, String location, CommunityPageType pageType, String communityId, boolean addCommentButton) {
        StringBuilder commentPagerHtml = new StringBuilder(131072);
        commentPagerHtml.append("\n<div class=\"btn\">\n");
        if (communityId != null && communityId.length() != 0) {
            commentPagerHtml.append(" <a class=\"btnLink\"  href=\"javascript:location.href='https://mixi.jp/view_community.pl?id=" + communityId + "'\" ><span class=\"btn\">トップ</span></a>\n");
        }
        PagerUtil pagerUtil = PagerUtil.INSTANCE;
        PagerUtil.CommunityPageInfo commPagerInfo = pagerUtil.getCommunityPreviousNextPage(location, responseText);
        // EVENT, ENQUETE and TOPIC each use their own page lookup, and any other type falls back
        // to the topic lookup. Only whether the result is empty matters here.
        Collection list = pageType == CommunityPageType.EVENT ? pagerUtil.getPagesForEvent(location, responseText, PagerUtil.GET_PAGES_TYPE.PAGE_NUMBER_ONLY, commPagerInfo) : pageType == CommunityPageType.ENQUETE ? pagerUtil.getPagesForEnquete(location, responseText, PagerUtil.GET_PAGES_TYPE.PAGE_NUMBER_ONLY, commPagerInfo) : pageType == CommunityPageType.TOPIC ? pagerUtil.getPagesForBbs(location, responseText, PagerUtil.GET_PAGES_TYPE.PAGE_NUMBER_ONLY, commPagerInfo) : pagerUtil.getPagesForBbs(location, responseText, PagerUtil.GET_PAGES_TYPE.PAGE_NUMBER_ONLY, commPagerInfo);
        if (!list.isEmpty()) {
            commentPagerHtml.append(" <a class=\"btnLink\" href=\"javascript:tkmv.doPageChange();\"><span class=\"btn\">ページ変更</span></a>\n");
        }
        if (pageType != CommunityPageType.EVENT) {
            commentPagerHtml.append(" <a class=\"btnLink\" href=\"javascript:tkmv.doTopicChange();\"><span class=\"btn\">最新トピック</span></a>\n");
        }
        commentPagerHtml.append("<br />");
        if (addCommentButton) {
            commentPagerHtml.append(" <a class=\"btnLink\" href=\"javascript:tkmv.doBbsComment();\"><span class=\"btn\">コメントする</span></a>\n");
        }
        // The previous and next page URLs are placed inside single quotes in the script call.
        if (commPagerInfo.getPreviousPageInfo() != null) {
            commentPagerHtml.append(" <a class=\"btnLink\" href=\"javascript:tkmv.doPageChangeByUrl('" + commPagerInfo.getPreviousPageInfo().getUrl() + "');\"><span class=\"btn\">&nbsp;前のページ&nbsp;</span></a>\n");
        }
        if (commPagerInfo.getNextPageInfo() != null) {
            commentPagerHtml.append(" <a class=\"btnLink\" href=\"javascript:tkmv.doPageChangeByUrl('" + commPagerInfo.getNextPageInfo().getUrl() + "');\"><span class=\"btn\">&nbsp;次のページ&nbsp;</span></a>\n");
        }
        if (pageType == CommunityPageType.EVENT) {
            // The join button appears only when the response has a submit input carrying the join
            // label; a non-null match result counts as found.
            String man = StringUtil.INSTANCE.extractMatchString("(<input type=\"submit\".*?value=\"イベントに参加する\">)", responseText, null);
            if (man != null) {
                commentPagerHtml.append("<br /> <a class=\"btnLink\" href=\"javascript:tkmv.doJoinEvent();\"><span class=\"btn\">イベントに参加する</span></a>\n");
            }
        }
        commentPagerHtml.append("</div>\n");
        String sb = commentPagerHtml.toString();
        return sb;
    }

    /**
     * Writes one comment as a div holding a dl with the header, author, body, images and like
     * widget, then optional delete and action links. The anchors named by comment id and number
     * let the page jump to a comment. The body goes in as given, while nicknames are escaped.
     */
    public final void makeViewBbsHtmlOneComment(StringBuilder sb, boolean isCommentEnabled, BbsComment comment, ParseTarget parseTarget) {
        sb.append("\n\n<div class=\"comment\">\n");
        sb.append("<dl>\n");
        sb.append("\n<dt class=\"commentDate clearfix\">\n  <span class=\"senderId\"><a name=\"comment_id_" + comment.commentId + "\">[</a><a name=\"comment" + comment.commentNo + "\" \n    href=\"" + comment.bbsName + "\">" + comment.commentNo + "]</a>\n  </span>\n  <span class=\"date\">" + comment.createDate + "</span>\n");
        // The settings menu passes the comment number and the quoted id to the page script, and is
        // shown only when comments are enabled.
        if (isCommentEnabled) {
            sb.append("\n  <div class=\"bbsCommentSubMenu\">\n    <a class=\"btnLink\" onclick=\"javascript:tkmv.showBbsCommentSubMenu1(" + comment.commentNo + ", '" + comment.commentId + "');\">\n      <img src=\"https://img.mixi.net/img/basic/icon/svg/setting001.svg\" alt=\"設定\" width=\"20\" height=\"5\">\n    </a>\n  </div>\n");
        }
        sb.append("\n</dt>\n");
        UserProfile user = comment.user;
        sb.append("<dd>\n<dl class=\"commentContent01\" profileUrl=\"" + user.profileUrl + "\">\n");
        if (comment.isDeletable) {
            sb.append("<dt></dt>");
        } else {
            sb.append("\n                    <dt>\n                    <a href=\"" + user.profileUrl + "\" class=\"userPicture\"><img src=\"" + user.iconUrl + "\"\n                    /></a><a href=\"" + user.profileUrl + "\">" + INSTANCE.escapeHtml(user.nickname) + "</a>\n                    </dt>\n                    ");
        }
        sb.append("<dd><!-- body -->" + comment.body + "\n");
        // Images follow the same rule as the opening post: the second and third are written only
        // when the first is present.
        if (comment.imageUrl1 != null) {
            sb.append("<div class=\"communityPhoto02\">\n<ul>\n");
            McHtmlGenerator UrlString = McHtmlGenerator.INSTANCE;
            sb.append("<li>" + UrlString.imageLink(comment.imageUrl1, comment.replyUrl) + "</li>");
            if (comment.imageUrl2 != null) {
                sb.append("<li>" + UrlString.imageLink(comment.imageUrl2, comment.reportUrl) + "</li>");
            }
            if (comment.imageUrl3 != null) {
                sb.append("<li>" + UrlString.imageLink(comment.imageUrl3, comment.editUrl) + "</li>\n");
            }
            sb.append("</ul>\n</div><!-- /communityPhoto02 -->\n");
        }
        // The like widget appears only for a count of 1 or more. When iineUsers is null, it shows
        // the count with an empty user list.
        if (comment.iineCount >= 1) {
            sb.append(StringsKt.trimIndent("\n                    <div class=\"property widget\">\n                    <p class=\"headline like\" title=\"イイネした人数\">\n                    <span class=\"num\">" + comment.iineCount + "</span>人がイイネ！</p>\n                    "));
            sb.append("<ul class=\"JS_likeMember\">\n");
            if (comment.iineUsers != null) {
                Iterator it = ((ArrayList) comment.iineUsers).iterator();
                while (it.hasNext()) {
                    UserProfile user2 = (UserProfile) it.next();
                    sb.append("<li data-member-id=\"xxx\"><a href=\"" + user2.profileUrl + "\"><img src=\"" + user2.iconUrl + "\" />" + INSTANCE.escapeHtml(user2.nickname) + "</a></li>");
                }
            }
            sb.append("</ul>\n</div><!-- /property widget -->");
        }
        // Closes the body dd, the commentContent01 list, the outer dd and the comment's dl; the
        // comment div stays open for the links below and is closed at the end.
        HtmlBuilder.appendSequence(sb, "</dd><!-- /body -->\n", "</dl><!-- /commentContent01 -->\n", "</dd>\n", "</dl>\n");
        // The delete link appears only in detail view and only when feedbackUrl is non-empty.
        if (parseTarget == ParseTarget.ForDetailView) {
            String feedbackUrl = comment.feedbackUrl;
            if (feedbackUrl != null && feedbackUrl.length() != 0) {
                sb.append("\n<div class=\"deleteLink\"><a class=\"btnLink\" href=\"" + feedbackUrl + "\"><span class=\"deleteLink\">削除</span></a></div>\n");
            }
        }
        String likeButtonData = comment.likeButtonData;
        String likedButtonData = comment.likedButtonData;
        // The link bar is written when either button data string is present or comments are
        // enabled. For example, a comment with only likedButtonData gets a bar with just the
        // remove-like button. The data strings go inside the anchor's opening tag, so they must be
        // attribute text.
        if (likeButtonData != null || likedButtonData != null || isCommentEnabled) {
            sb.append("<div class=\"commentLink\">");
            if (likeButtonData != null) {
                sb.append("\n<a class=\"btnLink\" onclick=\"javascript:doBbsIine(this.parentNode);\"" + likeButtonData + "><span class=\"likeLink\">イイネ！</span></a>");
            }
            if (likedButtonData != null) {
                sb.append("\n<a class=\"btnLink\" onclick=\"javascript:doBbsDeleteIine(this.parentNode);\"" + likedButtonData + "><span class=\"likedLink\">イイネ！削除</span></a>");
            }
            if (isCommentEnabled && !comment.isDeletable) {
                sb.append("\n<a class=\"btnLink\" onclick=\"javascript:showBbsCommentMenu(this.parentNode.parentNode, \n" + comment.commentNo + ", '" + comment.commentId + "');\"><span class=\"commentLink\">コメント</span></a>");
            }
            sb.append("</div>\n");
        }
        sb.append("</div>");
    }
}
