package tkmv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import jp.quasatro.util.StorageUtil
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program: the stand-in site server on a free loopback port (tkmv.server points the app at
 * it), tkmv.App from the manifest, the launcher activity; writes what it shows to target/launch/screen.png
 * and the app log to target/launch/app.log. Run with `mvn -q test -Dtest=LaunchApp` (not in the test set).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @get:Rule val site = SiteRule()

    @Test fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        val out = File("target/launch")
        out.mkdirs()
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File(out, "screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(StorageUtil.getInternalStorageAppFilesDirectoryAsFile(app), "log.txt").takeIf { it.exists() }?.copyTo(File(out, "app.log"), true)
        println("LAUNCHED ${cls.name} in ${app.javaClass.name}; see ${out.absolutePath}")
    }
}
