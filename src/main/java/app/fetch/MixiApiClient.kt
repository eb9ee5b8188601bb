/*
 * Sends authenticated GET, POST and PUT calls through one shared ApiRequestBuilder and refreshes
 * the OAuth access token when needed. execute picks the path from listener: GET goes through
 * getData, which retries once after a refresh only when the server reports expired_token, while
 * POST and PUT go through postAndClearOnForbidden, which execute calls at most twice. Each write
 * first runs refreshToken, whose form POST saves new tokens into the credentials before the
 * authorization header is added. Progress is reported through client in fixed bands: 1000 to 2000
 * for GET, 2000 to 3000 for the refresh and 8000 to 10000 for the GET retry.
 */
package app.fetch

import android.content.SharedPreferences
import app.net2.ApiRequestBuilder
import app.webview.AppUtilityHandler
import java.util.HashMap
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkConfig
import jp.quasatro.util.TkUtil
import okhttp3.Request

class MixiApiClient(
    url: String,
    method: HttpMethod,
    appUtilityHandler: AppUtilityHandler,
    requestClient: RequestClient?
) : BaseRequest(url, method, requestClient) {
    /**
     * Built once with a UTF-8 charset and shared by every call; its credentials supply the refresh
     * token and hold the saved tokens.
     */
    @JvmField
    val request = ApiRequestBuilder(url, appUtilityHandler, "UTF-8")

    override fun getRequest(): ApiRequestBuilder {
        return request
    }

    override suspend fun execute(): FetchResult? {
        return when (listener) {
            HttpMethod.Get -> getData()
            // A 403 makes the first attempt delete the stored tokens and return null, so the elvis
            // chain tries once more; a second null is logged and turned into an error result.
            HttpMethod.Post, HttpMethod.Put ->
                postAndClearOnForbidden() ?: postAndClearOnForbidden() ?: run {
                    MyLog.e(" post error (2nd)")
                    errorResponse("")
                }
        }
    }

    suspend fun postData(): FetchResult? {
        // A token refresh runs before every write, not only after a failure; if it fails, nothing
        // is sent and the caller gets REFRESH_API_AUTH_CODE with an emptied response log.
        if (refreshToken().not()) {
            headers.responseLog = ""
            return response(FetchResultType.REFRESH_API_AUTH_CODE, "")
        }

        client.notifyProgress(client.statusText, -1)

        request.addAuthorizationHeader()

        // 通常のPOST
        val responseBody = if (listener == HttpMethod.Post) {
            headers.post(client.pending)
        } else {
            // PUT
            val httpFetcher = headers
            val pending = client.pending
            // Status and log are reset so that the 403 check in postAndClearOnForbidden reads only
            // this PUT's response.
            httpFetcher.responseLog = ""
            httpFetcher.statusCode = 0
            val putRequest = httpFetcher.request
            MyLog.i("PUT start[" + putRequest.url + "]")
            // Reuses the URL and body already set on the fetcher's request but sends them with the
            // PUT method; a request without a body throws at the !! below.
            val requestBuilder = Request.Builder()
            requestBuilder.url(putRequest.url)
            val body = putRequest.body!!
            requestBuilder.method("PUT", body)
            val contentType = body.contentType()
            if (contentType != null) {
                MyLog.d(" entity: $contentType")
            }
            httpFetcher.executeRequest(requestBuilder, pending)
        }
        if (responseBody == null) {
            MyLog.e("doPost失敗")
            return null
        }

        return response(FetchResultType.SUCCESS, responseBody)
    }

    suspend fun refreshToken(): Boolean {
        MyLog.ii("Request token refresh")

        client.notifyProgress("取得中です...", 2000)
        // 進捗表示の範囲を設定する
        client.progressStart = 2000
        client.progressEnd = 3000

        // POST URL
        val httpUrl = "https://secure.mixi-platform.com/2/token"

        val tokenRequest = ApiRequestBuilder(
            httpUrl,
            request.credentials,
            "UTF-8",
        )

        // ①POSTに渡すパラメータを生成する
        MyLog.dd(" make post params")

        val params = HashMap<String, String>()
        params["grant_type"] = "refresh_token"
        params["client_id"] = "YOUR_CLIENT_ID"
        params["client_secret"] = "YOUR_CLIENT_SECRET"

        // Reads the stored refresh token; once postAndClearOnForbidden has removed this key, the
        // default value is sent instead.
        params["refresh_token"] =
            (request.credentials.target as SharedPreferences)
                .getString("APIRefreshToken", "dummy_refresh_token")!!
        tokenRequest.setFormBody(params)

        // refresh_tokenをリフレッシュする
        val httpClient = HttpFetcher(tokenRequest)
        val httpResponseString = httpClient.post(client.pending)

        // サンプルJSONを保存
        if (TkUtil.isEmulator()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                "refresh_token_result.json",
                httpResponseString
            )
        }

        if (httpResponseString == null) {
            MyLog.ee("Failed to refresh token")
            return false
        }

        // Success needs both a response and saveTokensFromJson returning true; this result decides
        // whether postData and getData go on.
        if (request.credentials.saveTokensFromJson(httpResponseString)) {
            MyLog.ii("Refresh Token OK")
            return true
        } else {
            MyLog.ee("Refresh Token Save Error")
            return false
        }
    }

    suspend fun getData(): FetchResult? {
        // GET処理 および レスポンスコード別の処理
        client.notifyProgress("取得中です...", 1000)
        // 進捗表示の範囲を設定する
        client.progressStart = 1000
        client.progressEnd = 2000

        // 一般的なGET処理
        request.addAuthorizationHeader()
        var httpResponseString = headers.get(client.pending)

        // エラーハンドリング(1)
        if (httpResponseString == null || headers.statusCode == 0) {
            MyLog.e("API Request(1) 失敗")
            return errorResponse("")
        }

        // レスポンスコード別の処理
        if (headers.statusCode != 200) {
            // OAuthエラーの原因を取得する
            val oauthErrorMessage =
                StringUtil.extractMatchString(
                    "WWW-Authenticate: OAuth error='(.*?)'",
                    headers.responseLog
                )
            MyLog.e("OAuth error [$oauthErrorMessage]")

            // アクセストークンのリフレッシュが必要かチェックする
            val needToRefreshToken = "expired_token" == oauthErrorMessage
            // Short-circuit: refreshToken runs only for expired_token. Example: a 401 with
            // invalid_token returns REFRESH_API_AUTH_CODE at once, while a 401 with expired_token
            // and a good refresh goes on to retry the GET.
            if (!needToRefreshToken || !refreshToken()) {
                return response(FetchResultType.REFRESH_API_AUTH_CODE, httpResponseString)
            }

            // リフレッシュ成功のため、http-getを再試行する
            client.notifyProgress("取得中です...", 8000)
            client.progressStart = 8000
            client.progressEnd = 10000

            request.addAuthorizationHeader()
            httpResponseString = headers.get(client.pending)

            // エラーハンドリング(2)
            if (httpResponseString == null || headers.statusCode != 200) {
                MyLog.e("API Request(2) 失敗")
                return errorResponse("")
            }
        }

        // サンプルJSONを保存
        if (TkUtil.isEmulator()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                "response.json",
                httpResponseString
            )
        }

        client.notifyProgress("", 10000)

        MyLog.i("finish")

        return response(FetchResultType.SUCCESS, httpResponseString)
    }

    suspend fun postAndClearOnForbidden(): FetchResult? {
        val input = postData() ?: return errorResponse("")

        if (TkUtil.isEmulator() || TkConfig.debugMode) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                "post_response.json",
                input.responseText
            )
        }
        MyLog.i("finish")

        // Matches the status text in the response log, not statusCode; on a match both stored
        // tokens are removed and null tells execute to try again.
        if (headers.responseLog.contains("403 Forbidden")) {
            MyLog.w(" delete credentials.")

            val editor = (request.credentials.target as SharedPreferences).edit()
            editor.remove("APIAccessToken20130627")
            editor.remove("APIRefreshToken")
            editor.apply()
            return null
        } else {
            return input
        }
    }

    suspend fun sendRequest(body: String, contentType: String): String? {
        // Sets the text body, then posts. This path does not handle a 403 and returns null on
        // failure.
        request.setTextBody(body, contentType)
        // Calls postData directly, so listener still picks POST or PUT, and the second attempt
        // made by execute does not apply here.
        val fetchResult = postData() ?: return null
        return fetchResult.responseText
    }
}
