/*
 * Base for one HTTP fetch. The constructor stores the method and creates a FetchSession, and the
 * subclass supplies the request through getRequest(). deliverResult runs the subclass's execute()
 * on the IO dispatcher, logs the outcome, and passes any non-null result to the callback.
 * errorResponse and response wrap text with the fetcher's response log into a FetchResult.
 */
package app.fetch

import app.net2.ApiRequestBuilder
import jp.quasatro.util.MyLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class BaseRequest {

    protected val listener: HttpMethod

    /**
     * Built lazily because base-class initializers run before subclass properties are set. Calling
     * the abstract getRequest() eagerly here would read a subclass request that is not yet
     * initialized.
     */
    internal val headers: HttpFetcher by lazy { HttpFetcher(getRequest()) }

    @JvmField
    val session: FetchSession

    /**
     * Same object as session, under a second name for subclasses.
     */
    protected val client: FetchSession get() = session

    constructor(url: String, listener: HttpMethod, requestClient: RequestClient?) {
        this.listener = listener
        session = FetchSession(url, requestClient)
    }

    fun errorResponse(s: String?): FetchResult? {
        val responseLog = headers.responseLog
        return client.buildResult(FetchResultType.ERROR, s, responseLog)
    }

    fun response(type1: FetchResultType, responseText: String): FetchResult? {
        val responseLog = headers.responseLog
        return client.buildResult(type1, responseText, responseLog)
    }

    abstract suspend fun execute(): FetchResult?

    suspend fun execute(callback: ((FetchResult) -> Any?)?) = deliverResult(callback)

    suspend fun deliverResult(callback: ((FetchResult) -> Any?)?) {
        // Only the URL log and execute() run on the IO dispatcher. The null check and the callback
        // run back on the caller's context.
        val results = withContext(Dispatchers.IO) {
            MyLog.dd("[" + getRequest().url + "]")
            execute()
        }

        // A null result ends the call without invoking the callback. The callback's return value
        // is ignored.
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
