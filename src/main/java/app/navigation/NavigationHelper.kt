package app.navigation

import android.app.Activity
import jp.quasatro.util.MyLog

/**
 * Called when a page of the site opens a link to another page of the site; it records the step
 * in the log.
 */
object NavigationHelper {
    @JvmStatic
    fun onMixiLinkNavigation(activity: Activity, url: String, currentUrl: String?) {
        MyLog.d("navigate [" + currentUrl + "] -> [" + url + "] in " + activity.javaClass.simpleName)
    }
}
