/*
 * Waits 300 ms, then removes the text view from layout with GONE.
 */
package app.ui.handlers

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.delay

suspend fun hideViewAfterDelay(view: TextView) {
    delay(300L)
    view.visibility = View.GONE
}
