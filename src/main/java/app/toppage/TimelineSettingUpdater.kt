/*
 * Posts a JSON-RPC body to the given URL with MixiApiClient. The response is used only to log its
 * length and the elapsed time.
 */
package app.toppage

import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.webview.AppUtilityHandler
import jp.quasatro.util.MyLog

class TimelineSettingUpdater(private val url: String, private val content: String) {

    suspend fun run() {
        val startTime = System.currentTimeMillis()
        MyLog.dd("start")

        val httpClient = MixiApiClient(
            url,
            HttpMethod.Post,
            AppUtilityHandler(11),
            null
        )

        val s = httpClient.sendRequest(content, "application/json-rpc; charset=UTF-8")
        // A null response logs its size as "null".
        MyLog.ii("タイムライン設定変更完了 : size[" + s?.length + "], elapsed[" +
                (System.currentTimeMillis() - startTime) + "ms]")
    }
}
