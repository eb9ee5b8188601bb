package app.compose

import app.fetch.MixiApiClient
import tkmv.compose.ComposeActivityForCommentReply

/**
 * Collects [scope] into the comment reply activity's collector.
 */
suspend fun commentReplyCoroutine(
    scope: MixiApiClient,
    actionTag: ComposeActivityForCommentReply
) {
    // Suspends the caller for as long as collection of scope runs.
    scope.collect(CommentReplyCollector(actionTag, 1))
}
