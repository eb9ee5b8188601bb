/*
 * Waits 1.3 s and logs the ad type. If the weak reference still holds an AdBannerController, it
 * attaches the banner layout to the given activity, and a NullPointerException there is ignored.
 */
package app.viewer

import ads.AdSettings
import androidx.appcompat.app.AppCompatActivity
import jp.quasatro.util.MyLog
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference

/**
 * 一定時間待ってから広告の表示を開始する。
 */
class AdStartJob(private val adRef: WeakReference<AdController>, private val callback: AppCompatActivity) {
    suspend fun run() {
        delay(1300L)
        MyLog.dd("ad start [${AdSettings.adType}]")
        try {
            (adRef.get() as? AdBannerController)?.attachLayout(callback)
        } catch (_: NullPointerException) {
            // ignore
        }
    }
}
