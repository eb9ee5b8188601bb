/*
 * forward passes the stored callback straight to deliverResult on the held request, with no
 * wrapping around it.
 */
package app.compose

import app.fetch.BaseRequest
import app.fetch.FetchResult

/**
 * 渡されたコールバックを BaseRequest に渡して処理させるコルーチン。
 */

class ForwardCoroutine(
    private val flow: BaseRequest,
    private val callback: (FetchResult) -> Unit,
) {
    suspend fun forward() {
        flow.deliverResult(callback)

    }
}
