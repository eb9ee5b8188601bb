package app.io

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.fetch.HttpFetcher
import app.net2.ApiRequestBuilder
import app.webview.AppUtilityHandler
import jp.quasatro.util.MyLog
import jp.quasatro.util.ProgressDialogSupport
import jp.quasatro.util.StringUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds what a task works on: primary (its activity), secondary (its logger or progress dialog)
 * and kind. Kind 21 deletes the selected messages, kind 19 loads the gallery picker's images. The task holders of the read-position updates
 * and the gallery loading use the same shape.
 */
class MessageRepository(@JvmField var primary: Any?, @JvmField var secondary: Any?, @JvmField val kind: Int) {

    constructor(primary: Any?, kind: Int) : this(primary, null, kind)

    /** Kind 19: the gallery picker's image loading. */
    constructor(primary: Any?) : this(primary, null, 19)

    /** The activity the task belongs to. */
    val owner: Any?
        get() = primary

    fun processSelectedUrls(selectedUrls: Array<String>, runnable: Runnable) {
        (primary as LifecycleOwner).lifecycleScope.launch {
            app.toppage.DeleteMessagesAction(this@MessageRepository, selectedUrls, runnable).run()
        }
    }

    /** The progress dialog of this task; made on first use unless secondary holds a lazy one. */
    val progressDialog: ProgressDialogSupport
        get() = (secondary as? Lazy<*>)?.value as? ProgressDialogSupport
            ?: ProgressDialogSupport().also { secondary = lazyOf(it) }

    /** Deletes the messages of urls; see the companion function. */
    suspend fun deleteMessages(urls: Array<String>): Int? = deleteMessages(this, urls)

    companion object {
        suspend fun deleteMessages(repo: MessageRepository, urls: Array<String>): Int? {
            val startTime = System.currentTimeMillis()
            MyLog.dd("start")
            // The progress action runs on the main thread only when two or more messages are
            // deleted.
            if (urls.size >= 2) {
                withContext(Dispatchers.Main) {
                    repo.progressDialog.show(repo.primary as Activity, "削除しています")
                }
            }
            var box: String? = null
            // box is reassigned for every URL, so only the last URL's box is used for the request.
            // Every URL is assumed to be in the same box.
            val ids = urls.map {
                box = StringUtil.extractMatchString("^.*messages/@me/([^/]+)/[0-9a-z]+(\\?.*)?$", it)
                "\"" + StringUtil.extractMatchString("^.*messages/@me/[^/]+/([0-9a-z]+)(\\?.*)?$", it) + "\""
            }
            // An empty array leaves box null, so nothing is sent and null is returned rather than
            // 0.
            if (box == null) {
                MyLog.ee("invalid url[" + TextUtils.join(",", urls) + "]")
                return null
            }
            var url = ("https://api.mixi-platform.com/2/messages/@me/@self/".plus(box))
            MyLog.dd("url:$url")
            val request = ApiRequestBuilder(url, AppUtilityHandler(11), "UTF-8")
            request.addAuthorizationHeader()
            val fetcher = HttpFetcher(request)
            // For ids "a1" and "b2" the body is {"ids" : ["a1", "b2"]}.
            val json = "{\"ids\" : [" + TextUtils.join(", ", ids) + "]}"
            MyLog.dd("json[$json]")
            val result = fetcher.post(json, "application/json-rpc; charset=UTF-8")
            MyLog.iiWithElapsedTime("end : size[${result?.length}], elapsed[{elapsed}ms]", startTime)
            MyLog.ii("result:$result")
            // Success counts every id as deleted, but only when the response text contains "delete
            // done". Any other response, including null, counts as 0.
            var count: Int = if (result != null && result.contains("delete done")) {
                ids.size
            } else {
                MyLog.e(" error: $result")
                0
            }
            return count
        }
    }
}
