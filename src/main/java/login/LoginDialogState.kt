package login

import android.app.Dialog
import android.content.Context
import app.fetch.HttpFetcher
import app.net2.ApiRequestBuilder
import app.webview.AppUtilityHandler
import java.lang.ref.WeakReference
import jp.quasatro.util.MyLog

/**
 * The authorization code caught by the dialog, and the dialog itself.
 */
class LoginDialogState(
    val contextRef: WeakReference<Context>,
    val dialog: Dialog,
    private val code: String
) {

    /**
     * Exchanges the code for tokens at the token endpoint; returns the answer's JSON text, or
     * null when the request failed.
     */
    suspend fun loadToken(): String? {
        MyLog.ii("Request access token")

        val tokenRequest = ApiRequestBuilder("https://secure.mixi-platform.com/2/token", AppUtilityHandler(11), "UTF-8")

        val params = HashMap<String, String>()
        params["grant_type"] = "authorization_code"
        params["client_id"] = "YOUR_CLIENT_ID"
        params["client_secret"] = "YOUR_CLIENT_SECRET"
        params["code"] = code
        tokenRequest.setFormBody(params)

        return HttpFetcher(tokenRequest).post(null)
    }
}
