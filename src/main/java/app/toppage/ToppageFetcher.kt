/*
 * Keeps the activity and earlier response text for ToppageRefresh. postToppageRpc posts a JSON-RPC
 * body and returns the raw reply. A non-null reply is dumped to toppage_rpc.txt through
 * FileDumper, and in debug mode also to the app files directory.
 */
package app.toppage

import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.viewer.FileDumper
import app.viewer.MainActivityBase
import app.webview.AppUtilityHandler
import jp.quasatro.util.IOUtil
import jp.quasatro.util.TkConfig

class ToppageFetcher(val activity: MainActivityBase, val responseText: String?) {
    val logger = activity.logger

    suspend fun postToppageRpc(url: String, content: String): String? {
        val startTime = System.currentTimeMillis()
        logger.dd("start")

        val httpClient = MixiApiClient(
            url,
            HttpMethod.Post,
            AppUtilityHandler(11),
            null
        )
        val s = httpClient.sendRequest(content, "application/json-rpc; charset=UTF-8")
        logger.ii(
            "toppage rpc end : size[" + s?.length + "], elapsed[" +
                    (System.currentTimeMillis() - startTime) + "ms]"
        )

        if (s != null) {
            FileDumper(activity, 0).dumpToFile("toppage_rpc.txt", s)
        }

        // debug
        if (TkConfig.getDebugMode()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory("toppage_rpc.txt", s)
        }

        // Null is passed through to the caller when the request yields no body.
        return s
    }
}
