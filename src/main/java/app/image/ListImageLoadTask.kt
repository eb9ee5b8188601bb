/*
 * Decodes one list thumbnail on the IO pool, then binds it to the target view only if that view is
 * still alive and still tagged for this request. A failed decode shows a resized placeholder
 * instead, and either image may fade in. Finally an optional viewer holder learns which path ran,
 * and its focus runnable runs.
 */
package app.image

import tkmv.R

import android.graphics.BitmapFactory
import android.view.View
import android.view.animation.AlphaAnimation
import app.activity.AppSettings
import app.activity.BitmapCache
import app.loader.AndroidHelper
import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkUtilException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ListImageLoadTask(private val task: ImageLoadRequest) {

    suspend fun run() {

        // Only the decode moves to the IO pool; everything after it resumes on the caller's
        // dispatcher, which must be the main thread because views are touched.
        val bitmap = withContext(Dispatchers.IO) {
            task.loadImageBitmap()
        }

        MyLog.d("ImageLoadTaskForListView, result[${bitmap != null}]")

        // 反映処理

        val imageView = task.thumbRef.get()
        if (imageView == null) {
            MyLog.w("imageView == null")
            return
        }

        val listItem = task.listRef.get()

        // Recycled list rows get a new tag, so a mismatch means this result belongs to an older
        // item and is dropped without touching the view or running the focus step.
        if (imageView.tag != task.tag) {
            return
        }

        val a = task.activity

        if (bitmap != null) {

            imageView.setImageBitmap(bitmap)
            if (AppSettings.useImageAlphaAnimation) {
                // アルファアニメーション追加
                imageView.animation = AlphaAnimation(
                    0.1f,
                    1.0f
                ).also {
                    it.duration = 500L
                }
            }
            imageView.visibility = View.VISIBLE

            AndroidHelper.adjustImageSize(imageView, bitmap, a, listItem)

            // Only a real load is recorded by URL; the placeholder path records nothing.
            RecentLoadTracker.INSTANCE.markLoaded(task.imageUrl)

        } else {

            // エラーの場合はエラー画像を表示
            MyLog.d(" error")

            // The placeholder is scaled to fit thumbSize on both sides and then cached under
            // task.tag. If memory runs out or the resize fails, the view is left unchanged and the
            // method returns.
            val finalViewerImage = try {
                val originalBitmap =
                    BitmapFactory.decodeResource(a.resources, R.drawable.no_image)
                ImageUtil.resizeImage_SizePrior(
                    originalBitmap,
                    task.thumbSize,
                    task.thumbSize
                )

            } catch (e: OutOfMemoryError) {
                MyLog.e(e)
                return
            } catch (e: TkUtilException) {
                MyLog.e(e)
                return
            }

            // キャッシュに保持
            BitmapCache.put(task.tag, finalViewerImage)

            // リサイズしたイメージを表示
            imageView.setImageBitmap(finalViewerImage)
            if (AppSettings.useImageAlphaAnimation) {
                // アルファアニメーション追加
                imageView.animation = AlphaAnimation(
                    0.1f,
                    1.0f
                ).also {
                    it.duration = 500L
                }
            }
            imageView.visibility = View.VISIBLE
        }

        // 遅延タスク実行
        task.viewerHolder?.let {
            val loadedFromCache = bitmap != null
            // This is true only when the real image loaded and false after the placeholder path.
            it.activity.loadedFromCache = loadedFromCache

            it.activity.focusRunnable.run()
        }
    }
}
