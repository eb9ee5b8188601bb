/*
 * Runs one of four actions on a URL from DetailActivity, chosen by kind: 0 opens the image save
 * dialog, 1 blocks the user, 2 loads the URL into the web_view WebView, and any other value hands
 * it to another app.
 */
package app.ui.handlers

import tkmv.R

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import app.tracking.MixiUtils
import tkmv.ui.DetailActivity

internal class DetailActionFunction(
    private val activity: DetailActivity,
    private val url: String,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            0 -> {
                activity.showImageSaveDialog(url)
            }

            1 -> {
                activity.blockUser(url)
            }

            2 -> {
                // WebView で URL を読み込む
                val webView = activity.findViewById<WebView>(R.id.web_view)
                webView.loadUrl(url)
            }

            else -> {
                // 外部アプリで開く
                try {
                    MixiUtils.logSelectItemEvent("/share")

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // Reached when startActivity fails, for example when no installed app can
                    // handle the ACTION_VIEW intent; the error is only logged.
                    activity.getLogger().ee(e)
                }
            }
        }
    }
}
