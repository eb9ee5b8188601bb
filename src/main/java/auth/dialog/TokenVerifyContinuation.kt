/*
 * Loads a token off the main thread, then finishes the login dialog. A missing token or a failed
 * parse cancels the dialog, while a successful save dismisses it. In the shown code the callback
 * is only ever invoked with true, on the success path; the failure paths never call it.
 */
package auth.dialog

import android.widget.Toast
import app.webview.AppUtilityHandler
import login.LoginDialogState
import jp.quasatro.util.MyLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TokenVerifyContinuation(
    private val holder: LoginDialogState,
    private val callback: (Boolean) -> Unit
) {

    suspend fun run() {
        val token = withContext(Dispatchers.IO) {

            holder.loadToken()
        }

        // If the context is gone, this returns without cancelling the dialog or invoking the
        // callback.
        val context = holder.contextRef.get() ?: return

        if (token == null) {
            Toast.makeText(
                context,
                "エラーが発生しました。再度認証してください。",
                Toast.LENGTH_SHORT
            ).show()
            holder.dialog.cancel()
            return
        }

        val handler = AppUtilityHandler(11)
        val result = handler.saveTokensFromJson(token)

        if (!result) {
            MyLog.ee("Access Token Parse Error")
            holder.dialog.cancel()
            return
        }

        // dismiss marks success, as opposed to cancel on the error paths. The dialog is closed
        // before the callback runs.
        holder.dialog.dismiss()
        callback.invoke(true)
    }
}
