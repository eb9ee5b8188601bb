package app.compose

import app.fetch.MixiApiClient
import tkmv.compose.AlbumPhotoPicker

/** AlbumPhotoPicker のリスナーを repository に渡す */
internal class ElneTiaObserver(
    val repository: MixiApiClient,
    val picker: AlbumPhotoPicker,
)  {
    /**
     * Sends listenerProvider's value once. Later changes are not sent.
     */
    suspend fun observe() {
        val value = picker.listenerProvider.value
        repository.sendAction(value)
    }
}
