/*
 * fetch builds a mode 0 PermissionResultHandler and passes deliverResult a lambda that forwards
 * each delivered result to it.
 */
package app.compose

import app.fetch.MixiApiClient

/**
 * BasePostActivity 用のコルーチン。
 *
 * 取得結果を PermissionResultHandler (mode=0) に渡して表示する。
 */

class FetchGroupsCoroutine(
    private val flow: MixiApiClient,
    private val activity: BasePostActivity,
) {
    suspend fun fetch() {
        val handler = PermissionResultHandler(activity, 0)
        flow.deliverResult { handler(it) }
    }
}
