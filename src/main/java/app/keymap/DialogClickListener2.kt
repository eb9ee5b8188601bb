package app.keymap

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Positive button of the "permission permanently denied" dialogs: opens this app's page in the
 * system settings, where the permission can be granted. A non-zero [kind] is the request code the
 * settings screen is started with.
 */
class DialogClickListener2(private val activity: Activity, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        if (kind == 0) activity.startActivity(intent) else activity.startActivityForResult(intent, kind)
    }
}
