package app.toppage

import tkmv.R

import app.viewer.MainActivityBase
import app.viewer.MenuRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tkmv.parser.MZ3HomeParser
import tkmv.ui.MyRecyclerView

/**
 * Task: toppage progressive list loading (toppage progressive rendering X).
 *
 * Sequence:
 *   1. Hide scrollbar (loading in progress)
 *   2. Background work (Dispatchers.IO)
 *   3. Reflect top page data to ListView
 *   4. Run StartupLoader.loadToppage
 *   5. Log completion
 */
class LoadToppageListJob(private val loader: StartupLoader) {

    /**
     * トップページ プログレッシブレンダリング X 用 リスト読み込み.
     */
    suspend fun run() {
        // ListView のスクロールバーを一旦非表示に
        loader.activity.findViewById<MyRecyclerView>(R.id.list)
            .isVerticalScrollBarEnabled = false

        // The cached top page is read and parsed off the main thread.
        withContext(Dispatchers.IO) {
            HomePageLoader(loader, null).invokeSuspend(Unit)
        }

        // リスト表示の準備
        run {
            val topPage = MZ3HomeParser.duplicateToppageData(MenuRegistry.topPage)
            loader.activity.reflectToppageDataToListView(topPage)
        }

        // Measured from when the loader was constructed, not from the start of run.
        loader.logger.value.dWithElapsedTime("---------- list loaded [{elapsed}ms]", loader.startedAt)
        loader.logger.value.iWithElapsedTime("=========================== プログレッシブレンダリング完了 ===================== [{elapsed}ms]", MainActivityBase.sStartedAt)

        // This reflects the top page to the list again and turns the scrollbar back on. It also
        // writes its own end and done log lines.
        loader.loadToppage()

        // 共通
        loader.logger.value.dWithElapsedTime("end ---------------------------------------- [{elapsed}ms]", loader.startedAt)
        loader.logger.value.dWithElapsedTime("startupseq[{elapsed}ms] done", MainActivityBase.sStartedAt)
    }
}
