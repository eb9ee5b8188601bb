/*
 * Builds a GET request for the given URL and returns whatever its execute call yields.
 */
package app.keymap

import app.fetch.HttpMethod
import app.fetch.MixiRequest
import app.webview.AppUtilityHandler

class RemoteRequestTask(private val url: String) {
    suspend fun run(): Any? {
        val requestManager = MixiRequest(
            url,
            HttpMethod.Get,
            AppUtilityHandler(11),
            null
        )

        return requestManager.execute()
    }
}
