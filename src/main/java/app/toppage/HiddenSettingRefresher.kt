/*
 * Applies a visibility change through TopicVisibilityUpdater on the IO dispatcher, then shows the
 * returned String as a long toast. It rebuilds the list according to the ordinal of holder.mode.
 * Ordinals 0 and 1 only redraw the adapter. Ordinals 2 and 3 reparse the stored response for the
 * current location into its cached root item and reflect it into the list with the scroll position
 * kept. The code after withContext touches views, so run must be called from the main thread.
 */
package app.toppage

import tkmv.R

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.activity.AppSettings
import app.scroll.restoreScrollState
import app.scroll.saveScrollState
import app.ui.handlers.FeedAdapter
import app.viewer.MainActivityBase
import jp.quasatro.util.MyLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tkmv.model.ListItem
import tkmv.parser.MZ3ListParser

class HiddenSettingRefresher(private val holder: ReadStatusAction) {

    suspend fun run() {
        val result = withContext(Dispatchers.IO) {
            TopicVisibilityUpdater(holder, null).invokeSuspend(Unit) as String
        }
        // Timing starts after the background update, so the logged time covers only the toast and
        // list rebuild.
        val startTime = System.currentTimeMillis()

        val activity = holder.activity

        val statusMessage = result

        // 取得完了
        Toast
            .makeText(activity, statusMessage, Toast.LENGTH_LONG)
            .show()

        val readStatus = holder.mode
        // 表示の再構築
        val listView = activity.findViewById<RecyclerView>(R.id.list) ?: return
        val adapter = listView.adapter as FeedAdapter? ?: return
        // Any other ordinal leaves the list untouched but is still logged.
        when (readStatus.ordinal) {
            0, 1 -> {
                adapter.notifyDataSetChanged()
            }
            2, 3 -> {
                // Saved before the reparse and restored after the list is refilled, so the user
                // keeps their place.
                val state = saveScrollState(listView)

                // parse
                val root =
                    MainActivityBase.mRoot[activity.mCurrentLocation.url] as ListItem?
                val feedHtml = activity.mResponseTextForCurrentLocation
                // Without a cached root for the current URL or a stored response, nothing is
                // rebuilt and the saved state is dropped.
                if (root != null && feedHtml != null) {
                    // リスト構築
                    MZ3ListParser(activity).parseCategoryListHtml(
                        activity.mCurrentLocation, feedHtml, root, "", AppSettings.showToolbar
                    )

                    // リストへの反映
                    activity.reflectToppageDataToListView(root)
                    restoreScrollState(listView, state)
                }
            }
        }

        MyLog.dWithElapsedTime("未読・既読・非表示設定後の再表示 [$readStatus] [{elapsed}ms]", startTime)
    }
}
