/*
 * Applies a read-status change through ReadStatusUpdater on the IO dispatcher, shows its String
 * result as a long toast and redraws every list item. Unlike the hidden-setting variant, it never
 * reparses data.
 */
package app.toppage

import tkmv.R

import androidx.recyclerview.widget.RecyclerView
import android.widget.Toast
import jp.quasatro.util.MyLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnreadSettingRefresher(private val holder: ReadStatusAction) {

    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            ReadStatusUpdater(holder, null).invokeSuspend(Unit) as String
        }
        // Timing starts after the background update and covers only the UI refresh.
        val startTime = System.currentTimeMillis()

        val activity = holder.activity

        val statusMessage = result

        // 取得完了
        Toast
            .makeText(activity, statusMessage, Toast.LENGTH_LONG)
            .show()

        // 表示の再構築
        val listView = activity.findViewById<RecyclerView>(R.id.list)
        // Either the list or its adapter may be absent, in which case nothing is redrawn.
        listView?.adapter?.notifyDataSetChanged()

        MyLog.ddWithElapsedTime("未読・既読設定後の再表示 [${holder.mode}] [{elapsed}ms]", startTime)
    }
}
