/*
 * Runs the given MixiRequest with a ResultCallback that carries code 13 and the
 * VoiceCommentHelper.
 */
package app.ui.handlers

import app.fetch.MixiRequest
import app.net.ResultCallback

/**
 * リクエストにコールバックを渡して実行する。
 */
class RefreshCoroutine(
    private val service: MixiRequest,
    private val state: VoiceCommentHelper
) {

    suspend fun run() {
        val reloadCallback = ResultCallback(13, state)
        service.execute(reloadCallback)
    }
}
