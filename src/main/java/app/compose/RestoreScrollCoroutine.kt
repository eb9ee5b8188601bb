/*
 * restore waits 100 ms, then scrolls web_view to the saved position, clamping y so the view does
 * not go past the scaled bottom of the content; it stops if the view is not found.
 */
package app.compose

import tkmv.R

import android.webkit.WebView
import jp.quasatro.util.MyLog

/**
 * BasePostActivity 用の WebView スクロール位置を復元するコルーチン。
 *
 * 復元先がコンテンツの末尾を超える場合は末尾に合わせる。
 */

class RestoreScrollCoroutine(
    private val scrollX: Int,
    private val scrollY: Int,
    private val activity: BasePostActivity,
) {
    suspend fun restore() {
        kotlinx.coroutines.delay(100L)

        MyLog.i("WebView スクロール位置の復元[$scrollX, $scrollY]")
        val webView = activity.findViewById<WebView>(R.id.web_view) ?: return
        // Multiplying by the zoom scale puts the content height in the same units as the view
        // height.
        val webContentHeight = (webView.contentHeight * webView.scale).toInt()
        val y = scrollY
        val bottom = webContentHeight
        val height = webView.height
        MyLog.i(" y[$y], bottom[$bottom], height[$height]")
        // Example: with a bottom of 1000, a height of 400 and a saved y of 700, 1100 exceeds 1000,
        // so it scrolls to 600.
        if (y + height > bottom) {
            webView.scrollTo(scrollX, bottom - height)
        } else {
            webView.scrollTo(scrollX, scrollY)
        }
    }
}
