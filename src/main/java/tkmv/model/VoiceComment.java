/*
 * Mutable record of one comment under a voice post. It has value equality over all twelve fields,
 * so equal comments compare and hash alike in lists and sets.
 */
package tkmv.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class VoiceComment {

    public String comment;
    public String commentPostTimeAgo;
    public UserProfile user;
    public String photoUrlLarge;
    public String photoUrlSmall;
    public boolean deletable;
    public String commentMemberId;
    public String commentPostTime;
    public String dataCommentPostTime;
    public int iineCount;
    public ArrayList<VoiceIineUser> iineUsers;
    public boolean canIine;

    // region equals, hashCode, toString で data class 代替

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VoiceComment)) return false;

        VoiceComment that = (VoiceComment) o;
        // areEqual treats two nulls as equal and otherwise calls equals. user therefore matches
        // only the same UserProfile instance, since that class keeps identity equality. iineUsers
        // matches element by element, in order, through VoiceIineUser.equals.
        return Intrinsics.areEqual(comment, that.comment) &&
                Intrinsics.areEqual(commentPostTimeAgo, that.commentPostTimeAgo) &&
                Intrinsics.areEqual(user, that.user) &&
                Intrinsics.areEqual(photoUrlLarge, that.photoUrlLarge) &&
                Intrinsics.areEqual(photoUrlSmall, that.photoUrlSmall) &&
                deletable == that.deletable &&
                Intrinsics.areEqual(commentMemberId, that.commentMemberId) &&
                Intrinsics.areEqual(commentPostTime, that.commentPostTime) &&
                Intrinsics.areEqual(dataCommentPostTime, that.dataCommentPostTime) &&
                iineCount == that.iineCount &&
                Intrinsics.areEqual(iineUsers, that.iineUsers) &&
                canIine == that.canIine;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, in the same order, so equal objects hash alike. Each
        // step is result * 31 plus the field hash, with 0 for null.
        int result = (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (commentPostTimeAgo != null ? commentPostTimeAgo.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);

        result = 31 * result + (photoUrlLarge != null ? photoUrlLarge.hashCode() : 0);
        result = 31 * result + (photoUrlSmall != null ? photoUrlSmall.hashCode() : 0);
        // Boolean.hashCode gives 1231 for true and 1237 for false, so even a comment with every
        // field null, false or 0 hashes to a nonzero value.
        result = 31 * result + Boolean.hashCode(deletable);

        result = 31 * result + (commentMemberId != null ? commentMemberId.hashCode() : 0);
        result = 31 * result + (commentPostTime != null ? commentPostTime.hashCode() : 0);
        result = 31 * result + (dataCommentPostTime != null ? dataCommentPostTime.hashCode() : 0);
        result = 31 * result + Integer.hashCode(iineCount);
        result = 31 * result + (iineUsers != null ? iineUsers.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(canIine);

        return result;
    }

    @Override
    public String toString() {
        // Prints every field, null ones as null. user and iineUsers use their own toString.
        return "McVoiceComment(" +
                "comment=" + comment +
                ", commentPostTimeAgo=" + commentPostTimeAgo +
                ", user=" + user +
                ", photoUrlLarge=" + photoUrlLarge +
                ", photoUrlSmall=" + photoUrlSmall +
                ", deletable=" + deletable +
                ", commentMemberId=" + commentMemberId +
                ", commentPostTime=" + commentPostTime +
                ", dataCommentPostTime=" + dataCommentPostTime +
                ", iineCount=" + iineCount +
                ", iineUsers=" + iineUsers +
                ", canIine=" + canIine +
                ")";
    }

    //endregion
}
