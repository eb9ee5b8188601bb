package app.adg

import adwrapper.AdWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks ADG for the next banner on the main thread (AdLoadJob, after the TAM reload).
 */
suspend fun reloadAdSuspend(wrapper: AdWrapper) = withContext(Dispatchers.Main) {
    wrapper.logger.dd("ADG: reload")
    wrapper.startAdg()
}
