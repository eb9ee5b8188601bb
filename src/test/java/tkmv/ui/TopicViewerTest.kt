/*
 * Opens TopicViewerActivity for one community topic URL after signing in through SiteRule. It
 * waits until the comment list has loaded, lays the list out and checks that two known comment
 * texts appear among its rows.
 */
package tkmv.ui

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.junit.Rule
import tkmv.SiteRule
import tkmv.R

/** The BBS topic viewer against the stand-in site server, signed in as taro. */
@RunWith(RobolectricTestRunner::class)
class TopicViewerTest {
    @get:Rule val site = SiteRule()

    @Test fun topicCommentsAreListed() {
        site.signIn()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, TopicViewerActivity::class.java)
            .putExtra("LOCATION", "https://mixi.jp/view_bbs.pl?id=4001&comm_id=3001").putExtra("TITLE", "おすすめのコース")
        val activity = Robolectric.buildActivity(TopicViewerActivity::class.java, intent).setup().windowFocusChanged(true).get()
        val list = activity.findViewById<RecyclerView>(R.id.topic_viewer_comment_recycler_view)
        // Loading is asynchronous, so the rule idles, with a limit of 10_000, until the adapter
        // reports at least three items.
        site.idleUntil(10_000) { (list.adapter?.itemCount ?: 0) >= 3 }
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        // All row texts are joined by "|" and also serve as the assertion message, so a failure
        // shows what was rendered.
        val texts = (0 until list.childCount).flatMap { i -> texts(list.getChildAt(i)) }.joinToString("|")
        assertTrue(texts, texts.contains("川沿いのコースがおすすめです。") && texts.contains("山のコースも楽しいですよ。"))
    }

    /**
     * Collects TextView texts depth first through nested ViewGroups. Any other view adds nothing.
     */
    private fun texts(v: android.view.View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
