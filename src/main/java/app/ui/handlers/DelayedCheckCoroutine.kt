package app.ui.handlers

import kotlinx.coroutines.delay
import tkmv.ui.ImageViewerActivity

/**
 * 10ms 待ってから layoutRunnable を参照する。
 */
internal class DelayedCheckCoroutine(
    private val activity: ImageViewerActivity
) {
    /**
     * Waits 10 ms, then runs activity.layoutRunnable (shows the progress bar).
     */
    suspend fun run() {
        delay(10L)
        activity.layoutRunnable.run()
    }
}
