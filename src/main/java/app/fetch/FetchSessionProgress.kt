package app.fetch

import jp.quasatro.util.MyLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands a progress message to the session's client on the main thread. The cancelled check and
 * the client update share the session lock, so no message lands after a cancel made under that
 * lock.
 */
suspend fun FetchSession.notifyProgress(message: String, code: Int) {
    withContext(Dispatchers.Main) {
        synchronized(lock) {
            val client = callback
            if (!cancelled && client != null) {
                MyLog.dd("[$message][$code]")
                client.setProgressMessage(code, message)
            }
        }
    }
}
