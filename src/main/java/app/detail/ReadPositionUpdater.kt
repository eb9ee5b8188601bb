/*
 * After a half-second delay, works out how many comments of a diary entry have been seen and
 * stores that count in ReadHistory only when it exceeds the saved one, then redraws the list. The
 * count comes from the page HTML, falls back to the URL's comment_count parameter when the HTML
 * gives zero, and is raised to the list item's index when that is larger. Errors are logged, not
 * thrown.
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
import tkmv.model.ListItem
import tkmv.parser.MZ3DetailParserUtil

/**
 * 詳細表示での既読数・位置の更新
 */
suspend fun ReadPositionUpdater(
        taskHolder: TaskHolder,
        html: String,
        diaryInfo: MixiUrl,
        listItem: ListItem
) {
    val activity = taskHolder.primary
    val debugLog = taskHolder.secondary as MyLogger

    delay(500L)

    val startTime = System.currentTimeMillis()
    // Returns silently when the URL yields no owner and ID pair.
    val (ownerId, targetId) = ViewerUtils.parseOwnerAndId(diaryInfo.url) ?: return
    try {
        // HTML から件数が取れなければ URL パラメータの comment_count を使う
        val newCount = MZ3DetailParserUtil.extractCountFromDiaryHtml(html).let {
            if (it == 0) {
                val params = diaryInfo.params
                if (params.containsKey("comment_count")) {
                    val countText = params["comment_count"]
                    try {
                        // A non-numeric value is logged and counts as 0; for example, an HTML
                        // count of 0, comment_count "12" and index 15 give 15.
                        countText!!.toInt()
                    } catch (e: NumberFormatException) {
                        debugLog.e(e)
                        0
                    }
                } else {
                    0
                }
            } else {
                it
            }
        }.let {
            // ListItem のインデックス指定があればそちらの件数を正とする
            if (listItem.index > it) {
                listItem.index
            } else {
                it
            }
        }

        // 既読位置を取得
        val lastCount = ReadHistory.getVoiceCount(ownerId, targetId)

        // 最大値を更新
        if (newCount > lastCount) {
            val applicationContext = (activity as MainActivityBase).applicationContext
            ReadHistory.setVoiceCount(applicationContext, ownerId, targetId, newCount)
        }

        // 一覧の RecyclerView を再描画する
        val recyclerView = (activity as MainActivityBase).findViewById<RecyclerView>(R.id.list)
        recyclerView?.adapter?.notifyDataSetChanged()

        debugLog.i("日記既読位置更新：new[$newCount], last[$lastCount]")

        debugLog.dWithElapsedTime("既読位置更新完了 [{elapsed}ms]", startTime)
    } catch (e: Exception) {
        debugLog.e(e)
    }
}
