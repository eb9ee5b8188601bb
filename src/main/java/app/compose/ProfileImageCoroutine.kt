package app.compose

import app.fetch.MixiApiClient
import app.net.ResultCallback
import tkmv.compose.ComposeActivityForProfileImage

/**
 * Collects [scope] into a result callback for the profile image activity.
 */
suspend fun profileImageCoroutine(
    scope: MixiApiClient,
    actionTag: ComposeActivityForProfileImage
) {
    // Suspends the caller for as long as collection of scope runs.
    val handler = ResultCallback(10, actionTag)
    scope.deliverResult { handler.invoke(it) }
}
