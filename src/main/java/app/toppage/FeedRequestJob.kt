package app.toppage

import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject
import tkmv.parser.MZ3ParserUtil
import tkmv.parser.MixiJsonRPCWrapper

/**
 * Task: request the categorized feed summary via JSON-RPC with a freshly read post key.
 */
class FeedRequestJob(
        private val fetcher: ToppageFetcher,
        private val postKeyHolder: Ref.ObjectRef<String?>) {

    /**
     * Returns whatever postToppageRpc returns, unchanged.
     */
    suspend fun run(): String? {
        // JSON-RPC情報を取得 (from the top page HTML the fetcher holds)
        val jsonRpc = MixiJsonRPCWrapper(fetcher.responseText.orEmpty())

        // インスタンスから各パラメータを取得
        val viewerId = jsonRpc.loginMemberId

        // 正しい PostKey を取得
        val postKey = jsonRpc.getAjaxPostKey()
        // The caller sees the post key read for this request. The same key goes into the endpoint
        // URL as the secret, followed by the current time with a "0" appended.
        postKeyHolder.element = postKey

        // update URL
        val endPointUrl = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=" + postKeyHolder.element + "&&" + System.currentTimeMillis() + "0"

        // request
        val format = "jp.mixi.socialstream.feed.findCategorizedSummary"

        // The request id is "0".
        val apiQuery = MZ3ParserUtil.createJsonRPC2(
                format, "0")

        // params
        try {
            // If building params throws, the error is logged and the request is still sent without
            // params.
            val paramsJson = JSONObject()
            paramsJson.put("viewer_id", viewerId)
            paramsJson.put("filter", "categorized")
            apiQuery.put("params", paramsJson)
        } catch (e: JSONException) {
            fetcher.logger.ee(e)
        }

        return fetcher.postToppageRpc(endPointUrl, apiQuery.toString())
    }
}
