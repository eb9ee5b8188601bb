/*
 * Base screen for a topic viewer: it builds the layout in onCreate, reads the title and URL from
 * the intent extras, and reloads the topic through downloadTopic when the list is pulled down.
 * downloadTopic refuses overlapping loads through the loading flag, shows progress indicators and
 * creates the request, then launches updateStateCoroutine. showTopicList fills the comment list
 * once a topic is available. Gesture recognition inherited from GestureActivity is switched off
 * here whatever the settings say.
 */
package tkmv.ui

import tkmv.R

import android.os.Bundle
import android.view.Window

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ads.AdSettings

import tkmv.model.BbsComment
import tkmv.model.BbsTopic

import app.fetch.BaseRequest
import app.fetch.FetchResult
import app.fetch.HttpMethod
import app.fetch.MixiRequest

import app.keymap.AppSetupUtils

import app.viewer.util.ViewerUtils

import result.SimpleResultCallback

import app.ui.handlers.ItemListAdapter
import app.ui.handlers.LazyComponentFactory
import app.ui.handlers.MenuHolder
import app.ui.handlers.setupDelayedCoroutine
import app.ui.handlers.updateStateCoroutine

import androidx.activity.result.contract.ActivityResultContracts

import app.webview.AppUtilityHandler

import app.tracking.MixiUtils


import jp.quasatro.util.MyLog
import jp.quasatro.util.TkConfig
import jp.quasatro.util.TkUtil

import kotlinx.coroutines.launch

import app.activity.AppSettings
import app.activity.MixiUrl

abstract class TopicViewerBaseActivity : GestureActivity() {

    var topicLocation: MixiUrl? = null

    var loading = false

    var downloadThread: BaseRequest? = null

    /**
     * Property initializers cast this to TopicViewerActivity, so constructing any other subclass
     * throws ClassCastException.
     */
    val viewModel = lazy(LazyComponentFactory(this as TopicViewerActivity, 1))

    val resultHolder = MenuHolder()

    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SimpleResultCallback(4))

    /**
     * startTime is set once when the companion is initialized, so the startup timings in onCreate
     * are measured from then, not from each activity creation.
     */
    companion object {
        @JvmField
        val defaultMode = 0

        // 起動時刻
        @JvmField
        val startTime = System.currentTimeMillis()
    }

    val lazyView = lazy(LazyComponentFactory(this as TopicViewerActivity, 0))

    /**
     * Returning false makes recognizeGesture return null for every stroke, so no gesture is
     * recognized in this activity.
     */
    final override fun isGestureEnabled(): Boolean {
        // ジェスチャー禁止中
        // 設定で有効化しているかどうかに関わらず、禁止する。
        return false
    }

    final override fun doGesture(gestureName: String?) {
    }

    /**
     * Returns false and changes nothing when a load is already running. topicLocation must be
     * non-null because it is read with !! for the log line, even though the request itself uses
     * locationNew.
     */
    fun downloadTopic(locationNew: MixiUrl): Boolean {
        MyLog.d("doDownloadByThread [$locationNew]")

        // ダウンロード中かどうかチェック（ダウンロード中の場合falseを返す）
        if (loading) {
            MyLog.ii("通信中なのでキャンセルします")
            return false
        }

        loading = true

        // 上下ともにロード中表示
        val location = topicLocation!!
        MyLog.dd("showProgressBarAndSwipeRefresh[" + location.url + "]")
        setSupportProgressBarVisibility(true)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.topic_viewer_swipe_refresh_layout)
        swipeRefreshLayout?.isRefreshing = true

        downloadThread = MixiRequest(
            locationNew.url,
            HttpMethod.Get,
            AppUtilityHandler(11),
            null
        )

        val scope = MixiUtils.getLifecycleScope(this)
        scope.launch {
            updateStateCoroutine(this@TopicViewerBaseActivity)
        }
        return true
    }

    /**
     * A null topic changes nothing; otherwise the title is set and the comments are shown with one
     * extra entry appended.
     */
    fun showTopicList(topic: BbsTopic?) {
        MyLog.dd("start")

        val start = System.currentTimeMillis()

        if (topic != null) {
            // トピックタイトル
            val topicTitle = topic.topicName ?: ""

            val actionBar = supportActionBar
            actionBar!!.title = topicTitle


            // コメント一覧
            val recyclerView = findViewById<RecyclerView>(R.id.topic_viewer_comment_recycler_view)
            // Returning here also skips the timing log at the end.
            if (recyclerView == null) {
                return
            }

            // The appended entry has commentNo -1 and empty body and date, so it can be told apart
            // from real comments.
            val dummyTopic = BbsComment()
            dummyTopic.commentNo = -1
            dummyTopic.body = ""
            dummyTopic.createDate = ""

            val newList = topic.comments
            newList.add(dummyTopic)

            val nlad = ItemListAdapter(this, newList)

            recyclerView.adapter = nlad

            recyclerView.requestFocus()
        }

        MyLog.dWithElapsedTime("reflectToppageDataToListView end, elapsed[{elapsed}ms]", start)
    }


    /**
     * initAppConfig and the orientation are applied before super.onCreate; window features are
     * requested after it but before setContentView, which Android requires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        AppSetupUtils.initAppConfig(this)
        requestedOrientation = AppSettings.screenOrientation

        super.onCreate(savedInstanceState)
        val start = startTime
        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] called parent onCreate", start)


        supportRequestWindowFeature(Window.FEATURE_PROGRESS)
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)

        val myActivity = this as TopicViewerActivity

        MyLog.d("TopicViewerActivity.mySetContentView")
        myActivity.setContentView(R.layout.topic_viewer)
        // showTopicList only assigns an adapter, so the list's layout manager is set once here.
        findViewById<RecyclerView>(R.id.topic_viewer_comment_recycler_view).layoutManager = LinearLayoutManager(this)

        // Any failure while loading the ad configuration is logged and ignored so the screen still
        // opens.
        try {
            ViewerUtils.autoLoadAdConfigIfExpired(myActivity)
        } catch (e: Throwable) {
            MyLog.e(e)
        }

        AdSettings.adType = AdSettings.detectAdType(myActivity, TkConfig.debugMode)


        // ライフサイクルに追加
        myActivity.lifecycleTracker.activity = myActivity
        myActivity.lifecycleTracker.initAd(myActivity)

        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] set content view done", start)

        val location = topicLocation

        // ロード中解除
        MyLog.dd("closeProgressBarAndSwipeRefresh[" + location + "]")
        // Clears both progress indicators at startup; downloadTopic turns them back on.
        setSupportProgressBarVisibility(false)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.topic_viewer_swipe_refresh_layout)
        swipeRefreshLayout?.isRefreshing = false

        // インテントからのデータをセット
        var topicTitle: String? = null
        // Both extras are optional: a missing TITLE gives an empty title, and a missing LOCATION
        // leaves topicLocation null, so pulling down then does nothing.
        val intent = intent.extras
        if (intent != null) {
            topicTitle = intent.getString("TITLE")
            val locationUrl = intent.getString("LOCATION")
            topicLocation = if (locationUrl != null) MixiUrl(locationUrl) else null
        }

        topicTitle = topicTitle ?: ""

        val actionBar3 = supportActionBar
        actionBar3!!.title = topicTitle

        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] intent data loaded", start)


        // スワイプ可能なリスト用
        val swipeRefreshLayout2 = findViewById<SwipeRefreshLayout>(R.id.topic_viewer_swipe_refresh_layout)

        swipeRefreshLayout2.setColorSchemeResources(
            R.color.swipe_arrow_body,
            R.color.swipe_circle_background,
            R.color.swipe_arrow,
            R.color.swipe_circle_body
        )
        // 32 dp converted to pixels for this display.
        swipeRefreshLayout2.setDistanceToTriggerSync(TkUtil.dipToPixel(this, 32))
        // Pulling down reloads the topic.
        swipeRefreshLayout2.setOnRefreshListener {
            // The Boolean result is ignored; a pull while a load is running is refused inside
            // downloadTopic.
            topicLocation?.let { downloadTopic(it) }
        }

        val scope3 = MixiUtils.getLifecycleScope(this)
        scope3.launch {
            setupDelayedCoroutine(this@TopicViewerBaseActivity)
        }

        MyLog.iWithElapsedTime("startupseq[{elapsed}ms] onCreate done", start)
    }

}
