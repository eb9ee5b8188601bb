/*
 * load builds a mode 1 PermissionResultHandler and passes deliverResult a lambda that forwards
 * each result to it.
 */
package app.compose

import app.fetch.MixiApiClient

/**
 * BasePostActivity 用のコルーチン。
 *
 * 取得結果を PermissionResultHandler (mode=1) に渡してグループ一覧を処理する。
 */

class LoadGroupsCoroutine(
    private val flow: MixiApiClient,
    private val activity: BasePostActivity,
) {
    suspend fun load() {
        val handler = PermissionResultHandler(activity, 1)
        flow.deliverResult { handler(it) }
    }
}
