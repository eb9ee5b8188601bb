package login

import android.app.Activity
import app.webview.AppUtilityHandler
import jp.quasatro.util.MyLog
import jp.quasatro.util.WebViewCookieUtil

/**
 * Before the WebView opens a page of the site, the session cookies are copied into it.
 */
object LoginHelper {
    @JvmStatic
    fun prepare(activity: Activity, url: String, currentUrl: String) {
        val count = WebViewCookieUtil.loadCookie(AppUtilityHandler(11).getCookiesArray(), activity, "mixi.jp")
        MyLog.d("prepare login [" + url + "][" + currentUrl + "] cookies(" + count + ")")
    }
}
