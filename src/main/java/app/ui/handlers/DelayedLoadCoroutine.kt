/*
 * Waits 100 ms, then downloads the host's topicLocation again; topicLocation must be non-null by
 * then, or the !! throws.
 */
package app.ui.handlers

import kotlinx.coroutines.delay
import tkmv.ui.TopicViewerBaseActivity

/**
 * 少し待ってからトピックを再読み込みするロジック。
 */
internal class DelayedLoadCoroutine(
    private val host: TopicViewerBaseActivity
) {

    suspend fun run() {
        // 遅延処理のウエイトとして0.1秒待つ
        delay(100L)

        // 自動的に再読み込みする
        val reloadMixiUrl = host.topicLocation!!
        host.downloadTopic(reloadMixiUrl)
    }
}
