package tkmv

import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.SiteServer
import tkmv.ui.LoginActivity

@RunWith(RobolectricTestRunner::class)
class MainScreenStartTest {
    private val server = SiteServer.start()

    @After fun tearDown() {
        server.stop()
        GlobalContext.stopKoin()
    }

    private fun launch(loggedIn: Boolean): TkMixiViewer {
        System.setProperty("tkmv.server", server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        if (loggedIn) {
            app.getSharedPreferences("TkViewer", Context.MODE_PRIVATE).edit().putBoolean("initial_login_done", true).commit()
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(TkMixiViewer::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test fun launcherShowsTheMainList() {
        val activity = launch(loggedIn = true)
        val list = activity.findViewById<RecyclerView>(R.id.list)
        assertTrue(list.adapter!!.itemCount > 0)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test fun firstRunOpensTheLoginScreen() {
        val activity = launch(loggedIn = false)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup().get()
        assertNotNull(login.findViewById(R.id.button_login))
        assertNotNull(shadowOf(login).optionsMenu.findItem(R.id.menu_item_config))
    }
}
