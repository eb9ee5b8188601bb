package app.toppage

import tkmv.R

import android.preference.PreferenceManager
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.activity.AppSettings
import app.activity.MixiUrl
import app.scroll.restoreScrollState
import app.scroll.saveScrollState
import app.viewer.FileDumper
import app.viewer.MainActivityBase
import app.viewer.UrlRegistry
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import tkmv.model.ListItem
import tkmv.parser.MZ3ListParser
import tkmv.parser.MZ3ParserUtil

class ToppageRefresh(private val fetcher: ToppageFetcher) {

    suspend fun run() {
        // 通信処理の中で設定される postkey
        val tokenHolder = Ref.ObjectRef<String?>()

        // ネットワーク通信を行い、レスポンスを受け取る
        val feedHtml = withContext(Dispatchers.IO) {
            FeedRequestJob(fetcher, tokenHolder).run()
        }
        val token = tokenHolder.element
        // On a null response the progress bar and swipe indicator are left as they are.
        if (feedHtml == null) {
            return
        }

        //
        //  UIスレッドで画面を再構築
        //
        val activity = fetcher.activity
        // A root must already be cached for this URL, since the !! below throws otherwise.
        val root = MainActivityBase.mRoot["https://mixi.jp/"] as ListItem?
        val newTree = MZ3ListParser(activity).parseCategoryListHtml(
            MixiUrl.defaultUrl, fetcher.responseText, root!!, feedHtml, AppSettings.showToolbar
        )
        val logger = fetcher.logger
        // The message is the parser's non-null result if there is one. Otherwise it is the
        // registered title plus a suffix, with the response dumped to toppage.html, and an empty
        // title gives the fixed text "取得しました".
        val statusMessage =
            if (newTree != null) {
                newTree
            } else {
                val title = UrlRegistry.lookupTitle("https://mixi.jp/")
                if (title.isNotEmpty()) {
                    FileDumper(activity, 0).dumpToFile("toppage.html", fetcher.responseText)
                    title + "を取得しました"
                } else {
                    logger.e("タイトル不明")

                    "取得しました"
                }
            }

        // ListViewへの反映と、スクロール位置の復旧
        val listView = activity.findViewById<View>(R.id.list) as RecyclerView
        val state = saveScrollState(listView)
        activity.reflectToppageDataToListView(root)
        restoreScrollState(listView, state)

        // The toast appears only while the window has focus: long for a parser result, short
        // otherwise.
        if (activity.hasWindowFocus()) {
            if (newTree != null) {
                Toast
                    .makeText(activity, statusMessage, Toast.LENGTH_LONG)
                    .show()
            } else {
                Toast
                    .makeText(activity, statusMessage, Toast.LENGTH_SHORT)
                    .show()
            }
        }

        val location = activity.mCurrentLocation
        MyLog.dd("closeProgressBarAndSwipeRefresh[$location]")
        activity.setSupportProgressBarVisibility(false)

        // SwipeRefreshLayout#setRefreshing(false) requires UI thread.
        val refreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // Null-safe, so a layout without the swipe container is tolerated.
        refreshLayout?.isRefreshing = false

        // The preference defaults to true, so the setting RPC is sent unless it was turned off.
        val useInternal = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
            .getBoolean("UseStandardToppageTimeline", true)
        if (useInternal) {
            // A token that was never set is concatenated as "null". The current milliseconds are
            // followed by the character '0', so 12345 becomes "123450".
            val url = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=" + token + "&&" +
                    System.currentTimeMillis() + '0'

            val rpc2 = MZ3ParserUtil.createJsonRPC2("jp.mixi.home.socialstream.setting.setSocialStreamSetting", "0")
            try {
                val p = JSONObject()
                p.put("status", "categorized")
                rpc2.put("params", p)
            } catch (e: JSONException) {
                logger.e(e)
            }
            val content = rpc2.toString()

            val timelineSettingUpdater = TimelineSettingUpdater(url, content)
            // Awaited, so run returns only after the setting request finishes.
            withContext(Dispatchers.IO) {
                timelineSettingUpdater.run()
            }
        }
    }
}
