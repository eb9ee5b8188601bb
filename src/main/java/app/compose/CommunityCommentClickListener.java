/*
 * Handles a dialog click with one of three behaviours, chosen by kind, over the activity and the
 * body text it was built with. Kind 0 appends the activity's user-agent string after a blank line
 * before confirming. Kind 1 confirms the text unchanged. Any other kind first runs the
 * carrier-emoji check, giving a CommentTextRunnable over the same text as the follow-up.
 */
package app.compose;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import tkmv.compose.ComposeActivityForCommunityComment;

public final class CommunityCommentClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ComposeActivityForCommunityComment activity;
    public final String bodyText;

    /**
     * The argument order is activity, text, kind, which differs from the field order; kind is the
     * last argument.
     */
    public CommunityCommentClickListener(ComposeActivityForCommunityComment composeActivityForCommunityComment, String str, int i) {
        this.kind = i;
        this.activity = composeActivityForCommunityComment;
        this.bodyText = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                ComposeActivityForCommunityComment activity = this.activity;
                String text = this.bodyText;
                String[] ids = ComposeActivityForCommunityComment.communityIds;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(text, "$bodyText");
                // Posts the body, a blank line, then the version information; trimIndent drops the
                // outer blank lines and the indent shared by all non-blank lines, including lines
                // inside bodyText.
                activity.showConfirmDialog(kotlin.text.StringsKt.trimIndent("\n    " + text + "\n    \n    " + activity.buildUserAgent() + "\n    "));
                return;
            }
            case 1: {
                ComposeActivityForCommunityComment activity = this.activity;
                String text = this.bodyText;
                String[] ids = ComposeActivityForCommunityComment.communityIds;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(text, "$bodyText");
                // No version footer is added here, unlike kind 0.
                activity.showConfirmDialog(text);
                return;
            }
            default: {
                ComposeActivityForCommunityComment activity = this.activity;
                String text = this.bodyText;
                String[] ids = ComposeActivityForCommunityComment.communityIds;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(text, "$bodyText");
                // The same text is checked and handed to the runnable (selector 1). What runs
                // afterwards is up to confirmCarrierEmoji.
                activity.confirmCarrierEmoji(text, new CommentTextRunnable(activity, text, 1));
                return;
            }
        }
    }
}
