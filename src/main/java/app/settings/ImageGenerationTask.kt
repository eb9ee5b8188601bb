/*
 * Shows a progress dialog, runs SaveBackgroundCoroutine on the IO dispatcher, closes the dialog,
 * then refreshes the DesignConfig views. The owner's activity must be a DesignConfig, or the casts
 * throw.
 */
package app.settings

import app.design.BackgroundImageTask
import jp.quasatro.util.MyLog
import jp.quasatro.util.ProgressDialogSupport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tkmv.config.DesignConfig

internal class ImageGenerationTask(private val owner: BackgroundImageTask) {

    suspend fun execute() {
        val b = owner
        (b.progressDialog.value as ProgressDialogSupport).show(b.activity as DesignConfig, "画像生成中です…")

        withContext(Dispatchers.IO) {
            SaveBackgroundCoroutine(owner).execute()
        }

        (b.progressDialog.value as ProgressDialogSupport).close()

        // t1 is taken after the save, so the logged time covers only the view refresh.
        val t1 = System.currentTimeMillis()

        val config = b.activity as DesignConfig
        config.reflectSettingsToView()
        MyLog.ddWithElapsedTime("bg image change end --------------------[{elapsed}ms]", t1)
    }
}
