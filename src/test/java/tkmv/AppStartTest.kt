/*
 * Checks how the application starts: it is App, it provides an IntentFactory as its activity
 * provider, Koin resolves AdController to AdBannerController, and App.onCreate has written to
 * log.txt in internal storage. Koin is stopped after the test so that the next start can begin it
 * again.
 */
package tkmv

import app.viewer.AdBannerController
import app.viewer.AdController
import contract.ActivityProviderOwner
import java.io.File
import jp.quasatro.util.StorageUtil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import provider.IntentFactory

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After fun tearDown() { GlobalContext.stopKoin() }

    @Test fun appStartsKoinAndTheLog() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertTrue((app as ActivityProviderOwner).provideActivityProvider is IntentFactory)
        assertTrue(GlobalContext.get().get<AdController>() is AdBannerController)
        val log = File(StorageUtil.getInternalStorageAppFilesDirectoryAsFile(app), "log.txt").readText()
        assertTrue(log, log.contains("App.onCreate"))
    }
}
