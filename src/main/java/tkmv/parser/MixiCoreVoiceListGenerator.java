/*
 * Builds the HTML for a page of short posts ("voices") by appending markup to a StringBuilder the
 * caller supplies. makeRecentVoiceHtml writes a post button and then calls makeOneVoice for each
 * voice. makeOneVoice in turn calls makeOneComment for each comment. makeRecentVoiceHtml finishes
 * with paging buttons and settings links. Nothing is returned, so the builder holds the fragment
 * in exactly the order the calls run. Profile links, icons, nicknames and photo URLs go through
 * escapeHtml before insertion. Inline onclick handlers name script functions such as doDeleteVoice
 * and doReplyVoiceComment, which the generated markup calls.
 */
package tkmv.parser;

import java.util.ArrayList;
import java.util.Iterator;

import jp.quasatro.util.StringUtil;

import tkmv.model.UserProfile;
import tkmv.model.Voice;
import tkmv.model.VoiceComment;
import tkmv.model.VoiceIineUser;
import tkmv.model.VoiceList;

import kotlin.text.StringsKt;

import tkmv.parser.data.PageInfo;

/**
 * The class has no fields, and every method writes only into the builder it is given, so one
 * instance can produce many pages.
 */
public final class MixiCoreVoiceListGenerator {
    /**
     * Wraps the StringUtil escaping helper, so every escaped value below goes through one call.
     */
    private final String escapeHtml(String text) {
        return StringUtil.INSTANCE.escapeHtmlSpecialChars(text);
    }

    /**
     * Emits one comment as a dd row: a thumbnail and nickname linking to the commenter's profile,
     * the body with an optional photo and the relative time, an action list, the users who liked
     * the comment, and hidden inputs for member id, post time and nickname. The parent voice
     * supplies the owner id and post time for the data attributes, which also form the resource
     * id; memberId 123 and postTime 456 give voice/123-456.
     */
    private final void makeOneComment(StringBuilder sb, VoiceComment voiceComment, Voice voice) {
        String thumbLink = escapeHtml(voiceComment.user.profileUrl);
        String iconUrl = escapeHtml(voiceComment.user.iconUrl);
        String nicknameLink = escapeHtml(voiceComment.user.profileUrl);
        String nickname = escapeHtml(voiceComment.user.nickname);
        // trimIndent drops the blank first and last lines and the shared leading spaces, so the
        // fragment starts directly at the dd tag.
        sb.append(StringsKt.trimIndent("\n            <dd class=\"commentRow hrule\">\n            <span class=\"thumb\"><a href=\"" + thumbLink + "\"><img class=\"commentThumbnail\" src=\"" + iconUrl + "\" alt=\"\" /></a></span>\n            <div>\n            <a href=\"" + nicknameLink + "\" class=\"commentNickname\">" + nickname + "</a>\n\n            <p class=\"commentBody\">\n            " + voiceComment.comment + "\n            "));
        // Photo markup appears only when a small image URL exists; the large URL becomes the link
        // target and opens in a new window.
        if (voiceComment.photoUrlSmall != null) {
            sb.append(StringsKt.trimIndent("\n                <span class=\"photo\">\n                <a href=\"" + escapeHtml(voiceComment.photoUrlLarge) + "\" target=\"_blank\">\n                <img src=\"" + escapeHtml(voiceComment.photoUrlSmall) + "\" alt=\"写真\">\n                </a>\n                </span>\n                "));
        }
        sb.append(StringsKt.trimIndent("\n                <span class=\"commentPostTimeAgo\">" + voiceComment.commentPostTimeAgo + "</span>\n                "));
        // The delete control is shown only when the comment's deletable flag is set.
        if (voiceComment.deletable) {
            sb.append("<span><img src=\"https://img.mixi.net/img/basic/icon/voice_trash001.gif\" alt=\"削除\" /><a class=\"deleteCommentIcon\" href=\"javascript:void(0);\" onclick=\"doDeleteVoiceComment(this);\">削除</a></span>\n");
        }
        sb.append("</p><!-- /commentBody -->");
        sb.append("<ul class=\"listAction\">\n");
        // The like button is added only when canIine is set; its data attributes identify both the
        // parent voice and this comment.
        if (voiceComment.canIine) {
            sb.append(StringsKt.trimIndent("\n                  <li class=\"JS_commentFeedbackButton\"\n                      data-widget-namespace=\"jp.mixi.voice.widget.comment.feedbackbutton\"\n                      data-owner-id=\"" + voice.memberId + "\"\n                      data-post-time=\"" + voice.postTime + "\"\n                      data-comment-member-id=\"" + voiceComment.commentMemberId + "\"\n                      data-comment-post-time=\"" + voiceComment.dataCommentPostTime + "\"\n                      data-resource-id=\"voice/" + voice.memberId + "-" + voice.postTime + "\">\n                    <a class=\"likeIcon JS_canCommentFeedbackButton \" href=\"javascript:void(0);\" onclick=\"doIineVoiceComment(this);\">イイネ！</a>\n                  </li>\n\n                "));
        }
        // The reply link is added for every comment, regardless of the flags above.
        sb.append("  <li>\n    <a class=\"commIcon\" href=\"javascript:void(0)\" onclick=\"doReplyVoiceComment(this);\">コメント</a>\n  </li>\n</ul>");
        // The like list is always emitted but gets style display:none when iineCount is below 1. A
        // count of 0 hides it; a count of 2 shows it with the header イイネ！(2).
        sb.append(StringsKt.trimIndent("\n            <dl class=\"listIine widget\"\n                data-widget-namespace=\"jp.mixi.voice.widget.comment.feedbacklist\"\n                data-owner-id=\"" + voice.memberId + "\"\n                data-post-time=\"" + voice.postTime + "\"\n                data-comment-member-id=\"" + voiceComment.commentMemberId + "\"\n                data-comment-post-time=\"" + voiceComment.dataCommentPostTime + "\"\n                data-resource-id=\"voice/" + voice.memberId + '-' + voice.postTime + "\"\n            " + (voiceComment.iineCount >= 1 ? "" : "    style=\"display: none;\" ") + ">\n            <dt class=\"JS_commentFeedbackCountIcon\">イイネ！(<span class=\"JS_commentFeedbackCount\">" + voiceComment.iineCount + "</span>)</dt>\n            "));
        Iterable<VoiceIineUser> list = voiceComment.iineUsers;
        // A null iineUsers list leaves the dl with only its count header.
        if (list != null) {
            Iterator<VoiceIineUser> it = list.iterator();
            while (it.hasNext()) {
                VoiceIineUser voiceIineUser = it.next();
                sb.append(StringsKt.trimIndent("\n                <dd class=\"feedback JS_commentFeedbackMemberLink\" data-feedback-member-id=\"" + voiceIineUser.feedbackMemberId + "\">\n                <a href=\"" + escapeHtml(voiceIineUser.profileUrl) + "\">\n                " + escapeHtml(voiceIineUser.nickname) + "</a>\n\n                "));
                // A per-user remove button appears only for likes the current user may delete.
                if (voiceIineUser.deletable) {
                    sb.append("<a href=\"javascript:void(0);\" class=\"deleteButton JS_deleteCommentFeedbackButton\" onclick=\"doDeleteVoiceCommentIine(this);\">\n<img src=\"https://img.mixi.net/img/basic/button/function_delete002.gif\" alt=\"削除\" /></a>");
                }
                sb.append("\n</dd>");
            }
        }
        sb.append("\n</dl>");
        // Closes the inner div and the dd. The hidden input uses commentPostTime, while the data
        // attributes above use the separate dataCommentPostTime field.
        sb.append(StringsKt.trimIndent("\n            </div><!--/noname-->\n            <input type=\"hidden\" name=\"comment_member_id\" value=\"" + voiceComment.commentMemberId + "\" class=\"commentMemberId\" />\n            <input type=\"hidden\" name=\"comment_post_time\" value=\"" + voiceComment.commentPostTime + "\" class=\"commentPostTime\" />\n            <input type=\"hidden\" name=\"comment_nickname\" value=\"" + escapeHtml(voiceComment.user.nickname) + "\" class=\"commentNickname\" />\n            </dd>\n            "));
    }

    /**
     * Emits one voice as an li containing: hidden identifier inputs, the author's thumbnail area,
     * the text with a date link, an optional account link and photo, the action list, the like
     * area and the comment area. The closing tags at the end must match the divs opened here, so
     * any markup added between them has to keep them balanced.
     */
    private final void makeOneVoice(Voice voice, StringBuilder sb) {
        String memberId = voice.memberId;
        String postTime = voice.postTime;
        UserProfile userProfile = voice.user;
        sb.append("<li class=\"archive\">\n <input type=\"hidden\" name=\"member_id\" value=\"" + memberId + "\" class=\"memberId\" />\n <input type=\"hidden\" name=\"post_time\" value=\"" + postTime + "\" class=\"postTime\" />\n <input type=\"hidden\" name=\"nickname\" value=\"" + escapeHtml(userProfile.nickname) + "\" class=\"nickname\" />\n");
        sb.append(StringsKt.trimIndent("\n            <div class=\"thumbArea\">\n            <span class=\"thumb\"><a href=\"" + escapeHtml(userProfile.profileUrl) + "\"><img src=\"" + escapeHtml(userProfile.iconUrl) + "\" alt=\"" + escapeHtml(userProfile.nickname) + "\" /></a></span>\n            <p><a href=\"" + escapeHtml(userProfile.profileUrl) + "\">" + escapeHtml(userProfile.nickname) + "</a>\n            <br /></p>\n            "));
        sb.append("</div><!--/thumbArea-->\n");
        sb.append("<div class=\"voiceArea\">\n<div class=\"voiceWrap\">\n<div class=\"voiced\">\n");
        sb.append("<p>" + voice.voiceText + "\n<span><a href=\"" + escapeHtml(voice.detailUrl) + "\">" + voice.dateText + "</a></span>\n");
        // The account link is added only when twitterAccount is non-null.
        if (voice.twitterAccount != null) {
            sb.append("<span class=\"twitterAccount\"><a href=\"" + escapeHtml(voice.twitterAccountUrl) + "\" target=\"_blank\">" + voice.twitterAccount + "</a></span>\n");
        }
        sb.append("</p>\n");
        if (voice.photoUrlSmall != null) {
            sb.append("<p class=\"widePhoto01\"><span class=\"voicePhoto\"><a href=\"" + escapeHtml(voice.photoUrlLarge) + "\" target=\"_blank\"><img src=\"" + escapeHtml(voice.photoUrlSmall) + "\" alt=\"\"></a></span></p>");
        }
        sb.append("<ul class=\"listAction\">\n");
        // The delete action depends only on deleteUrl being non-null; that URL itself is not
        // written into the markup.
        if (voice.deleteUrl != null) {
            sb.append("<li><img src=\"https://img.mixi.net/img/basic/icon/voice_trash001.gif\" /><a class=\"commIcon\" href=\"javascript:void(0);\" onclick=\"doDeleteVoice(this);\">削除</a></li>\n");
        }
        // Shows either a like button or, when liking is not possible, a liked label under the
        // condition below. A voice with canIine false and no deletable like shows neither.
        if (voice.canIine) {
            sb.append("\n                    <li><img src=\"https://mixi.jp/img/basic/icon/like001.gif\" /><a class=\"likeIcon\"\n                        href=\"javascript:void(0);\" onclick=\"doRecentVoiceIine(this);\">イイネ！</a></li>\n                    ");
        } else {
            if (voice.iineUsers != null) {
                // already liked when one of the liking users may be deleted by this user
                ArrayList<VoiceIineUser> iineUsers = voice.iineUsers;
                Iterator<VoiceIineUser> it = iineUsers.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    if (it.next().deletable) {
                        sb.append("<li><span class=\"likedIcon\">イイネ！</span></li>");
                        break;
                    }
                }
            }
        }
        sb.append("<li><img src=\"https://mixi.jp/img/basic/icon/voice_reply001.gif\" /><a class=\"commIcon\" href=\"javascript:void(0);\" onclick=\"doReplyVoice(this);\">コメント</a></li>");
        sb.append("</ul>\n");
        // The like area is written only for a positive count; with iineCount 0 the whole block is
        // omitted.
        if (voice.iineCount >= 1) {
            sb.append("<div class=\"iineArea01\">\n<div class=\"iineWrap\">\n<dl class=\"listIine\">\n<dt>イイネ！\n\n        (<span class=\"feedbackTotalCount\">" + voice.iineCount + "</span>)\n\n</dt>\n\n");
            ArrayList<VoiceIineUser> iineUsers = voice.iineUsers;
            Iterator<VoiceIineUser> it = iineUsers.iterator();
            while (it.hasNext()) {
                VoiceIineUser iineUser = it.next();
                sb.append("<dd class=\"feedback\">\n<a class=\"feedbackNickname\" href=\"" + escapeHtml(iineUser.profileUrl) + "\">" + escapeHtml(iineUser.nickname) + "</a>\n");
                // The remove button and the hidden feedback_member_id input are emitted only for
                // likes this user may delete.
                if (iineUser.deletable) {
                    sb.append("<a href=\"javascript:void(0);\" class=\"deleteButton\" onclick=\"doDeleteVoiceIine(this);\">\n<img alt=\"削除\" src=\"https://img.mixi.net/img/basic/button/function_delete002.gif\">\n</a>\n<input class=\"feedbackMemberId\" type=\"hidden\" value=\"" + iineUser.feedbackMemberId + "\" name=\"feedback_member_id\">\n");
                }
                sb.append("</dd>");
            }
            sb.append("</dl>\n</div><!--/iineWrap-->\n</div><!--/iineArea01-->\n");
        }
        sb.append("</div><!--/voiced-->\n");
        // The comment area appears only when commentCount is at least 1, with the total stored in
        // a hidden input.
        if (voice.commentCount >= 1) {
            sb.append("<div class=\"resArea\" ><input type=\"hidden\" name=\"total_comment_count\" value=\"" + voice.commentCount + "\" class=\"totalCommentCount\" /><div class=\"resWrap\">");
            // The see-more link appears only when moreCommentUrl is set. It shows the total
            // commentCount, not the number of comments rendered below it.
            if (voice.moreCommentUrl != null) {
                sb.append(StringsKt.trimIndent("\n                    <p class=\"moreLink01 hrule\">\n                    <a class=\"\" href=\"" + escapeHtml(voice.moreCommentUrl) + "\">\n                    もっとコメントを見る(\n                    <span class=\"commentCount\">" + voice.commentCount + "</span>\n                    件)\n                    </a>\n                    </p>\n                    "));
            }
            sb.append("<dl class=\"comment\" ><dt>コメント</dt>\n\n");
            ArrayList<VoiceComment> comments = voice.commentList;
            if (comments != null) {
                Iterator<VoiceComment> it = comments.iterator();
                while (it.hasNext()) {
                    VoiceComment comment = it.next();
                    // Comments render in list order, and each one receives the parent voice for
                    // its data attributes.
                    makeOneComment(sb, comment, voice);
                }
                sb.append("\n</dl>");
            }
            sb.append("</div><!--/resWrap--></div><!--/resArea-->");
        }
        // Closes voiceWrap, voiceArea and the li opened at the start of this method.
        sb.append("</div><!--/voiceWrap-->\n</div><!--/voiceArea-->\n</li><!--/archive-->\n\n");
    }

    /**
     * Appends the full page in order: a post button, a ul holding every voice of list.voiceList, a
     * second button row with one button per page link, then the settings links. responseText and
     * location are used only to find the paging links through PagerUtil.
     */
    public final void makeRecentVoiceHtml(VoiceList list, StringBuilder sb, String responseText, String location) {
        sb.append("<div class=\"btn\">\n<a class=\"btnLink\" href=\"javascript:tkmv.doVoiceUpdate();\"><span class=\"btn\">つぶやく</span></a>\n</div>");
        sb.append("<ul class=\"listArea\">\n");
        Iterator<Voice> it = list.voiceList.iterator();
        while (it.hasNext()) {
            Voice voice = it.next();
            makeOneVoice(voice, sb);
        }
        sb.append("\n<!--/listArea--></ul>\n");
        // The button row is built as a separate string so the page buttons can be added before its
        // div is closed.
        String buttons = "\n<div class=\"btn\"><a class=\"btnLink\" href=\"javascript:tkmv.doVoiceUpdate();\"><span class=\"btn\">つぶやく</span></a> ";
        ArrayList<PageInfo> pages = PagerUtil.INSTANCE.getPages(location, responseText, PagerUtil.GET_PAGES_TYPE.ALL);
        // With no pages, the row holds only the post button.
        if (!pages.isEmpty()) {
            Iterator<PageInfo> pageIterator = pages.iterator();
            while (pageIterator.hasNext()) {
                PageInfo pageInfo = pageIterator.next();
                // Each page becomes a button that calls doPageChangeByUrl with that page's URL and
                // is labelled with the page's name.
                buttons = buttons + StringsKt.trimIndent("\n                            <a class=\"btnLink\" href=\"javascript:tkmv.doPageChangeByUrl('" + pageInfo.getUrl() + "');\"><span class=\"btn\">" + pageInfo.getName() + "</span></a>\n\n                            ");
            }
        }
        sb.append(buttons + "</div>\n");
        sb.append("<div class=\"voice_settings\">\n<ul>\n <li><a href=\"https://mixi.jp/edit_account_voice.pl?mode=unfollow\">つぶやきの非表示設定</a></li>\n <li><a href=\"https://mixi.jp/edit_account_voice.pl\">つぶやきの設定変更</a></li>\n</ul>\n</div>");
    }
}
