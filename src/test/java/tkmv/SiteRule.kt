package tkmv

import android.app.Activity
import app.activity.ReadHistory
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.cancel
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.SiteServer

/**
 * The stand-in site for a test: started on a free loopback port with tkmv.server pointing the app at it,
 * stopped afterwards together with the Koin container the app started.
 */
class SiteRule : ExternalResource() {
    lateinit var server: SiteServer

    /** The screens the test opened: their coroutines end with the test, as they would with the screen on a device. */
    private val screens = ArrayList<LifecycleOwner>()
    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { if (activity is LifecycleOwner) screens += activity }
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    override fun before() {
        server = SiteServer.start()
        System.setProperty("tkmv.server", server.baseUrl())
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
    }

    override fun after() {
        // work still in flight (a load waiting on an IO thread) would otherwise resume in the next test's set-up
        screens.forEach { it.lifecycleScope.cancel() }
        System.clearProperty("tkmv.server")
        server.stop()
        GlobalContext.stopKoin()
        // ReadHistory's maps are static: leave no read count of a test to the next (a posted comment raises one)
        ReadHistory.type1Counts.clear()
        ReadHistory.voiceCounts.clear()
    }

    /** Signs in as the seed's member: the session cookie and both tokens, as a finished first login leaves them. */
    fun signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TkViewer", Context.MODE_PRIVATE).edit()
            .putString("mixi_cookies", "[{\"name\":\"session\",\"value\":\"s-taro\",\"domain\":\".mixi.jp\",\"path\":\"/\"}]")
            .putString("APIAccessToken20130627", "at-taro").putString("APIRefreshToken", "rt-taro")
            .putBoolean("initial_login_done", true).commit()
    }

    /** Runs the main looper until the condition holds (requests run on IO threads meanwhile). */
    fun idleUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }
}
