/*
 * Runs ClearImageCacheCoroutine on the IO dispatcher. A non-null result is shown as a short toast
 * and BitmapCache is cleared, and a null result does nothing.
 */
package app.settings

import android.widget.Toast
import app.activity.BitmapCache
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowResultToastTask(private val host: FragmentActivity) {

    suspend fun execute() {
        val b = host

        val ret = withContext(Dispatchers.IO) {
            ClearImageCacheCoroutine(host).execute()
        }

        if (ret != null) {
            Toast.makeText(b, ret, Toast.LENGTH_SHORT).show()
            BitmapCache.clear()
        }
    }
}
