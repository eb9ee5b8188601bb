/*
 * Launches TkMixiViewer from the launcher intent, with or without the sign-in preferences that
 * SiteRule writes, and idles the main looper once. When signed in, the list has rows and nothing
 * else starts; when not, LoginActivity starts with its login button and its config menu item. A
 * third test waits until the ad config's next-due time, stored in the default preferences, lies
 * more than 23 hours ahead.
 */
package tkmv

import android.os.Looper
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tkmv.ui.LoginActivity

@RunWith(RobolectricTestRunner::class)
class MainScreenStartTest {
    @get:Rule val site = SiteRule()

    /**
     * Only one looper idle follows setup, so results that depend on the network must be awaited
     * with site.idleUntil.
     */
    private fun launch(loggedIn: Boolean): TkMixiViewer {
        val app = RuntimeEnvironment.getApplication()
        if (loggedIn) {
            site.signIn()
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
        // A null here means the signed-in start sent no LoginActivity or other screen.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test fun firstRunOpensTheLoginScreen() {
        val activity = launch(loggedIn = false)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
        // The login screen is built from the started intent to check its views and its options
        // menu.
        val login = Robolectric.buildActivity(LoginActivity::class.java, started).setup().get()
        assertNotNull(login.findViewById(R.id.button_login))
        assertNotNull(shadowOf(login).optionsMenu.findItem(R.id.menu_item_config))
    }

    @Test fun aStartLoadsTheAdConfigAndRecordsWhenItIsNextDue() {
        launch(loggedIn = true)
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // The stored time must exceed now plus 23 h, that is, 82 800 000 ms.
        site.idleUntil { prefs.getLong("ad_expired_at", 0) > System.currentTimeMillis() + 23 * 60 * 60 * 1000L }
    }
}
