/*
 * Updates the image viewer around a load, chosen by kind: 0 shows the progress bar; any other
 * value hides it, fits and centers the image, and checks its intrinsic size. A non-positive width
 * or height shows a cache-error toast and closes the activity; a valid image not loaded from cache
 * gets the toast but is still shown. On success the size appears in the overlay and
 * FadeOutCoroutine hides it later.
 */
package app.ui.handlers

import tkmv.R

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.tracking.MixiUtils
import jp.quasatro.ui.MyImageView
import jp.quasatro.util.MyLog
import kotlinx.coroutines.launch
import tkmv.ui.ImageViewerActivity

/**
 * 画像読み込み中の表示と、読み込み完了後のフィッティング・サイズ表示を行う。
 */
class ImageLoadRunnable(
    private val activity: ImageViewerActivity,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // 「画像読み込み中」を表示
                activity.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            }

            else -> {
                // フィッティングロジック
                val imageView = activity.findViewById<MyImageView>(R.id.imageView)
                activity.findViewById<ProgressBar>(R.id.progress).visibility =
                    View.GONE

                // 画像フィッティング
                imageView.fitAndCentering()

                val width: Int
                val height: Int
                // The image view must already hold a drawable; the non-null type makes a missing
                // one throw here.
                val drawable: Drawable = imageView.drawable
                width = drawable.intrinsicWidth
                height = drawable.intrinsicHeight

                if (width > 0 && height > 0 && activity.loadedFromCache) {
                    MyLog.dd("afterLoadedLogic, w[$width], h[$height], success[" + activity.loadedFromCache + "]")
                } else {
                    MyLog.w("afterLoadedLogic, w[$width], h[$height], success[" + activity.loadedFromCache + "]")

                    Toast.makeText(activity, R.string.imagedetail_cache_error, Toast.LENGTH_SHORT).show()

                    if (width <= 0 || height <= 0) {
                        activity.finish()
                        return
                    }
                }

                // Example: an 800 by 600 drawable shows as 800x600.
                val imageSize = "${width}x$height"
                activity.findViewById<TextView>(R.id.overlay_image_info).text = imageSize

                // フェードアウトアニメーション
                MixiUtils.getLifecycleScope(activity).launch {
                    FadeOutCoroutine(activity).run()
                }
            }
        }
    }
}
