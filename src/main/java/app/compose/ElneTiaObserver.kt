/*
 * Forwards each value deliverResult supplies to the picker's listenerProvider value, after casting
 * that value to a one-argument function.
 */
package app.compose

import app.fetch.MixiApiClient
import tkmv.compose.AlbumPhotoPicker

/** AlbumPhotoPicker のリスナーを repository に渡す */
internal class ElneTiaObserver(
    val repository: MixiApiClient,
    val picker: AlbumPhotoPicker,
)  {
    suspend fun observe() {
        @Suppress("UNCHECKED_CAST")
        val value = picker.listenerProvider.value as (Any?) -> Any?
        repository.deliverResult { value(it) }

    }
}
