/*
 * Looks up a comment by id across up to three loaded sources, searched in order: bbs, then event,
 * then enquete. Callers set whichever public fields apply, and null ones are skipped.
 */
package tkmv.model;

import kotlin.jvm.internal.Intrinsics;


import jp.quasatro.util.MyLog;

public final class CommentFinder {
    public BbsTopic bbs;
    public EventInfo event;
    public EnqueteTopic enquete;

    /**
     * Returns the first comment whose commentId equals the argument, or null if no source holds it
     * or all three are null. areEqual is null-safe, so a null id matches only a null commentId.
     * Each source searched is logged before its loop.
     */
    public final BbsComment findComment(String commentId) {
        BbsTopic bbs = this.bbs;
        if (bbs != null) {
            MyLog.dd("search from bbs [" + commentId + "]");
            for (BbsComment comment : bbs.comments) {
                if (Intrinsics.areEqual(commentId, comment.commentId)) {
                    return comment;
                }
            }
        }

        EventInfo event = this.event;
        if (event != null) {
            MyLog.dd("search from event [" + commentId + "]");
            for (BbsComment comment : event.comments) {
                if (Intrinsics.areEqual(commentId, comment.commentId)) {
                    return comment;
                }
            }
        }

        EnqueteTopic enquete = this.enquete;
        if (enquete != null) {
            MyLog.dd("search from enquete [" + commentId + "]");
            for (BbsComment comment : enquete.comments) {
                if (Intrinsics.areEqual(commentId, comment.commentId)) {
                    return comment;
                }
            }
        }

        return null;
    }
}
