package app.keymap

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import permissions.dispatcher.PermissionRequest
import tkmv.ui.LoginActivity

/**
 * Dialog button that acts on its [owner]: a pending permission request goes on (kind 0) or is
 * cancelled; an action runs; on the login-error dialog of an activity, kind 0 opens the site in
 * the browser and kind 1 the login screen.
 */
class DialogClickListener(private val owner: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (owner) {
            is PermissionRequest -> if (kind == 0) owner.proceed() else owner.cancel()
            is Runnable -> owner.run()
            is Function0<*> -> owner.invoke()
            is Activity -> if (kind == 0) {
                owner.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://mixi.jp/")))
            } else {
                owner.startActivity(Intent(owner, LoginActivity::class.java))
            }
        }
    }
}
