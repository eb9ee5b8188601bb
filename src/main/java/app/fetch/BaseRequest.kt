package app.fetch

import app.net2.ApiRequestBuilder
import jp.quasatro.util.MyLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseRequest {

    protected val listener: HttpMethod

    // Created on first use
    private val headers: Lazy<HttpFetcher> = lazy { HttpFetcher(getRequest()) };

    protected val client: FetchSession

    constructor(url: String, listener: HttpMethod,requestClient: RequestClient) {
        this.listener = listener
        client = FetchSession(url, requestClient)
    }

    /**
     * The fetcher is built lazily because getRequest() is overridden by subclasses whose fields
     * are still unset while the base constructor runs.
     */
    fun getHeaders(): HttpFetcher {
        return headers.value
    }

    fun errorResponse(s: String?): HttpResponse {
        val responseLog = getHeaders().getResponseLog()
        return client.buildResult(HttpType.ERROR, s, responseLog)
    }

    fun response(type1: HttpType, responseText: String): HttpResponse {
        val responseLog = getHeaders().getResponseLog()
        return client.buildResult(type1, responseText, responseLog)
    }

    abstract suspend fun execute(): HttpResponse?

    suspend fun deliverResult(callback: ((HttpResponse) -> Unit)?) {
        // execute() runs on the IO dispatcher. The callback then runs back on the caller's
        // dispatcher.
        val results = withContext(Dispatchers.IO) {
            MyLog.dd("[" + getRequest().url + "]")
            execute()
        }

        // A null result skips the callback entirely, so callers get no failure signal.
        if (results == null) {
            MyLog.dd("but null (may be canceled)")
        } else {
            MyLog.dd("type[" + results.type + "], [" + results.requestUrl + "]")

            if (callback != null) {
                callback(results)
            }
        }
    }

    abstract fun getRequest(): ApiRequestBuilder
}
