/*
 * Mutable record of one numbered comment in a board thread: poster, text, up to three images,
 * action links and like data. commentId, createDate and body start as empty strings, while image
 * links, action links, like data and iineUsers start null. user is final and created with each
 * comment, so it is never null.
 */
package tkmv.model;

import java.util.ArrayList;

public final class BbsComment {
    /**
     * CommentFinder matches on this id. It starts empty, so an unset id equals any other unset
     * one.
     */
    public String commentId = "";
    public int commentNo;
    public String createDate = "";
    public final UserProfile user = new UserProfile();
    public String body = "";
    public String imageUrl1;
    public String imageUrl2;
    public String imageUrl3;
    public boolean isDeletable;
    public String replyUrl;
    public String reportUrl;
    public String editUrl;
    public String feedbackUrl;
    public String likeButtonData;
    public String likedButtonData;
    public int iineCount;
    public String bbsName;
    /**
     * Stays null until assigned, and toString then prints it as null.
     */
    public ArrayList<UserProfile> iineUsers;

    @Override
    public final String toString() {
        // Leaves out commentId, isDeletable, bbsName and the reply, report, edit and feedback
        // URLs.
        return new StringBuilder("McBbsComment{commentNo=").append(commentNo).append(", createDate='").
                append(createDate).append("', user="
                ).append(user).append(", body='").append(body).
                append("', imageUrl1='").append(imageUrl1).append("', imageUrl2='").append(imageUrl2).
                append("', imageUrl3='").append(imageUrl3).append("', iineCount=").append(iineCount).
                append(", iineUsers=").append(iineUsers).append(", likeButtonData='"
                ).append(likeButtonData).append("', likedButtonData='").append(likedButtonData).append("'}").toString();
    }
}
