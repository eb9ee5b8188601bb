package helper

import android.app.Activity
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import androidx.activity.result.ActivityResultLauncher
import jp.quasatro.util.MyLog

/**
 * Connection to a companion app that opens URLs for this one. No such app is bound here
 * (serviceConnection stays null), so open() hands the URL to a browser app through the launcher.
 */
class HelperConnection {
    var serviceConnection: ServiceConnection? = null
    var service: IBinder? = null
    var callback: Any? = null

    fun bind(activity: Activity) {
        MyLog.d("helper connection: not bound")
    }

    fun open(activity: Activity, url: String, launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
    }
}
