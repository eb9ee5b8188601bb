/*
 * Checks that the cache cleaner deletes 8-day-old top-page cache files from the activity's files
 * directory and keeps a 1-day-old one and a file of another name. It also checks that a second run
 * right after the first deletes nothing. The file helper writes one character and backdates the
 * modification time, so ageDays 8 sets it 691,200,000 ms in the past.
 */
package app.toppage

import androidx.appcompat.app.AppCompatActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheCleanerTest {
    /**
     * Stops Koin's global context after each test, so no started context carries into the next
     * test.
     */
    @After fun tearDown() { GlobalContext.stopKoin() }

    private fun file(dir: File, name: String, ageDays: Long) = File(dir, name).apply {
        writeText("x")
        setLastModified(System.currentTimeMillis() - ageDays * 24 * 60 * 60 * 1000)
    }

    @Test
    fun oldCachedPagesAreDeletedAtMostOncePerDay() = runBlocking {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dir = activity.filesDir
        val old = file(dir, "toppage.html", 8)
        val fresh = file(dir, "toppage_rpc.txt", 1)
        val other = file(dir, "settings.bin", 8)

        CacheCleaner(activity).cleanOldFiles()
        assertFalse(old.exists())
        assertTrue(fresh.exists())
        assertTrue(other.exists())

        val oldAgain = file(dir, "response.html", 8)
        CacheCleaner(activity).cleanOldFiles()
        assertTrue(oldAgain.exists())
    }
}
