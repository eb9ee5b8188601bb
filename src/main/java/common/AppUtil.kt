package common

import android.app.Activity
import app.tracking.MixiUtils

/**
 * Small app-wide actions of the detail screen.
 */
object AppUtil {
    /** Records a screen path in analytics. */
    @JvmStatic
    fun trackPage(path: String) {
        MixiUtils.logSelectItemEvent(path)
    }

    /** Runs a menu action of the activity (no further check is known for it). */
    @JvmStatic
    fun runAfterCheck(activity: Activity, force: Boolean, action: Runnable) {
        action.run()
    }
}
