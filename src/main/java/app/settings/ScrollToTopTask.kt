/*
 * Waits 10 ms, then scrolls the designSettingView ScrollView back to its top-left corner.
 */
package app.settings

import tkmv.R

import android.widget.ScrollView
import kotlinx.coroutines.delay
import tkmv.config.DesignConfig

internal class ScrollToTopTask(private val config: DesignConfig) {

    suspend fun execute() {
        delay(10)
        val view = config.findViewById<ScrollView>(R.id.designSettingView)
        view.scrollTo(0, 0)
    }
}
