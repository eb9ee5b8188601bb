/*
 * After an 800 ms pause, ends zoom mode unless a multi-touch zoom continues, saving settings and
 * restoring the title.
 */
package app.viewer

import app.activity.AppSettings
import kotlinx.coroutines.delay

class ZoomResetTask(
    @JvmField val zoomHandler: ViewerTouchListener,
    @JvmField val activity: MainActivityBase,
) {
    suspend fun run() {
        delay(800L)
        if (zoomHandler.isMultiTouchZooming()) {
            return
        }
        activity.mMultiTouchZooming = false
        AppSettings.saveConfig()
        activity.setDefaultTitle(null)
    }
}
