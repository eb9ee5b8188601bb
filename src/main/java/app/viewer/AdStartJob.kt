package app.viewer

import app.ads.AdSettings
import app.base.BaseActivity
import jp.quasatro.util.MyLog
import kotlinx.coroutines.delay
import java.lang.ref.WeakReference

/**
 * 一定時間待ってから広告の表示を開始する。
 */
class AdStartJob(private val adRef: WeakReference<AdController>, private val callback: BaseActivity) {
    /**
     * Waits 1.3 s. The layout is attached only if the controller is still reachable and is an
     * AdBannerController; otherwise nothing happens.
     */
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
