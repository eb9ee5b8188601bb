/*
 * Loads a thumbnail with BitmapLoader on the IO dispatcher, then returns to the caller's context.
 * The bitmap is applied only if both the image view and the cell view are still available and the
 * image view's tag still equals the request's path.
 */
package app.compose

import android.view.View
import android.view.animation.AlphaAnimation
import app.activity.AppSettings
import jp.quasatro.util.MyLog
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.withContext

/** ギャラリー画像のサムネイルを非同期でロードする coroutine */
internal class ThumbnailLoaderCoroutine(
    val state: ImageLoadRequest,
) {
    suspend fun load() {
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, BitmapLoader(state, null) as suspend CoroutineScope.() -> Bitmap?).let { bp ->
            val iv = state.imageViewRef.get() ?: return@let
            val retry = state.viewRef.get() ?: return@let

            val tagString = iv.tag as String
            // A mismatch means the view was rebound to another image during the load, so the stale
            // bitmap is dropped and the view stays as getView left it.
            if (state.path == tagString) {
                if (bp != null) {
                    iv.setImageBitmap(bp)
                    // The fade from 0.1 to full opacity over 300 ms is set on the cell view, not
                    // on the image view.
                    if (AppSettings.useImageAlphaAnimation) {
                        val animation = AlphaAnimation(0.1f, 1.0f).apply {
                            duration = 300
                        }
                        retry.animation = animation
                    }
                    iv.visibility = View.VISIBLE
                } else {
                    MyLog.w(" invalid result")
                    // A null bitmap hides the image view entirely instead of leaving it invisible.
                    iv.visibility = View.GONE
                }
            } else {
                MyLog.w(" tag mismatch")
            }
        }
    }
}
