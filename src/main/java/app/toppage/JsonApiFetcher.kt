package app.toppage

import tkmv.R

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.viewer.FileDumper
import app.viewer.MainActivityBase
import app.webview.AppUtilityHandler
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * JSON API fetch for toppage RPC requests.
 */
class JsonApiFetcher(private val activity: MainActivityBase) {

    private val usePut = true // PUT を使用

    /**
     * @param URL       POST先URL
     * @param jsonRPC   RPC用JSON
     * @param postKey   AjaxPostKey (the callers pass the body's content type here)
     * @return  通信結果文字列
     */
    suspend fun fetchJson(URL: String, jsonRPC: String, postKey: String): String? {
        val t1 = System.currentTimeMillis()
        MyLog.d("JsonAPIFetchTask start")

        // POST先 生成
        val client = MixiApiClient(URL, if (usePut) HttpMethod.Put else HttpMethod.Post, AppUtilityHandler(11), null)
        MyLog.d("post:$jsonRPC")
        // May be null. The log, the dumps and the return below all accept null.
        val responseStr = client.sendRequest(jsonRPC, postKey)

        MyLog.iWithElapsedTime("JsonAPIFetchTask end : size[${responseStr?.length ?: "null"}], elapsed[{elapsed}ms]", t1)

        // The file dump happens only when there is a response. The debug dump below is called even
        // with null.
        if (responseStr != null) {
            FileDumper(activity, 0).dumpToFile("json_result.txt", responseStr)
        }

        if (TkConfig.getDebugMode()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory("json_result.txt", responseStr)
        }

        responseStr?.let { MyLog.i("result:$it") }

        return responseStr
    }

    /**
     * Fetch toppage data via JSON API asynchronously.
     */
    fun fetchAsync(kickUrl: String, jsonQuery: String, postKey: String, callback: ((String?) -> Unit)?) {
        // Tied to the activity's lifecycle: if the activity is destroyed during the delay or the
        // request, the callback never runs.
        activity.lifecycleScope.launch {
            // 1000ms sleep
            kotlinx.coroutines.delay(1000)

            // The request runs on IO. The UI work after it resumes on the lifecycle scope's main
            // dispatcher.
            val responseStr = withContext(Dispatchers.IO) {
                fetchJson(kickUrl, jsonQuery, postKey)
            }

            val currentLoc = activity.mCurrentLocation
            MyLog.dd("closeProgressBarAndSwipeRefresh[$currentLoc]")
            // The progress bar and swipe refresh are cleared before the callback, even when the
            // response is null.
            activity.setSupportProgressBarVisibility(false)
            // The safe call lets this run on layouts without a swipe refresh view.
            activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false

            // Receives null when there was no response.
            callback?.invoke(responseStr)
            MyLog.d("JsonAPIFetchTask.onPostExecute end")
        }
    }

    /** The name the ad-hide dialog calls fetchAsync by. */
    fun send(kickUrl: String, jsonQuery: String, contentType: String, callback: ((String?) -> Unit)?) =
        fetchAsync(kickUrl, jsonQuery, contentType, callback)

    /** The name the profile-photo menu calls fetchAsync by. */
    fun post(kickUrl: String, jsonQuery: String, contentType: String, callback: ((String?) -> Unit)?) =
        fetchAsync(kickUrl, jsonQuery, contentType, callback)
}
