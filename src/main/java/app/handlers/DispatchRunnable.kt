/*
 * Runs one deferred job chosen by kind, casting target and argument to the types that kind
 * expects. The jobs are an auth dialog for the voice-reply compose screen, a settings import from
 * a Uri or a File, and removing an item from the main feed. Any other kind tears down a WebView. A
 * wrong type for the kind makes run throw a ClassCastException.
 */
package app.handlers

import android.net.Uri
import android.view.View
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import app.callbacks.ActionCallback
import app.connection.MixiAuthHelper
import app.io.MessageRepository
import app.ui.handlers.FeedAdapter
import app.viewer.MainActivityBase

import com.socdm.adgeneration.SettingsImporter

import java.io.File

import jp.quasatro.util.MyLog

import tkmv.compose.ComposeActivityForVoiceReply
import tkmv.model.ListItem
import tkmv.ui.DetailActivity

class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0xF -> {
                val composeAct = target as ComposeActivityForVoiceReply
                val initialText = argument as String
                val auth = MixiAuthHelper(composeAct, false)
                // The initial text is not used here; it is passed into the ActionCallback together
                // with kind 0x7.
                auth.showAuthDialog(ActionCallback(composeAct, 0x7, initialText))
            }

            0x10 -> {
                val exporter = target as SettingsImporter
                // Exactly one of Uri or File reaches importFromUri, with the other passed as null.
                // The nullable cast also lets a null Uri through.
                val u = argument as Uri?
                exporter.importFromUri(u, null)
            }

            0x11 -> {
                val exporter = target as SettingsImporter
                val f = argument as File
                exporter.importFromUri(null, f)
            }

            0x12 -> {
                val pipeline = target as MessageRepository
                val removed = argument as ListItem
                val container = (pipeline.owner as MainActivityBase).findViewById<View>(0x7f08001e)
                val feed = container as RecyclerView
                val adapter = feed.adapter
                val fa = adapter as FeedAdapter
                // remove drops the first element equal to removed. If none matches, items stays
                // unchanged but refresh still runs.
                fa.items.remove(removed)
                fa.refresh()
                MyLog.dd("削除後の再表示")
            }

            else -> {
                val web = target as WebView
                val page = argument as DetailActivity
                // destroy is called last because a WebView must not be used after it. Any
                // Throwable is logged through the page's logger so that it does not escape run.
                try {
                    web.clearHistory()
                    web.webChromeClient = null
                    web.destroyDrawingCache()
                    web.destroy()
                    page.getLogger().ii("WebView.destroy called")
                } catch (err: Throwable) {
                    page.getLogger().ee(err)
                }
            }
        }
    }
}
