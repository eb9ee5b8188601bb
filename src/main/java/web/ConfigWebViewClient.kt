package web

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import app.settings.DelayedSettingsRefresh
import kotlinx.coroutines.launch
import tkmv.config.DesignConfig

/**
 * WebViewClient of the sample detail page of DesignConfig: once the page is loaded, the screen's
 * web view background is applied (after DelayedSettingsRefresh's short delay).
 */
class ConfigWebViewClient(private val owner: DesignConfig, private val config: DesignConfig) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        owner.lifecycleScope.launch {
            DelayedSettingsRefresh(config).execute()
        }
    }
}
