package app.toppage

import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.viewer.MainActivityBase
import java.io.File
import jp.quasatro.util.StorageUtil
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.SiteServer
import tkmv.R
import tkmv.model.ListItem

/** The main screen's top page: refreshed from the site, and built again from the cache it leaves. */
@RunWith(RobolectricTestRunner::class)
class ToppageTest {
    private lateinit var server: SiteServer

    @Before
    fun setUp() {
        server = SiteServer.start()
        System.setProperty("tkmv.server", server.baseUrl())
        RuntimeEnvironment.getApplication().getSharedPreferences("TkViewer", 0).edit()
            .putBoolean("initial_login_done", true)
            .putString("mixi_cookies", """[{"name":"session","value":"s-taro"}]""")
            .putString("APIAccessToken20130627", "at-taro").putString("APIRefreshToken", "rt-taro").commit()
    }

    @After
    fun tearDown() {
        System.clearProperty("tkmv.server")
        server.stop()
        GlobalContext.stopKoin()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    private val top get() = MainActivityBase.mRoot["https://mixi.jp/"] as ListItem

    /** The signed-in member's profile row, which only the home page gives. */
    private fun showsProfile() = top.items.any { it.url == "https://mixi.jp/show_profile.pl?id=1001" }

    @Test
    fun topPageIsRefreshedFromTheSiteThenBuiltFromItsCache() {
        val files = StorageUtil.getInternalStorageAppFilesDirectoryAsFile(RuntimeEnvironment.getApplication())
        // No cache yet: the menu is shown, then the reload after start fetches the home page and
        // the feed and leaves both in the cache.
        val first = Robolectric.buildActivity(TkMixiViewer::class.java).setup().get()
        idleUntil { showsProfile() && File(files, "toppage_rpc.txt").exists() && File(files, "toppage.html").exists() }
        assertEquals(top.items.size, first.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)

        // With no reload after start, the list comes from the cache alone.
        top.items.clear()
        PreferenceManager.getDefaultSharedPreferences(first).edit().putBoolean("RefleshAfterToppageLoaded", false).commit()
        val second = Robolectric.buildActivity(TkMixiViewer::class.java).setup().get()
        idleUntil { showsProfile() }
        assertEquals(top.items.size, second.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }
}
