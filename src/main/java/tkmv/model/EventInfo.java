/*
 * Holds one community event page as plain public fields that callers fill one by one, with a
 * comment list and a one-line text summary from toString.
 */
package tkmv.model;

import java.util.ArrayList;

/**
 * A community event page as MixiCoreEventParser reads it. The first comment is the organizer's post.
 */
public final class EventInfo {
    public String communityId;
    public String eventId;
    public String title;
    public String dateText;
    public String areaText;
    public String limitText;
    public String countText;
    public String interestedMembersText;
    public boolean isInterest;
    public boolean isInterested;
    public boolean hasDeleteComment;
    public int lastCommentNo;

    /**
     * Sized for 100 comments up front; the reference is final, but the list's contents are added
     * in place.
     */
    public final ArrayList<BbsComment> comments = new ArrayList<>(100);

    @Override
    public final String toString() {
        // The comments are printed through ArrayList's toString, so each BbsComment's toString
        // appears in the text and the summary grows with the comment count.
        return "McEvent{communityId='" + communityId + "', eventId='" + eventId + "', title='" + title +
                "', dateText='" + dateText + "', areaText='" + areaText + "', limitText='" + limitText +
                "', countText='" + countText + "', interestedMembersText='" + interestedMembersText +
                "', isInterest=" + isInterest + ", isInterested=" + isInterested +
                ", lastCommentNo=" + lastCommentNo + ", comments=" + comments + '}';
    }
}
