/*
 * Renders a community topic page as HTML into the caller's StringBuilder. A locked topic is
 * replaced by the raw response. Otherwise makeMainArea writes the opening post (comment 0) and
 * makeCommentArea writes the replies and pager through MixiCoreGeneratorUtil. mParseTarget is
 * shared state set by setMParseTarget, and it must be ParseTarget.ForDetailView before generation
 * or no pager is built.
 */
package tkmv.parser;

import kotlin.text.StringsKt;

import tkmv.model.BbsComment;
import tkmv.model.BbsTopic;
import tkmv.model.ParseTarget;
import tkmv.model.UserProfile;

import util.HtmlBuilder;

import java.util.ArrayList;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.SplitTimeLogger;
import jp.quasatro.util.StringUtil;

public final class MixiCoreBbsGenerator {
    /**
     * Holds the escaping helper used for the topic title and author nickname; the private
     * constructor makes this field the only instance.
     */
    public static final Companion Companion = new Companion();
    private ParseTarget mParseTarget;

    public static final class Companion {
        private Companion() {
        }

        private final String escapeHtml(String text) {
            return StringUtil.INSTANCE.escapeHtmlSpecialChars(text);
        }
    }

    /**
     * Index 0 of bbs.comments is the opening post, so replies start at 1: with 3 comments, entries
     * 1 and 2 are written, and with 0 or 1 the dl block is skipped. In detail view the pager goes
     * before the replies only when the block is written, and always after it, so a topic with
     * replies shows it twice. Reply controls follow bbs.isVisible.
     */
    private final void makeCommentArea(StringBuilder sb, String response, String url, BbsTopic bbs) {
        SplitTimeLogger l = new SplitTimeLogger();
        String pagerHtml = "";
        if (this.mParseTarget == ParseTarget.ForDetailView) {
            pagerHtml = MixiCoreGeneratorUtil.INSTANCE.makePagerHtml(response, url, CommunityPageType.TOPIC, bbs.communityId, bbs.isVisible);
        }
        l.add("コメント抽出完了");
        if (bbs.comments.size() >= 2) {
            ArrayList<BbsComment> comments_subList = bbs.comments;
            l.add("コメント: " + comments_subList.size());
            sb.append("<dl>");
            sb.append(pagerHtml);
            l.add("コメントループ開始");
            int i = 1;
            int size = comments_subList.size();
            while (i < size) {
                l.add("---- コメント[" + i + '/' + comments_subList.size() + ']');
                MixiCoreGeneratorUtil mixiCoreGeneratorUtil = MixiCoreGeneratorUtil.INSTANCE;
                boolean commentEnabled = bbs.isVisible;
                mixiCoreGeneratorUtil.makeViewBbsHtmlOneComment(sb, commentEnabled, comments_subList.get(i), this.mParseTarget);
                i++;
            }
            sb.append("</dl>");
        }
        if (this.mParseTarget == ParseTarget.ForDetailView) {
            sb.append(pagerHtml);
        }
        l.add("完了");
        l.dump("_makeViewBbsHtmlComment");
    }

    /**
     * Reads comments.get(0), so the list must be non-empty. The title and nickname are escaped,
     * while the body and date are appended as given. Edit and delete links depend on their own
     * flags and carry the topic and community ids.
     */
    private final StringBuilder makeMainArea(StringBuilder sb, BbsTopic topic) {
        MyLog.dd("bbs parser");
        sb.append("<div class=\"main_area\">");
        sb.append("<dl class=\"main_area_dl\">");
        BbsComment firstComment = topic.comments.get(0);
        sb.append("<dt class=\"bbsTitle clearfix\">\n");
        sb.append("<span class=\"titleSpan\">");
        sb.append("<span class=\"title\">" + Companion.escapeHtml(topic.topicName) + "</span>");
        if (topic.canEdit) {
            sb.append("<a href=\"edit_bbs.pl?id=" + topic.topicId + "&comm_id=" + topic.communityId + "\" class=\"editLink\">編集する</a>");
        }
        if (topic.canDelete) {
            sb.append("<a href=\"delete_bbs.pl?id=" + topic.topicId + "&comm_id=" + topic.communityId + "\" class=\"editLink\">削除する</a>");
        }
        sb.append("</span>\n");
        sb.append("<span class=\"date\">" + firstComment.createDate + "</span>\n");
        sb.append("</dt><!-- /bbsTitle -->\n");
        sb.append("<dd class=\"bbsContent\">\n               <dl>\n               <dt>");
        UserProfile UserProfile = firstComment.user;
        // trimIndent drops the leading and trailing blank lines and the shared indentation,
        // leaving the author links and the closing dt.
        sb.append(StringsKt.trimIndent("\n            <a href=\"" + UserProfile.profileUrl + "\"><span class=\"thumbnailPanel01\"><img src=\"" + UserProfile.iconUrl + "\" alt=\"\" /></span></a>\n            <a href=\"" + UserProfile.profileUrl + "\">" + Companion.escapeHtml(UserProfile.nickname) + "</a>\n            \n            </dt>\n            "));
        sb.append("<dd>\n");
        sb.append("<div>" + firstComment.body + "</div>\n");
        if (firstComment.imageUrl1 != null) {
            sb.append("<div class=\"communityPhoto02\">\n<ul>\n");
            McHtmlGenerator UrlString = McHtmlGenerator.INSTANCE;
            sb.append("<li>" + UrlString.imageLink(firstComment.imageUrl1, firstComment.replyUrl) + "</li>\n");
            if (firstComment.imageUrl2 != null) {
                sb.append("<li>" + UrlString.imageLink(firstComment.imageUrl2, firstComment.reportUrl) + "</li>\n");
            }
            if (firstComment.imageUrl3 != null) {
                sb.append("<li>" + UrlString.imageLink(firstComment.imageUrl3, firstComment.editUrl) + "</li>\n");
            }
            sb.append("</ul>\n</div>\n");
        }
        // Closes, in order, the inner dl, the bbsContent dd, main_area_dl and the main_area div.
        HtmlBuilder.appendSequence(sb, "</dd>\n</dl>\n", "</dd><!-- /bbsContent -->\n", "</dl><!-- /main_area_dl -->\n", "</div>\n");
        return sb;
    }

    public final ParseTarget getMParseTarget() {
        return this.mParseTarget;
    }

    /**
     * A lock discards anything already in sb and returns the raw response instead. Otherwise the
     * main area must come first, because both parts append to the same builder.
     */
    public final void makeViewBbsHtml(String responseText, StringBuilder sb, String location, BbsTopic bbs) {
        if (bbs.isLocked) {
            sb.setLength(0);
            sb.append(responseText);
            return;
        }
        makeMainArea(sb, bbs);
        makeCommentArea(sb, responseText, location, bbs);
    }

    public final void setMParseTarget(ParseTarget parseTarget) {
        this.mParseTarget = parseTarget;
    }
}
