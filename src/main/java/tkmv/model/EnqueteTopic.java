/*
 * One enquete topic with its admin flag, the range of comment numbers it holds and its comments in
 * a final list that is filled in place.
 */
package tkmv.model;

import java.util.ArrayList;

public final class EnqueteTopic {

    public String communityId;
    public String enqueteId;
    public String enqueteName;
    public boolean isCommunityAdmin;

    public int commentNoStart;
    public int commentNoEnd;

    public final ArrayList<BbsComment> comments = new ArrayList<>(100);

    @Override
    public final String toString() {
        // Prints canEdit and canDelete as fixed false, since this type has no such fields.
        return "McEnquete{" + "communityId='" + communityId + "', enqueteId='" + enqueteId +
                "', enqueteName='" + enqueteName + "', isCommunityAdmin=" + isCommunityAdmin + ", " +
                "canEdit=" + false + ", canDelete=" + false + ", commentNoStart=" + commentNoStart +
                ", commentNoEnd=" + commentNoEnd + ", comments=" + comments + '}';
    }
}
