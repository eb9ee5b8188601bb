package app.viewer

import kotlinx.coroutines.delay

/**
 * 一定時間待ってから logResumeState を呼び出す。
 */
class DelayedActionJob(private val adController: AdBannerController) {
    /**
     * Waits 1.5 s. A NullPointerException from logResumeState is swallowed.
     */
    suspend fun run() {
        delay(1500L)

        try {
            adController.logResumeState()
        } catch (_: NullPointerException) {
            // ignore
        }
    }
}
