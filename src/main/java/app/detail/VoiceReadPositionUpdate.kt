/*
 * After a 500 ms pause, raises a voice post's stored read position in the read history and
 * refreshes the list adapter. The position is the larger of the item's index and the count parsed
 * from the voice page HTML. It is written only when it exceeds the saved value. The owner and post
 * ids come from the voice URL. Any exception during the update is logged through holder.secondary,
 * which must be a MyLogger, while holder.primary must be an Activity.
 */
package app.detail

import jp.quasatro.util.MyLogger
import android.view.View
import android.content.Context
import android.app.Activity
import tkmv.R
import androidx.recyclerview.widget.RecyclerView
import app.activity.MixiUrl
import app.activity.ReadHistory
import app.io.TaskHolder
import app.viewer.util.ViewerUtils
import kotlinx.coroutines.delay
import tkmv.model.ListItem
import tkmv.parser.MZ3DetailParserUtil

/**
 * ボイス既読位置更新.
 *
 * @param mixiUrl    ボイスのURL
 * @param viewVoiceHtml  ボイスの応答HTML
 * @param statusForLastPos 既読位置の候補を持つ項目
 */
suspend fun updateVoiceReadPosition(
    mixiUrl: MixiUrl,
    viewVoiceHtml: String,
    statusForLastPos: ListItem,
    holder: TaskHolder
) {
    // 少し待ってから更新する
    delay(500)

    val startTime = System.currentTimeMillis()

    // An unparsable URL ends the function silently, after the delay, with nothing logged.
    val uids = ViewerUtils.parseOwnerAndPostTime(mixiUrl.url) ?: return

    try {
        val ownerId = uids.ownerId
        val postedAt = uids.id

        // 既読位置更新
        val newReadPos = run {
            val time = MZ3DetailParserUtil.extractCountFromViewVoiceHtml(viewVoiceHtml)
            // For example, index 7 with a parsed count of 5 gives 7, while index 3 with a count of
            // 5 gives 5.
            if (statusForLastPos.index > time) statusForLastPos.index else time
        }
        val lastPos = ReadHistory.getContentCount(ownerId, postedAt)
        // The position never moves backwards. A new value of 7 against a stored 9 leaves the
        // record unchanged, but the list is still refreshed.
        if (newReadPos > lastPos) {
            ReadHistory.setContentCount((holder.primary as Context).applicationContext, ownerId, postedAt, newReadPos)
        }

        // 一覧表示を更新
        val recyclerView = (holder.primary as Activity).findViewById<View>(R.id.list) as RecyclerView?
        if (recyclerView?.adapter != null) {
            recyclerView.adapter!!.notifyDataSetChanged()
        }

        (holder.secondary as MyLogger).i("ボイス既読位置更新：new[$newReadPos], last[$lastPos]")
        (holder.secondary as MyLogger).dWithElapsedTime("既読位置更新完了 [{elapsed}ms]", startTime)
    } catch (e: Exception) {
        (holder.secondary as MyLogger).e(e)
    }
}
