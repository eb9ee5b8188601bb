/*
 * One board thread with its permission flags, the range of comment numbers it holds and its loaded
 * comments.
 */
package tkmv.model;

import java.util.ArrayList;

public final class BbsTopic {

    public String communityId;
    public String topicId;
    public String topicName;
    public boolean isCommunityAdmin;

    public boolean canEdit;
    public boolean canDelete;
    /**
     * Starts true, unlike the other flags. toString shows neither this nor isLocked.
     */
    public boolean isVisible = true;
    public boolean isLocked;

    public int commentNoStart;
    public int commentNoEnd;

    /**
     * Final list that is filled in place. 100 is only the starting capacity, not a limit.
     */
    public final ArrayList<BbsComment> comments = new ArrayList<>(100);

    @Override
    public final String toString() {
        return "McBbs{communityId='" + communityId + "', " + "topicId='" + topicId +
                "', topicName='" + topicName + "', isCommunityAdmin=" + isCommunityAdmin +
                ", canEdit=" + canEdit + ", canDelete=" + canDelete + ", commentNoStart=" +
                commentNoStart + ", commentNoEnd=" + commentNoEnd + ", comments=" + comments +
                '}';
    }
}
