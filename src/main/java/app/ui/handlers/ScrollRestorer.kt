/*
 * A Runnable that logs the stored x and y, then scrolls the detail web view to them.
 */
package app.ui.handlers

import tkmv.R

import android.view.View
import android.webkit.WebView
import tkmv.ui.DetailActivity

class ScrollRestorer(
    private val activity: DetailActivity,
    private val scrollX: Int,
    private val scrollY: Int
) : Runnable {

    override fun run() {

        activity.getLogger().ii("WebView \u30b9\u30af\u30ed\u30fc\u30eb\u4f4d\u7f6e\u306e\u5fa9\u5143[$scrollX, $scrollY]")

        val webView = activity.findViewById<View>(R.id.web_view) as WebView
        // Errors from scrollTo are logged as warnings and not rethrown, so a failed scroll does
        // not escape run.
        try {
            webView.scrollTo(scrollX, scrollY)
        } catch (t: Throwable) {
            val restoreError = t
            activity.getLogger().w(restoreError)
        }
    }
}
