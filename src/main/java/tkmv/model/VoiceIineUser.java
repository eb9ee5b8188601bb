/*
 * Mutable record of one user who liked a voice post or comment, with value equality over its four
 * fields.
 */
package tkmv.model;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceIineUser {

    public String nickname = null;
    public String profileUrl = null;
    public boolean deletable = false;
    public String feedbackMemberId = null;

    // region equals, hashCode, toString で data class 代替

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VoiceIineUser)) return false;

        VoiceIineUser that = (VoiceIineUser) o;

        // Checks the fields one at a time and stops at the first mismatch. A null string equals
        // only null.
        if (!Intrinsics.areEqual(nickname, that.nickname)) return false;
        if (!Intrinsics.areEqual(profileUrl, that.profileUrl)) return false;
        if (deletable != that.deletable) return false;
        return Intrinsics.areEqual(feedbackMemberId, that.feedbackMemberId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields and order as equals. A default instance (all null, deletable false)
        // hashes to 31 * 1237 = 38347.
        int result = nickname != null ? nickname.hashCode() : 0;
        result = 31 * result + (profileUrl != null ? profileUrl.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(deletable);
        result = 31 * result + (feedbackMemberId != null ? feedbackMemberId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints all four fields, null ones as null.
        return "McVoiceIineUser(" +
                "nickname=" + nickname +
                ", profileUrl=" + profileUrl +
                ", deletable=" + deletable +
                ", feedbackMemberId=" + feedbackMemberId +
                ")";
    }

    //endregion
}
