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
    val handler = CommentReplyHandler(actionTag, 1)
    scope.deliverResult { handler.invoke(it) }
}
