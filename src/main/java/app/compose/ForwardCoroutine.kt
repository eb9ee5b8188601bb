package app.compose

import app.fetch.BaseRequest

/**
 * 渡されたコールバックを BaseRequest に渡して処理させるコルーチン。
 */

class ForwardCoroutine(
    private val flow: BaseRequest,
    private val callback: (Any?) -> Any?,
) {
    /**
     * Passes the callback through unchanged, and no result handling happens here.
     */
    suspend fun forward() {
        flow.requestWithForward(callback)
    }
}
