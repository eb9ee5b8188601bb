package app.media

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.preference.PreferenceManager
import android.content.Intent
import java.io.File
import java.io.FileOutputStream
import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyLog

/**
 * Saves a picked or photographed image as a JPEG under the app's files directory, for upload.
 */
object PhotoSaver {

    /**
     * Decodes [uri] (sampled down below the post settings' UploadImageSize, turned upright) and
     * writes it to filesDir/[name] as a JPEG of their UploadImageQuality. Returns false if the image
     * cannot be read or written.
     */
    @JvmStatic
    fun save(
        context: Context, name: String, uri: Uri?, captureTime: Long, photoFile: File?,
        permissionLauncher: ActivityResultLauncher<Intent>?
    ): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val size = prefs.getString("UploadImageSize", "2000")!!.toInt()
        val quality = prefs.getString("UploadImageQuality", "90")!!.toInt()
        val bitmap = ImageUtil.INSTANCE.loadAndResizeImage(uri, size, size, context, captureTime, photoFile?.absolutePath)
            ?: return false
        return try {
            FileOutputStream(File(context.filesDir, name)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        } catch (e: Exception) {
            MyLog.e(e)
            false
        }
    }
}
