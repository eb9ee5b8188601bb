/*
 * Waits 1800 ms, then hides the gesture hint only if mGestureStartedAt is over 1800 ms old, so a
 * newer gesture keeps it.
 */
package app.ui.handlers

import kotlinx.coroutines.delay
import tkmv.ui.GestureActivity

suspend fun gestureTimeoutChecker(activity: GestureActivity) {
    delay(1800L)
    val currentTime = System.currentTimeMillis()
    var timeDiff = currentTime - activity.mGestureStartedAt
    if (timeDiff > 1800L) {
        activity.hideGestureHint()
    }
}
