/*
 * Renders a community event page as HTML into the caller's StringBuilder. makeViewEventHtml writes
 * the title, an info list linking the member and interested-member lists, the organiser from
 * comment 0, interest buttons, the body and images. It then calls makeViewEventHtmlComment for the
 * later comments. Replies and the pager come from MixiCoreGeneratorUtil, and the pager is built
 * only when mParseTarget is ParseTarget.ForDetailView.
 */
package tkmv.parser;

import tkmv.model.BbsComment;
import tkmv.model.EventInfo;
import tkmv.model.ParseTarget;
import tkmv.model.UserProfile;

import util.HtmlBuilder;

import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.quasatro.util.MyLog;
import jp.quasatro.util.SplitTimeLogger;
import jp.quasatro.util.StringUtil;

public final class MixiCoreEventGenerator {
    private ParseTarget mParseTarget;

    private final String escapeHtml(String text) {
        return StringUtil.INSTANCE.escapeHtmlSpecialChars(text);
    }

    private final void makeViewEventHtmlComment(StringBuilder sb, String response, String url, EventInfo event) {
        // A null response logs an error and returns, so the header already written stays without a
        // comment list or pager.
        if (response == null) {
            MyLog.ee("response is null");
            return;
        }
        SplitTimeLogger l = new SplitTimeLogger();
        // Comment controls are on when the response contains an input whose value is the comment
        // button label; the pattern is compiled on every call.
        Pattern compile = Pattern.compile("<input[^>]+value=\"コメントする\">");
        boolean commentEnabled = compile.matcher(response).find();
        String pagerHtml = "";
        if (this.mParseTarget == ParseTarget.ForDetailView) {
            pagerHtml = MixiCoreGeneratorUtil.INSTANCE.makePagerHtml(response, url, CommunityPageType.EVENT, event.communityId, commentEnabled);
        }
        l.add("コメント抽出完了");
        sb.append("<dl>");
        // Index 0 is the organiser's post, so replies start at 1: with 4 comments, entries 1 to 3
        // are logged with their ids and rendered.
        if (event.comments.size() >= 2) {
            ArrayList<BbsComment> comments_subList = event.comments;
            l.add("コメント: " + comments_subList.size());
            sb.append(pagerHtml);
            l.add("コメントループ開始");
            int i = 1;
            int size = comments_subList.size();
            while (i < size) {
                BbsComment bbsComment = comments_subList.get(i);
                l.add("---- コメント[" + i + '/' + comments_subList.size() + "] id[" + bbsComment.commentId + ']');
                MixiCoreGeneratorUtil.INSTANCE.makeViewBbsHtmlOneComment(sb, commentEnabled, bbsComment, this.mParseTarget);
                i++;
            }
        }
        if (this.mParseTarget == ParseTarget.ForDetailView) {
            sb.append(pagerHtml);
        }
        sb.append("</dl>");
        l.add("完了");
        l.dump("_makeViewEventHtmlComment");
    }

    public final ParseTarget getMParseTarget() {
        return this.mParseTarget;
    }

    /**
     * Requires event.comments to be non-empty. The title and the info texts are appended as given,
     * while the organiser nickname is escaped.
     */
    public final void makeViewEventHtml(String response, StringBuilder sb, String location, EventInfo event) {
        MyLog.d("event parser");
        sb.append("<div class=\"main_area\">");
        sb.append("<dl>");
        BbsComment firstComment = event.comments.get(0);
        sb.append("<div class=\"eventName\">" + event.title + "</div>\n");
        sb.append("<div class=\"eventInfo\">\n");
        String memberListUrl = "https://mixi.jp/list_event_member.pl?id=" + event.eventId + "&comm_id=" + event.communityId;
        String interestedUserListUrl = "https://mixi.jp/list_event_interested_members.pl?bbs_id=" + event.eventId + "&community_id=" + event.communityId;
        // The info list is built in a separate builder; appendSequence appends its arguments in
        // order, so the count text becomes the member-list link text and the interested text
        // becomes the interested-list link text.
        StringBuilder sb2 = new StringBuilder("<ul>\n<li class=\"event-date\">");
        sb2.append(event.dateText);
        sb2.append("</li>\n<li class=\"event-area\">");
        sb2.append(event.areaText);
        sb2.append("</li>\n<li class=\"event-limit\">");
        HtmlBuilder.appendSequence(sb2, event.limitText, "</li>\n<li class=\"event-capacity\"><a href=\"", memberListUrl, "\">");
        HtmlBuilder.appendSequence(sb2, event.countText, "</a></li>\n<li class=\"event-interest\"><a href=\"", interestedUserListUrl, "\">");
        sb.append(sb2.append(event.interestedMembersText).append("</a></li>\n</ul>\n").toString());
        UserProfile user = firstComment.user;
        sb.append("<p>主催者</p>\n<div>\n<a href=\"" + user.profileUrl + "\" class=\"userPicture\"><img src=\"" + user.iconUrl + "\" />" + escapeHtml(user.nickname) + "</a>\n</div>\n");
        sb.append("</div>\n");
        // The two flags are checked separately and each adds a button calling a different script
        // function, so both buttons appear when both are set.
        if (event.isInterest) {
            sb.append("<div class=\"interest-button-block\"><span class=\"COMMUNITY_EVENT_buttonBlock__button COMMUNITY_EVENT_buttonBlock__button--fullWidth COMMUNITY_EVENT_buttonBlock__button--white01 JS_interestButton GTM_interestButton COMMUNITY_EVENT_buttonBlock__button--interest\" onclick=\"javascript:tkmv.doEventInterest();\"><span class=\"COMMUNITY_EVENT_buttonBlock__button--interestIcon\">気になる！</span></span></div>\n");
        }
        if (event.isInterested) {
            sb.append("<div class=\"interest-button-block\"><span class=\"COMMUNITY_EVENT_buttonBlock__button COMMUNITY_EVENT_buttonBlock__button--fullWidth COMMUNITY_EVENT_buttonBlock__button--white01 JS_interestButton GTM_interestButton COMMUNITY_EVENT_buttonBlock__button--interested\" onclick=\"javascript:tkmv.doEventRemoveInterest();\"><span class=\"COMMUNITY_EVENT_buttonBlock__button--interestIcon\">気になる！</span></span></div>\n");
        }
        sb.append("<div>" + firstComment.body + "</div>\n");
        // The second and third images are checked only inside this block, so they are written only
        // when the first image exists.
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
        sb.append("<div class=\"update-date\"><span>" + firstComment.createDate + "</span></div>\n");
        sb.append("</div>");
        // The comments are appended after the main_area div has been closed, so the comment list
        // sits outside it.
        makeViewEventHtmlComment(sb, response, location, event);
    }

    public final void setMParseTarget(ParseTarget parseTarget) {
        this.mParseTarget = parseTarget;
    }
}
