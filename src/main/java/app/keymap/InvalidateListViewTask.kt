/*
 * Runs the read-history load on the IO pool, then, back on the launching dispatcher, asks the list
 * adapter to redraw so rows reflect the loaded counts.
 */
package app.keymap

import tkmv.R

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import jp.quasatro.util.MyLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class InvalidateListViewTask(private val startTime: Long, private val activity: AppCompatActivity) {
    suspend fun run() {
        delay(10L)

        // すでに読んだ設定のロード
        withContext(Dispatchers.IO) {
            AlreadyReadConfigLoader(
                startTime,
                activity
            ).run()
        }

        // Any failure while refreshing the list is logged and swallowed.
        try {
            // RecyclerView を更新（main thread で実行）
            activity.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
            MyLog.dd("invalidated")

        } catch (t: Throwable) {
            MyLog.e(t)
        }
    }
}
