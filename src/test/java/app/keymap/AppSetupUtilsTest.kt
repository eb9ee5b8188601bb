/*
 * Checks that AppSetupUtils.initAppConfig reloads ReadHistory's counts from the database. Counts
 * are written, the in-memory maps are emptied and loaded is reset. The test then polls until
 * loaded is set and reads the counts back. Koin is stopped after each test so the next one can
 * start it anew.
 */
package app.keymap

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.activity.ReadHistory
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppSetupUtilsTest {
    @After fun tearDown() { GlobalContext.stopKoin() }

    @Test
    fun startupConfigLoadsTheReadHistoryFromTheDatabase() {
        val app = RuntimeEnvironment.getApplication()
        ReadHistory.setTopicCount(app, 42L, 5)
        ReadHistory.setContentCount(app, 12L, 345L, 3)
        // Emptying the maps and the flag leaves the counts reachable only through the reload, not
        // from what the setters left in memory.
        ReadHistory.topicCounts.clear()
        ReadHistory.type1Counts.clear()
        ReadHistory.loaded = false

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AppSetupUtils.initAppConfig(activity)
        var tries = 0
        // The load may finish off the main thread, so each of up to 100 rounds runs the main
        // looper 50 ms ahead and sleeps 20 ms, about 2 s of real waiting at most.
        while (!ReadHistory.loaded && tries++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }

        assertEquals(5, ReadHistory.getTopicCount(42L))
        assertEquals(3, ReadHistory.getContentCount(12L, 345L))
    }
}
