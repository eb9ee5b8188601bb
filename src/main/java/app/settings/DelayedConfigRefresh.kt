/*
 * Waits 10 ms in a coroutine, then refreshes the DesignConfig views from settings.
 */
package app.settings

import kotlinx.coroutines.delay
import tkmv.config.DesignConfig

internal class DelayedConfigRefresh(
    private val config: DesignConfig,
) {
    suspend fun execute() {
        delay(10)
        config.reflectSettingsToView()
    }
}
