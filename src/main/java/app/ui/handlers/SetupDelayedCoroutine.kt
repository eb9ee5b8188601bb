/*
 * Runs the viewer's deferred startup work after a 10 ms suspension, holding the activity's monitor
 * for the rest. In order, it sets up the footer margin, GPU mode, analytics, image cache trimming,
 * gestures, the topic list, the toolbar, the back and menu buttons, the comment list's context
 * menu and the action bar. Elapsed times are logged against both the activity start time and the
 * start of the locked block. DelayedLoadCoroutine is launched in the activity's lifecycle scope
 * and is not awaited.
 */
package app.ui.handlers

import tkmv.R

import app.activity.AppSettings
import app.activity.BitmapCache
import app.keymap.IconLoader
import app.toppage.ToolbarButtonBinder
import app.tracking.MixiUtils
import app.viewer.MultiScreenClickListener
import app.viewer.util.ViewerUtils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import icon.IconType
import jp.quasatro.util.MyLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import tkmv.ui.TopicViewerBaseActivity

suspend fun setupDelayedCoroutine(activity: TopicViewerBaseActivity) {

        // The coroutine suspends here before any setup work starts.
        delay(10L)

        // The block excludes other code synchronized on the same activity, and nothing inside it
        // suspends.
        synchronized(activity) {

                // fTime times the steps below, while startupTime measures from activity start.
                val fTime = System.currentTimeMillis()

                MyLog.d("setupDelayed: start ----------------------------------------")

                val startupTime = TopicViewerBaseActivity.startTime

                MyLog.dWithElapsedTime("startupseq[{elapsed}ms] setupDelayed start", startupTime)

                ViewerUtils.adjustFooterMargin(activity, startupTime)

                ViewerUtils.updateGpuRenderingMode(activity, startupTime)

                MixiUtils.analytics = Firebase.analytics

                MyLog.dWithElapsedTime("startupseq[{elapsed}ms] tracker setup done", startupTime)

                // image cache が大きくなっていたらクリアする
                val imageCache = BitmapCache.bitmaps

                MyLog.d(" image cache size: " + imageCache.size)

                // With more than 20 cached bitmaps the whole cache is cleared rather than trimmed;
                // 20 or fewer are kept.
                if (imageCache.size > 20) {
                    BitmapCache.clear()
                    MyLog.dWithElapsedTime("setupDelayed: ---------- clearImageCache [{elapsed}ms]", fTime)
                }

                // ジェスチャーを準備する
                activity.initGesture()

                MyLog.dWithElapsedTime("setupDelayed: ---------- gesture setup [{elapsed}ms]", fTime)

                MyLog.dd("start")

                // Because this is launched and not awaited, the list, toolbar and button setup
                // below continue without waiting for it.
                activity.lifecycleScope.launch {
                    DelayedLoadCoroutine(activity).run()
                }

                // リスト初期化
                activity.showTopicList(null)

                MyLog.dWithElapsedTime("setupDelayed: ---------- list initialized [{elapsed}ms]", fTime)

                // ツールバーの表示設定
                if (!AppSettings.showToolbar) {
                    // The nullable cast lets a layout without bottom_toolbar pass without error.
                    val bottomToolbar = activity.findViewById(R.id.bottom_toolbar) as android.widget.LinearLayout?
                    bottomToolbar?.visibility = android.view.View.GONE
                }

                // アイコン色
                val themeColorSettingListValue = AppSettings.getIconColor()

                // 戻るボタンの配色を決める

                val backButton = activity.findViewById(R.id.back_button) as android.widget.ImageButton

                backButton.setOnClickListener(MultiScreenClickListener(7, activity))

                // 戻るボタンのアイコンを設定する
                val backButtonIcon = IconType.BACK

                // Icon color setting values 2 to 7 each pick a fixed ARGB int; any other value
                // falls through to the last one.
                val backButtonColor = when (themeColorSettingListValue) {
                    2 -> -6250336
                    3 -> -15028010
                    4 -> -48060
                    5 -> -888040
                    6 -> -873806
                    7 -> -5609780
                    else -> -8671194
                }

                // The back icon is drawn at size 32 in the chosen color.
                backButton.setImageDrawable(IconLoader.createIconDrawable(activity, backButtonIcon, 32, backButtonColor))

                if (!AppSettings.isShowBackButtonOnToolbar()) {
                    backButton.visibility = android.view.View.GONE
                } else {
                    backButton.visibility = android.view.View.VISIBLE
                }

                backButton.contentDescription = "\u623b\u308b"

                // The menu button receives the same icon color setting value and the activity's
                // resultHolder.
                ViewerUtils.setupMenuButton(activity, themeColorSettingListValue, activity.resultHolder)

                ToolbarButtonBinder(activity).bindToolbarButtons(app.viewer.ActionDispatcher(activity, 1))

                MyLog.dWithElapsedTime("setupDelayed: ---------- set button handlers [{elapsed}ms]", fTime)

                // リスト
                val listView = activity.findViewById(R.id.topic_viewer_comment_recycler_view) as androidx.recyclerview.widget.RecyclerView

                // Registering the list lets long presses on comments open the activity's context
                // menu.
                activity.registerForContextMenu(listView)

                MyLog.dWithElapsedTime("setupDelayed: ---------- list view setup [{elapsed}ms]", fTime)

                // ActionBar
                val actionBar = activity.supportActionBar!!
                // Throws if the activity has no support action bar.
                actionBar.setDisplayHomeAsUpEnabled(true)

                MyLog.dWithElapsedTime("setupDelayed: ---------- action bar setup [{elapsed}ms]", fTime)

                MyLog.dWithElapsedTime("setupDelayed: end ---------------------------------------- [{elapsed}ms]", fTime)
                MyLog.dWithElapsedTime("startupseq[{elapsed}ms] setupDelayed end", startupTime)
        }
}
