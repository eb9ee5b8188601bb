/*
 * Sends a GET, or a POST/PUT, through the inherited HttpFetcher. Before sending, it adds cookie
 * headers from the request's credentials. It then runs a login check on the returned text and
 * wraps it as a FetchResult. A transport failure (null body) yields an ERROR result with empty
 * text. The two paths treat a failed login check differently: GET still reports SUCCESS, while
 * POST reports ERROR.
 */
package app.fetch

import app.net2.ApiRequestBuilder
import app.viewer.util.ViewerUtils
import app.webview.AppUtilityHandler
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkConfig
import jp.quasatro.util.TkUtil

class MixiRequest(url: String,method: HttpMethod,apiHandler: AppUtilityHandler, requestClient: RequestClient?) :
    BaseRequest(url, method,requestClient) {

    @JvmField
    val request = ApiRequestBuilder(url, apiHandler, "EUC_JP")
    override fun getRequest(): ApiRequestBuilder {
        return request
    }

    /**
     * This when is used as an expression, so it must be exhaustive. A new HttpMethod value will
     * not compile until it is routed here.
     */
    override suspend fun execute(): FetchResult? {
        // A form post and a plain post both go through doPost.
        return when (listener) {
            HttpMethod.Get -> {
                this.doGet()
            }
            HttpMethod.Post, HttpMethod.Put -> {
                this.doPost()
            }
        }
    }

    private suspend fun doGet(): FetchResult? {
        MyLog.ii("start")

        // Progress for a GET runs from 7000 to 10000. The 10000 notification is sent only on the
        // logged-in path below.
        this.client.progressStart = 7000
        this.client.notifyProgress("取得中です...", 7000)

        this.client.progressEnd = 10000

        // Cookie設定
        request.credentials.addCookieHeaders(request.headers)

        // 受信
        val html = headers.get(this.client.pending)
        if (html == null) {
            MyLog.e("doGet失敗")
            return errorResponse("")
        }

        val isLoginOK = ViewerUtils.isMixiLoginSucceeded(html, javaClass.simpleName)

        if (isLoginOK) {
            MyLog.ii(" already logged in [" + request.url + "]")
        } else {
            MyLog.ii(" not logged in [" + request.url + "]")
        }

        MyLog.i("runGet: len[" + html.length + "]")

        // On an emulator, the raw body is written to app storage before the login branch, so it is
        // dumped whether or not the login check passed.
        if (TkUtil.isEmulator()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory("response.txt", html)
        }

        // A failed login check is still returned as SUCCESS with the page text. It skips the final
        // progress notification, so callers must inspect the text to detect the logged-out state.
        if (!isLoginOK) {
            return response(FetchResultType.SUCCESS, html)
        }

        this.client.notifyProgress("", 10000)

        MyLog.i("finish")

        return response(FetchResultType.SUCCESS, html)
    }

    private suspend fun doPost(): FetchResult? {
        MyLog.ii("start")

        // Shows the session's own status text with -1 as the progress value, instead of the fixed
        // GET range.
        this.client.notifyProgress(this.client.statusText, -1)

        // Cookie設定
        request.credentials.addCookieHeaders(request.headers)

        val response = headers.post(this.client.pending)
        if (response == null) {
            MyLog.e("doPost失敗")
            return errorResponse("")
        }

        MyLog.i("len: " + response.length)

        // Unlike doGet, a failed login check here becomes an ERROR result that still carries the
        // response body.
        if (!ViewerUtils.isMixiLoginSucceeded(response, javaClass.simpleName)) {
            MyLog.w("mixiログイン失敗(ログインセッション切れ)")
            return errorResponse(response)
        }

        if (TkUtil.isEmulator() || TkConfig.debugMode) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory("post_response.json", response)
        }

        MyLog.i("finish")

        // 成功
        return response(FetchResultType.SUCCESS, response)
    }
}
