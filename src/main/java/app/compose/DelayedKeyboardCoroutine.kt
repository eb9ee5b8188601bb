/*
 * show suspends the calling coroutine for 50 ms without blocking its thread, then calls
 * AppSetupUtils.setWebViewBackground with the held activity.
 */
package app.compose

import app.keymap.AppSetupUtils
import kotlinx.coroutines.delay

/**
 * BasePostActivity 用のコルーチン。
 *
 * 50ms 待ってから AppSetupUtils.setWebViewBackground を呼ぶ。
 */

class DelayedKeyboardCoroutine(
    private val activity: BasePostActivity,
) {
    suspend fun show() {
        delay(50L)
        AppSetupUtils.setWebViewBackground(activity)
    }
}
