/*
 * Static helpers for startup and views: URL normalising, file paths and content URIs, loading
 * bitmaps into the shared cache, the viewer's background image, and app configuration.
 * initAppConfig runs in a fixed order. Settings load first because the theme, font sizes and
 * background read them. The cache limit is then sized from the device memory class. The
 * read-history load is launched on the activity's lifecycle scope only while it has not completed.
 */
package app.keymap

import tkmv.R

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.gesture.GestureOverlayView
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.activity.AppSettings
import app.activity.BitmapCache
import app.activity.ReadHistory
import app.activity.TextZoomSettings
import androidx.appcompat.app.AppCompatActivity
import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkUtilException
import tkmv.model.Theme
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppSetupUtils {
    @JvmStatic
    fun toAbsoluteUrl(url: String?): String {
        // A null URL gives an empty string rather than the bare origin.
        if (url == null) {
            return ""
        }

        val OriginAsParam = "https://mixi.jp"
        val OriginAsParamWithSlash = "https://mixi.jp/"

        // Absolute http and https URLs pass through unchanged. A root-relative path such as "/a/b"
        // is appended to the fixed origin directly, while other text such as "a/b" gets the origin
        // plus a slash, so both end as origin/a/b.
        return if (url.startsWith("http:") || url.startsWith("https:")) {
            url
        } else if (url.startsWith("/")) {
            OriginAsParam + url
        } else {
            OriginAsParamWithSlash + url
        }
    }

    @JvmStatic
    fun loadBitmapFile(tag: String, filepath: String, startTime: Long): Bitmap? {
        var loadedBitmap: Bitmap?

        try {
            // Decoding and the cache put run on the calling thread. Any throwable, including
            // out-of-memory errors, is logged and turned into a null result.
            loadedBitmap = BitmapFactory.decodeFile(filepath)

            // 同期的にキャッシュに保持
            BitmapCache.put(tag, loadedBitmap)

            MyLog.dWithElapsedTime(
                " image load task; load done [{elapsed}ms] [$filepath]" +
                        (if (loadedBitmap == null)
                            "[null]"
                        else "[${loadedBitmap.width}x${loadedBitmap.height}]"),
                startTime
            )

        } catch (t: Throwable) {
            MyLog.e(t)
            loadedBitmap = null
        }

        return loadedBitmap
    }

    @JvmStatic
    fun setWebViewBackground(activity: Activity) {

        val startTime = System.currentTimeMillis()

        MyLog.d("doSetWebViewBgImageWithOverlayView: start")
        // Without the gesture overlay view in this activity there is nothing to decorate, so the
        // method returns.
        val overlayView = activity.findViewById<GestureOverlayView>(R.id.topic_viewer_gesture_overlay_view) ?: return

        val bgImagePath = AppSettings.bgImagePath

        if (bgImagePath != null) {

            val w = overlayView.width
            val h = overlayView.height

            // Before layout the overlay has zero size; in that case nothing is loaded and the
            // current background is left as it is.
            if (w > 0 && h > 0) {
                try {
                    val newBitmap = ImageUtil.INSTANCE.loadResizedImage_SizePrior(
                        AppSettings.bgImagePath,
                        w,
                        h
                    )
                    if (newBitmap != null) {
                        overlayView.background = BitmapDrawable(activity.resources, newBitmap)

                        activity.findViewById<WebView>(R.id.web_view)?.let {
                            // WebView alpha is the inverse of the setting: bgImageAlpha 55 gives
                            // 200, so a higher setting lets more of the image show through. Only
                            // the RGB of the theme's translucent list colour is kept.
                            val bg = Theme.mainViewListBgColorTranslucent
                            it.setBackgroundColor(
                                Color.argb(
                                    255 - AppSettings.bgImageAlpha,
                                    Color.red(bg), Color.green(bg), Color.blue(bg)
                                )
                            )
                        }

                        MyLog.dWithElapsedTime(
                            "doSetWebViewBgImageWithOverlayView: set done [{elapsed}]",
                            startTime
                        )
                    }

                } catch (ignored: TkUtilException) {
                    // A failed resize clears any previous background image. A null bitmap without
                    // an exception changes nothing.
                    overlayView.setBackgroundResource(0)
                }
            }

        } else {
            overlayView.setBackgroundResource(0)
        }
    }

    /**
     * Gets a content [Uri] for a file under a configured FileProvider root.
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun getFileUri(context: Context, path: String): Uri {

        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared for the app. A path outside that provider's configured roots makes
        // getUriForFile throw IllegalArgumentException.
        val authority = context.applicationInfo.packageName + ".fileprovider"

        return FileProvider.getUriForFile(context, authority, File(path))
    }


    @JvmStatic
    fun getFilePath(context: Context, filename: String): String {
        // The parts are joined with a plain slash, so filename should be relative and have no
        // leading slash.
        return context.filesDir.absolutePath + "/" + filename
    }

    @JvmStatic
    fun initAppConfig(activity: AppCompatActivity) {

        MyLog.d("init app config start ------------------------------")
        val t = System.currentTimeMillis()

        // config
        AppSettings.loadConfig()
        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] init app config: app-config loaded", t)

        // theme
        val familyOrientation = Theme.defaultOrientation
        // Theme values must be applied before setTheme reads the resulting resource id.
        Theme.applyTheme(activity, AppSettings.getThemeStyle())
        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] init app config: theme loaded", t)

        activity.setTheme(Theme.getThemeResId())
        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] init app config: theme updated", t)

        // font
        val defaultSizeLarge = TextZoomSettings.textSizeLarge
        TextZoomSettings.applyTextSettings(
            AppSettings.fontSize,
            AppSettings.fontSizeWebview
        )
        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] init app config: font setup done", t)

        // set cache size as 1/8 of memory class
        run {
            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The memory class is in megabytes; a 128 MB device gives 1024*1024*128/8 = 16,777,216
            // bytes.
            val memorySize = 1024 * 1024 * am.memoryClass / 8
            BitmapCache.maxBytes = memorySize.toLong()
        }
        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] init app config: set cache size done", t)

        // config(2)
        if (!ReadHistory.loaded) {
            // Launched on Main. InvalidateListViewTask moves the database work to IO itself, so
            // this call returns at once without waiting for the history to load.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                InvalidateListViewTask(t, activity).run()
            }
            MyLog.dWithElapsedTime("startupseq[{elapsed}ms] init app config: read-config loader started", t)

        } else {
            MyLog.dWithElapsedTime("startupseq[{elapsed}ms] init app config: read-config loader NOT started", t)
        }
    }
}
