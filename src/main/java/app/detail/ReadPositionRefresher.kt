/*
 * Waits half a second, then marks the diary entry identified by the owner and item IDs parsed from
 * its URL as read in ReadHistory, writing only when the flag is not already set. It then redraws
 * the list's RecyclerView so the read state shows, and logs any exception instead of throwing it.
 */
package app.detail

import tkmv.R

import app.activity.MixiUrl
import app.activity.ReadHistory
import app.io.TaskHolder
import app.viewer.MainActivityBase
import app.viewer.util.ViewerUtils
import androidx.recyclerview.widget.RecyclerView
import jp.quasatro.util.MyLogger
import kotlinx.coroutines.delay

/**
 * 既読フラグの更新
 */
suspend fun ReadPositionRefresher(diaryInfo: MixiUrl, host: TaskHolder) {
    val activity = host.primary
    val debugLog = host.secondary as MyLogger

    delay(500L)

    val startTime = System.currentTimeMillis()
    // If the URL yields no ID pair, the function returns without touching ReadHistory or the list.
    val (ownerId, currentId) = ViewerUtils.parseMediaIds(diaryInfo.url) ?: return
    try {
        if (!ReadHistory.isFlagged(ownerId, currentId)) {
            val applicationContext = (activity as MainActivityBase).applicationContext
            ReadHistory.setFlagged(applicationContext, ownerId, currentId, true)
        }

        // 一覧の RecyclerView を再描画する
        val recyclerView = (activity as MainActivityBase).findViewById<RecyclerView>(R.id.list)
        recyclerView?.adapter?.notifyDataSetChanged()

        debugLog.dWithElapsedTime("既読位置更新完了 [{elapsed}ms]", startTime)
    } catch (e: Exception) {
        debugLog.e(e)
    }
}
