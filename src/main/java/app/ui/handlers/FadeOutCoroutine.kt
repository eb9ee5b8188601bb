/*
 * Waits one second, then fades the overlay_image_info text from fully opaque to transparent over
 * 300 ms, so it disappears about 1.3 s after run starts.
 */
package app.ui.handlers

import tkmv.R

import android.view.animation.AlphaAnimation
import android.widget.TextView
import app.listeners.AnimationListener
import kotlinx.coroutines.delay
import tkmv.ui.ImageViewerActivity

/**
 * 画像サイズ表示テキストを 1 秒後にフェードアウトさせる。
 */
internal class FadeOutCoroutine(
    private val activity: ImageViewerActivity
) {
    suspend fun run() {
        delay(1000L)

        val infoText = activity.findViewById<TextView>(R.id.overlay_image_info)
        val anim = AlphaAnimation(1f, 0f)
        anim.duration = 300
        anim.setAnimationListener(AnimationListener(infoText, 2))
        infoText.startAnimation(anim)
    }
}
