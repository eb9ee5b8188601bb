/*
 * dismiss suspends for 700 ms, then reads the activity's progressDialog value and calls close on
 * it.
 */
package app.compose

import tkmv.compose.PhotoUploadActivity

/**
 * PhotoUploadActivity 用のコルーチン。
 *
 * 700ms 待ってからプログレスダイアログを閉じる。
 */

class DismissProgressCoroutine(
    private val activity: PhotoUploadActivity,
) {
    suspend fun dismiss() {
        kotlinx.coroutines.delay(700L)
        activity.progressDialog.value.close()
    }
}
