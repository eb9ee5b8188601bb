package app.compose

import app.fetch.MixiApiClient
import tkmv.compose.ComposeActivityForNewAlbum

/**
 * Collects [scope] into the new album activity's collector.
 */
suspend fun newAlbumCoroutine(
    scope: MixiApiClient,
    actionTag: ComposeActivityForNewAlbum
) {
    // Suspends the caller for as long as collection of scope runs.
    val handler = AlbumLoginResultHandler(actionTag, 1)
    scope.deliverResult { handler.invoke(it) }
}
