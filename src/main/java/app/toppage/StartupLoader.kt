/*
 * Finishes the top page startup after the first list pass. It resumes progressive parsing of the
 * root ListItem on the IO dispatcher, copies the parsed top page data into the list and turns the
 * list's scroll bar back on. If a preference allows it, it then schedules a reload. The parser and
 * logger are built lazily from ToppageInitializers on first use. LoadToppageListJob calls
 * loadToppage after its own list pass and logs elapsed time from the same startedAt field.
 */
package app.toppage

import tkmv.R

import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.AppSettings
import app.viewer.MainActivityBase
import app.viewer.MenuRegistry
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tkmv.model.ListItem
import tkmv.parser.MZ3HomeParser

/**
 * Top page startup sequence loader.
 *
 * Sequence:
 *   1. Resume progressive rendering
 *   2. Reflect top page data to ListView
 *   3. Optionally reload (RefleshAfterToppageLoaded preference)
 */
class StartupLoader(@JvmField val activity: MainActivityBase) {

    /**
     * Built on first access to value, which here happens inside the IO block of loadToppage, so
     * parser creation runs off the main thread.
     */
    val parser: Lazy<MZ3HomeParser> = lazy {
        ToppageInitializers.HOME_PARSER.invoke() as MZ3HomeParser
    }
    /**
     * Set when the loader is constructed. LoadToppageListJob measures its log timings from this
     * value.
     */
    @JvmField
    val startedAt: Long = System.currentTimeMillis()
    val logger: Lazy<MyLogger> = lazy {
        ToppageInitializers.LOGGER.invoke() as MyLogger
    }

    /**
     * Top page startup load.
     *
     * 1. Resume progressive rendering
     * 2. Reflect top page data to ListView
     * 3. Optionally reload
     */
    suspend fun loadToppage() {
        // This local value hides the startedAt field, so the timings logged by loadToppage start
        // when this call begins, not when the loader was constructed.
        val startedAt = System.currentTimeMillis()

        withContext(Dispatchers.IO) {
            logger.value.d("resume start ----------------------------------------")
            logger.value.iWithElapsedTime("startupseq[{elapsed}ms] resume start", MainActivityBase.sStartedAt)

            // Waits 100 ms on the IO dispatcher before resuming the parse.
            delay(100)
            // Takes the ListItem that mRoot stores under the top page key, which may be null after
            // the cast. The parsed data then becomes available through MenuRegistry.topPage.
            parser.value.resumeFromProgressiveRendering(
                MainActivityBase.mRoot["https://mixi.jp/"] as ListItem?,
                AppSettings.showToolbar
            )
            logger.value.dWithElapsedTime("---------- parsed [{elapsed}ms]", startedAt)
        }

        // リスト表示の準備
        val topPage = MZ3HomeParser.duplicateToppageData(MenuRegistry.topPage)
        // Runs after withContext returns, so this happens back on the caller's dispatcher. The
        // list receives a duplicate of topPage rather than the registry object itself.
        activity.reflectToppageDataToListView(topPage)

        logger.value.dWithElapsedTime("---------- list loaded [{elapsed}ms]", startedAt)

        // LoadToppageListJob disables the scroll bar before loading, and this line turns it back
        // on.
        activity.findViewById<RecyclerView>(R.id.list).isVerticalScrollBarEnabled = true
        // 再読み込み
        val context = MyContext.getContext()
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key counts as true, so the reload runs unless the user has turned it off.
        if (pref.getBoolean("RefleshAfterToppageLoaded", true)) {
            // 指定された遅延ミリ秒経過後に実行
            activity.lifecycleScope.launch {
                kotlinx.coroutines.delay(100)
                activity.doReload()
            }
        }

        logger.value.iWithElapsedTime("=========================== 初期ロード完了 ===================== [{elapsed}ms]", MainActivityBase.sStartedAt)
        logger.value.dWithElapsedTime("end ---------------------------------------- [{elapsed}ms]", startedAt)
        logger.value.iWithElapsedTime("startupseq[{elapsed}ms] done", MainActivityBase.sStartedAt)
    }
}
