/*
 * load builds a mode 2 UploadResultCallback for the activity and passes deliverResult a lambda
 * that forwards each result to that callback.
 */
package app.compose

import app.fetch.MixiApiClient
import tkmv.compose.PhotoUploadActivity

/**
 * PhotoUploadActivity 用のコルーチン。
 *
 * 取得結果を UploadResultCallback (mode=2) に渡して処理する。
 */

class LoadDialogCoroutine(
    private val flow: MixiApiClient,
    private val activity: PhotoUploadActivity,
) {
    suspend fun load() {
        val handler = UploadResultCallback(activity, 2)
        flow.deliverResult { handler(it) }
    }
}
