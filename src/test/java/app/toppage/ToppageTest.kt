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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tkmv.SiteRule
import tkmv.R
import tkmv.model.ListItem

/** The main screen's top page: refreshed from the site, and built again from the cache it leaves. */
@RunWith(RobolectricTestRunner::class)
class ToppageTest {
    @get:Rule val site = SiteRule()

    @Before
    fun setUp() = site.signIn()

    private fun idleUntil(condition: () -> Boolean) = site.idleUntil(condition = condition)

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
