package app.compose

import app.fetch.MixiApiClient
import tkmv.compose.ComposeActivityForVoice

/**
 * Collects [scope] into the voice activity's collector.
 */
suspend fun voiceCoroutine(
    scope: MixiApiClient,
    actionTag: ComposeActivityForVoice
) {
    // Suspends the caller for as long as collection of scope runs.
    val handler = VoiceLoginResultHandler(actionTag, 1)
    scope.deliverResult { handler.invoke(it) }
}
