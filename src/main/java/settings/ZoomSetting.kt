package settings

import android.webkit.WebSettings

/**
 * Default WebView zoom for pages outside the site.
 */
object ZoomSetting {
    @JvmField
    val defaultZoom: WebSettings.ZoomDensity = WebSettings.ZoomDensity.MEDIUM
}
