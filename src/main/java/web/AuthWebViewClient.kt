package web

import android.app.Dialog
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.connection.MixiAuthHelper
import auth.dialog.TokenVerifyContinuation
import java.lang.ref.WeakReference
import jp.quasatro.util.MyLog
import kotlinx.coroutines.launch
import login.LoginDialogState

/**
 * The authorization dialog's WebView client: shows the page once loaded, and catches the redirect
 * that carries the authorization code, which it exchanges for tokens.
 */
class AuthWebViewClient(
    private val progressBar: ProgressBar,
    private val loadingText: TextView,
    private val webView: WebView,
    private val helper: MixiAuthHelper,
    private val dialog: Dialog,
    private val callback: (Boolean) -> Unit
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        progressBar.visibility = View.GONE
        loadingText.visibility = View.GONE
        webView.visibility = View.VISIBLE
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        val code = if (uri.path == "/connect_authorize_success.html") uri.getQueryParameter("code") else null
        if (code == null) {
            return false
        }
        MyLog.ii("authorization code received")

        // The session cookies of the sign-in are kept for the page requests.
        MixiAuthHelper.saveCookies(url)

        val activity = helper.lock as LifecycleOwner
        activity.lifecycleScope.launch {
            TokenVerifyContinuation(LoginDialogState(WeakReference(dialog.context), dialog, code), callback).run()
        }
        return true
    }
}
