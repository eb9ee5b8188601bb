/*
 * Builds the about screen for the app. Before inflating the layout it applies a fixed theme. It
 * then fills a yellow version label, loads a bundled HTML page into a WebView, and wires two
 * buttons and a license image to handler objects. Each handler gets this activity plus an integer
 * that tells apart the views that share one listener class.
 */
package tkmv.ui

import tkmv.R

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.handlers.AboutViewClickListener
import app.ui.handlers.AboutViewLongClickListener
import jp.quasatro.util.TkUtil

/**
 * アプリについて画面
 */
class AboutView : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {

        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not pick it up.
        setTheme(R.style.MxBase)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<TextView>(R.id.app_version).apply {
            text = TkUtil.getAppVersionString(applicationContext, R.string.app_name)
            setTextColor(Color.YELLOW)
            isLongClickable = true
            // The version label uses index 0 of the long-click handler and the license image uses
            // index 1.
            setOnLongClickListener(AboutViewLongClickListener(this@AboutView, 0))
        }

        findViewById<WebView>(R.id.webView_about).apply {
            // The page is read from the app's assets without using the WebView cache, so each
            // visit loads the current asset.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            loadUrl("file:///android_asset/about_html/about.html")
        }

        // The confirm button is index 0 and the version button is index 1 of the same listener
        // class.
        findViewById<Button>(R.id.button_confirm).setOnClickListener(AboutViewClickListener(this, 0))
        findViewById<Button>(R.id.button_goto_version).setOnClickListener(AboutViewClickListener(this, 1))

        findViewById<ImageView>(R.id.imageView_license).apply {
            isLongClickable = true
            setOnLongClickListener(AboutViewLongClickListener(this@AboutView, 1))
        }
    }
}
