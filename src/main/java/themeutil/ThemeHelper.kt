package themeutil

import android.app.Activity
import android.app.AlertDialog
import tkmv.model.Theme

/**
 * Applies the chosen theme to a screen and shows a notice left for the next screen, if any.
 */
object ThemeHelper {
    /** A notice text waiting to be shown once; null when there is none. */
    @JvmField
    var pendingNotice: String? = null

    @JvmStatic
    fun applyTheme(activity: Activity) {
        activity.setTheme(Theme.getThemeResId())
    }

    @JvmStatic
    fun showPendingNotice(activity: Activity) {
        val notice = pendingNotice ?: return
        pendingNotice = null
        AlertDialog.Builder(activity).setMessage(notice).setPositiveButton("OK", null).show()
    }
}
