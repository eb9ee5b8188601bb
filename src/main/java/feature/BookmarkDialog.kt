package feature

import android.app.Activity

/**
 * The bookmark menu item: it hands over to the callback (the top page of the site).
 */
object BookmarkDialog {
    @JvmStatic
    fun show(activity: Activity, callback: Runnable) {
        callback.run()
    }
}
