/*
 * On the first global layout pass, resets the image view's rotation, fits and centers it, then
 * unregisters itself so later layout passes do not reset the image again.
 */
package app.ui.handlers

import tkmv.R

import android.view.View
import android.view.ViewTreeObserver
import jp.quasatro.ui.MyImageView
import tkmv.ui.ImageViewerActivity

/**
 * GlobalLayout 完了後に ImageView の回転をリセットし、画面にフィットさせて
 * センタリングする one-shot リスナー（実行後は自身を取り除く）。
 */
internal class FitOnLayoutListener(
    private val activity: ImageViewerActivity,
    private val container: View
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val imageView = activity.findViewById<MyImageView>(R.id.imageView)
        imageView.resetRotation()
        @Suppress("DEPRECATION")
        imageView.fitAndCentering()

        container.viewTreeObserver.removeGlobalOnLayoutListener(this)
    }
}
