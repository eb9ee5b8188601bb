package app.viewer

import kotlinx.coroutines.delay

/**
 * 一定時間待ってから logPauseState を呼び出す。
 */
class DelayedActionJob(private val adController: AdBannerController) {
    /**
     * Waits 1.5 s. A NullPointerException from logPauseState is swallowed.
     */
    suspend fun run() {
        delay(1500L)

        try {
            AdBannerController.logPauseState(adController)
        } catch (_: NullPointerException) {
            // ignore
        }
    }
}
