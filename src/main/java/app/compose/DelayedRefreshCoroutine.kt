/*
 * refresh suspends the caller for 100 ms without blocking its thread, then asks the activity to
 * request storage permission.
 */
package app.compose

import tkmv.compose.PhotoUploadActivity

/**
 * PhotoUploadActivity 用のコルーチン。
 *
 * 100ms 待ってからストレージ権限を要求する。
 */

class DelayedRefreshCoroutine(
    private val activity: PhotoUploadActivity,
) {
    suspend fun refresh() {
        kotlinx.coroutines.delay(100L)
        activity.requestStoragePermission()
    }
}
