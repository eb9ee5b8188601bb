package themeutil

import android.app.Activity
import android.app.AlertDialog

/**
 * Shows a notice left for the next screen, if any.
 */
object ThemeHelper {
    /** A notice text waiting to be shown once; null when there is none. */
    @JvmField
    var pendingNotice: String? = null

    @JvmStatic
    fun showPendingNotice(activity: Activity) {
        val notice = pendingNotice ?: return
        pendingNotice = null
        AlertDialog.Builder(activity).setMessage(notice).setPositiveButton("OK", null).show()
    }
}
