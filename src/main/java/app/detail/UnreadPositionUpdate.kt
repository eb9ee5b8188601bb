/*
 * After a 500 ms pause, stores a larger topic count in the read history and refreshes the list
 * adapter. holder.primary must be an Activity and holder.secondary must be a MyLogger.
 */
package app.detail

import jp.quasatro.util.MyLogger
import android.view.View
import android.content.Context
import android.app.Activity
import tkmv.R
import androidx.recyclerview.widget.RecyclerView
import app.activity.ReadHistory
import app.io.TaskHolder
import kotlinx.coroutines.delay

/**
 * 既読位置更新.
 *
 * @param newCount   new position
 * @param lastCount  old position
 */
suspend fun updateUnreadPosition(newCount: Int, lastCount: Int, holder: TaskHolder, readHistoryRecordId: Long) {
    // 少し待ってから更新する
    delay(500)

    // The elapsed time is measured from here, so it excludes the delay.
    val startTime = System.currentTimeMillis()

    // Counts only move forward. With newCount 12 and lastCount 10, 12 is stored; with 10 and 12,
    // nothing is written.
    if (newCount > lastCount) {
        ReadHistory.setTopicCount(holder.primary as Context, readHistoryRecordId, newCount)
    }

    // 一覧表示を更新
    val recyclerView = (holder.primary as Activity).findViewById<View>(R.id.list) as RecyclerView?
    if (recyclerView?.adapter != null) {
        recyclerView.adapter!!.notifyDataSetChanged()
    }

    (holder.secondary as MyLogger).dWithElapsedTime("既読位置更新完了 [{elapsed}ms]", startTime)
}
