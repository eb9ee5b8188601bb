/*
 * Shows one image whose URI arrives as the intent's data. When BitmapCache already holds that URL,
 * the bitmap is shown at once with a fade-in, and focusRunnable is deferred until the window first
 * gains focus. Otherwise the view is hidden and an ImageLoadRequest, paired with an
 * ImageViewerHolder for this activity, loads the image. Tapping the image or the folder button
 * goes to ImageViewerCloseListener, and the two rotate buttons go to RotateClickListener. On
 * configuration changes a FitOnLayoutListener is queued to refit the view after the next layout.
 */
package tkmv.ui

import tkmv.R

import android.content.res.Configuration
import android.os.Bundle
import android.os.Process
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.activity.BitmapCache
import app.ui.handlers.FitOnLayoutListener
import app.ui.handlers.ImageLoadRunnable
import app.ui.handlers.ImageViewerCloseListener
import app.ui.handlers.ImageViewerHolder
import app.ui.handlers.RotateClickListener
import icon.IconType
import jp.quasatro.ui.MyImageView
import jp.quasatro.util.MyLog
import app.image.ImageLoadRequest
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import app.keymap.IconLoader

/**
 * 画像ビューアクティビティ
 */
class ImageViewerActivity : AppCompatActivity() {

    val layoutRunnable = ImageLoadRunnable(this, 0)
    /**
     * Index 1 of ImageLoadRunnable, run from onWindowFocusChanged after a cache hit.
     */
    val focusRunnable = ImageLoadRunnable(this, 1)

    /**
     * Holds the intent data as a string; it stays empty when onCreate returns early for missing
     * data.
     */
    var imageUrl = ""

    /**
     * Set only on a cache hit and cleared after the first focused run, so focusRunnable runs at
     * most once per cache hit.
     */
    var pendingFocusRun = false
    /**
     * Records that the bitmap came from BitmapCache; set only in the cache-hit branch.
     */
    var loadedFromCache = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MyLog.i("ImageViewerActivity#onCreate[" + Process.myPid() + "]")

        setContentView(R.layout.image_viewer)

        val data = intent.data
        // Without a URI there is nothing to load, so setup stops here and no click handlers or
        // button icons are attached.
        if (data == null) {
            MyLog.e("no data")
            return
        }

        imageUrl = data.toString()
        MyLog.dd("url[" + imageUrl + "]")

        findViewById<TextView>(R.id.gestureMessageLabel).apply {
            text = "Loading..."
            visibility = View.VISIBLE
        }


        MyLog.dd("[$imageUrl]")

        val bm = BitmapCache.get(imageUrl)
        findViewById<MyImageView>(R.id.imageView).apply {
            tag = imageUrl

            if (bm != null) {
                // キャッシュから取得できた場合はそのまま設定する
                MyLog.dd("found on cache[$imageUrl]")
                setImageBitmap(bm)

                // Fades from 10% to full opacity over 500 ms.
                val alpha = AlphaAnimation(0.1f, 1.0f)
                alpha.duration = 500
                setAnimation(alpha)

                visibility = View.VISIBLE

                // フォーカス取得時に focusRunnable を実行する
                pendingFocusRun = true
                loadedFromCache = true

            } else {
                MyLog.dd(" not found on cache[$imageUrl]")

                // 初期状態ではキャッシュにないので消す
                visibility = View.INVISIBLE
                setImageBitmap(null)

                // キャッシュに無い場合は自力で読み込みを開始する
                try {
                    // The request gets the activity, the image view, a basic ListItem with empty
                    // text fields, the URL and 0.
                    val request = ImageLoadRequest(
                        this@ImageViewerActivity,
                        this,
                        ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", ""),
                        imageUrl,
                        0
                    )
                    // The holder is attached before start() so it is in place when loading begins.
                    request.viewerHolder = ImageViewerHolder(this@ImageViewerActivity)
                    request.start()

                } catch (e: Throwable) {
                    MyLog.e(e)
                }

            }
        }


        // Looked up again because the apply receiver above is out of scope here; the close and
        // rotate listeners all act on this same view.
        val imageView = findViewById<MyImageView>(R.id.imageView)
        imageView.setOnClickListener(ImageViewerCloseListener(this, 0))

        findViewById<ImageButton>(R.id.ccwButton).apply {
            setImageDrawable(IconLoader.getIcon(this@ImageViewerActivity, IconType.CCW))
            // Counter-clockwise uses index 0 and clockwise uses index 1 of the rotate listener.
            setOnClickListener(RotateClickListener(imageView, 0))
        }

        findViewById<ImageButton>(R.id.cwButton).apply {
            setImageDrawable(IconLoader.getIcon(this@ImageViewerActivity, IconType.CW))
            setOnClickListener(RotateClickListener(imageView, 1))
        }

        findViewById<ImageButton>(R.id.folderButton).apply {
            setImageDrawable(IconLoader.getIcon(this@ImageViewerActivity, IconType.FOLDER))
            // The folder button is index 1 of the close listener; tapping the image is index 0.
            setOnClickListener(ImageViewerCloseListener(this@ImageViewerActivity, 1))
        }
    }

    override fun onDestroy() {
        MyLog.i("ImageViewerActivity#onDestroy[" + Process.myPid() + "]")
        super.onDestroy()
    }

    override fun onLowMemory() {
        MyLog.d("ImageViewerActivity#onLowMemory()")
        super.onLowMemory()
    }

    public override fun onRestoreInstanceState(state: Bundle) {
        super.onRestoreInstanceState(state)
        // The time is taken after super returns, so the logged elapsed value covers only the two
        // lines in between.
        val t = System.currentTimeMillis()
        MyLog.i("ImageViewerActivity: onRestoreInstanceState")
        MyLog.dWithElapsedTime("onRestoreInstanceState done [{elapsed}ms]", t)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val view = findViewById<View>(R.id.imageView)
        // Each configuration change adds a listener that refits the image once layout runs with
        // the new dimensions.
        view.viewTreeObserver.addOnGlobalLayoutListener(FitOnLayoutListener(this, view))
    }

    override fun onResume() {
        super.onResume()

        MyLog.i("ImageViewerActivity#onResume() start[" + Process.myPid() + "]")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Runs only when the window has focus and a cache hit is still pending.
        if (hasFocus && pendingFocusRun) {
            focusRunnable.run()

            pendingFocusRun = false
        }
    }

}
