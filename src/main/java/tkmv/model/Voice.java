/*
 * Mutable record of one voice post: author, text, date, photo and delete links, like count and
 * users, linked account, and comments with a comment count.
 */
package tkmv.model;

import java.util.ArrayList;

public final class Voice {
    public String memberId;
    public String postTime;
    /**
     * Null until assigned, unlike BbsComment.user, which is always created.
     */
    public UserProfile user;
    public String voiceText;
    public String dateText;
    public String detailUrl;
    public String photoUrlLarge;
    public String photoUrlSmall;
    public String deleteUrl;
    public int iineCount;
    public ArrayList<VoiceIineUser> iineUsers;
    public String twitterAccount;
    public String twitterAccountUrl;
    public String moreCommentUrl;
    public int commentCount;
    public ArrayList<VoiceComment> commentList;
    public boolean canIine;

    @Override
    public final String toString() {
        // Leaves out canIine. The lists print through their elements' toString, and as null when
        // unset.
        return "McVoice{memberId='" + memberId + "', postTime='" + postTime + "', user=" + this.user + ", voiceText='" + this.voiceText + "', dateText='" + this.dateText + "', detailUrl='" + this.detailUrl + "', photoUrlLarge='" + this.photoUrlLarge + "', photoUrlSmall='" + this.photoUrlSmall + "', deleteUrl='" + this.deleteUrl + "', iineCount=" + this.iineCount + ", iineUsers=" + this.iineUsers + ", twitterAccount='" + this.twitterAccount + "', twitterAccountUrl='" + this.twitterAccountUrl + "', moreCommentUrl='" + this.moreCommentUrl + "', commentCount=" + this.commentCount + ", commentList=" + this.commentList + '}';
    }
}
