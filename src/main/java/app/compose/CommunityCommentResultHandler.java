/*
 * Receives the FetchResult of a community comment request and routes it by kind: 0 to the BBS
 * handler, 1 to the enquete handler, and any other kind to the event handler. A SUCCESS result is
 * parsed by the activity's static handler, and any ApiException it throws is shown through
 * showError. Every non-SUCCESS result goes to onRequestError with no extra message. invoke casts
 * its argument and calls handleResult, then returns Unit.
 */
package app.compose;

import app.fetch.FetchResult;
import app.fetch.FetchResultType;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.activity.ApiException;

import tkmv.compose.ComposeActivityForCommunityComment;

public final class CommunityCommentResultHandler extends Lambda implements Function1 {
    public final int kind;
    public final ComposeActivityForCommunityComment activity;

    public CommunityCommentResultHandler(ComposeActivityForCommunityComment composeActivityForCommunityComment, int i) {
        super(1);
        this.kind = i;
        this.activity = composeActivityForCommunityComment;
    }

    /**
     * All three branches follow the same pattern; only the static handler differs.
     */
    public final void handleResult(FetchResult fetchResult) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(fetchResult, "result");
                // Only SUCCESS is parsed, so every other result type ends in onRequestError.
                if (fetchResult.type == FetchResultType.SUCCESS) {
                    try {
                        ComposeActivityForCommunityComment.handleBbsCommentResult(this.activity, fetchResult);
                        return;
                    } catch (ApiException e) {
                        this.activity.showError(e);
                        return;
                    }
                } else {
                    // Passes null where CommentReplyHandler supplies its own extra error text, so
                    // only the activity's default message appears.
                    this.activity.onRequestError(fetchResult, null);
                    return;
                }
            case 1:
                Intrinsics.checkNotNullParameter(fetchResult, "result");
                if (fetchResult.type == FetchResultType.SUCCESS) {
                    try {
                        ComposeActivityForCommunityComment.handleEnqueteCommentResult(this.activity, fetchResult);
                        return;
                    } catch (ApiException e) {
                        this.activity.showError(e);
                        return;
                    }
                } else {
                    this.activity.onRequestError(fetchResult, null);
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(fetchResult, "result");
                if (fetchResult.type == FetchResultType.SUCCESS) {
                    try {
                        ComposeActivityForCommunityComment.handleEventCommentResult(this.activity, fetchResult);
                        return;
                    } catch (ApiException e) {
                        this.activity.showError(e);
                        return;
                    }
                } else {
                    this.activity.onRequestError(fetchResult, null);
                    return;
                }
        }
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                handleResult((FetchResult) obj);
                return unit;
            case 1:
                handleResult((FetchResult) obj);
                return unit;
            default:
                handleResult((FetchResult) obj);
                return unit;
        }
    }
}
