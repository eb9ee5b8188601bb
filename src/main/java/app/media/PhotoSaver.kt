package app.media

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import android.content.Intent
import java.io.File
import java.io.FileOutputStream
import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyLog

/**
 * Saves a picked or photographed image as a JPEG under the app's files directory, for upload.
 */
object PhotoSaver {

    /** Longest side of the saved image, in pixels. */
    const val MAX_SIZE = 1600

    /**
     * Decodes [uri] (sampled down to [MAX_SIZE], turned upright) and writes it to filesDir/[name].
     * Returns false if the image cannot be read or written.
     */
    @JvmStatic
    fun save(
        context: Context, name: String, uri: Uri?, captureTime: Long, photoFile: File?,
        permissionLauncher: ActivityResultLauncher<Intent>?
    ): Boolean {
        val bitmap = ImageUtil.INSTANCE.loadAndResizeImage(uri, MAX_SIZE, MAX_SIZE, context, captureTime, photoFile?.absolutePath)
            ?: return false
        return try {
            FileOutputStream(File(context.filesDir, name)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            MyLog.e(e)
            false
        }
    }
}
