/*
 * Waits 1.5 s, then reloads the banner through the controller's ad wrapper. It refills the
 * ll_ad_admob layout once if the wrapper is flagged, then launches reloadAdSuspend in the
 * activity's lifecycle scope.
 */
package app.viewer

import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.adg.reloadAdSuspend
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tkmv.R

/**
 * 一定時間待ってから広告を再読み込みする。
 */
class AdLoadJob(private val adController: AdBannerController) {
    suspend fun run() {
        // ウェイト
        delay(1500L)

        val adLayoutAdg: RelativeLayout? =
            adController.activity.findViewById<RelativeLayout>(R.id.ll_ad_admob)

        val wrapper = adController.adWrapper ?: return
        val activity = adController.activity
        val adLayout = adLayoutAdg!!

        // The flag is cleared after loadInto, so later runs skip the refill until it is set again.
        if (wrapper.reloadNeeded) {
            wrapper.logger.dd("ADG: re-load TAM")
            wrapper.loadInto(activity, adLayout)
            wrapper.reloadNeeded = false
        }

        // The suspend reload runs only when the activity is a ComponentActivity.
        if (activity is ComponentActivity) {
            activity.lifecycleScope.launch {
                reloadAdSuspend(wrapper)
            }
        }
    }
}
