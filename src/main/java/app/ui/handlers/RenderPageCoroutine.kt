package app.ui.handlers

import android.widget.Toast
import jp.quasatro.util.TkConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tkmv.ui.DetailActivity

/**
 * 初期ページの本文を取得してページを描画する。
 */
internal class RenderPageCoroutine(
    private val activity: DetailActivity,
    private val pageIndex: Int
) {

    suspend fun run() {
        // The body is built on the IO dispatcher. Rendering below resumes on the caller's context.
        val newBody = withContext(Dispatchers.IO) {
            LoadInitialPageCoroutine(activity, null).invoke(this, null) as String
        }

        val isDebugMode = TkConfig.debugMode
        if (isDebugMode) {
            // Sizes use integer kilobytes, so a 1,500-byte body shows as 1KB. A null responseText
            // counts as 0.
            Toast.makeText(
                activity,
                "デバッグ表示：レンダリング開始\n [" + (activity.responseText?.length ?: 0) / 1024 + "KB] -> [" + newBody.length / 1024 + "KB]",
                Toast.LENGTH_LONG
            ).show()
        }

        activity.getLogger().dd("loadInitialPageFromResponseTextOrUrl: render")
        DetailActivity.loadRenderedHtml(pageIndex, newBody, activity.currentUrl, activity)
    }
}
