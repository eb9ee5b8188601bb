package app.keymap

import android.content.DialogInterface
import permissions.dispatcher.PermissionRequest

/**
 * Dialog button that answers a pending permission request ([owner] a PermissionRequest): kind 0
 * goes on with the request, any other kind cancels it.
 */
class DialogClickListener(private val owner: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (owner is PermissionRequest) {
            if (kind == 0) owner.proceed() else owner.cancel()
        }
    }
}
