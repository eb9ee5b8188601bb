/*
 * Re-runs the host activity's current request with a code-12 ResultCallback; currentRequest must
 * be non-null.
 */
package app.ui.handlers

import app.net.ResultCallback

/**
 * 現在のリクエストにコールバックを渡して実行する。
 */
class ReloadCoroutine(
    private val host: DetailCommentController
) {

    suspend fun run() {
        val req = host.activity.currentRequest!!
        val callback = ResultCallback(12, host)
        req.execute(callback)
    }
}
