/*
 * Waits 50 ms in a coroutine, then passes the DesignConfig to AppSetupUtils.setWebViewBackground.
 */
package app.settings

import app.keymap.AppSetupUtils
import kotlinx.coroutines.delay
import tkmv.config.DesignConfig

internal class DelayedSettingsRefresh(private val config: DesignConfig) {

    suspend fun execute() {
        delay(50)
        AppSetupUtils.setWebViewBackground(config)
    }
}
