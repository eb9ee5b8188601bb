/*
 * Downloads an image from a URL and saves it as a JPEG in shared storage, then reports the outcome
 * in a toast. start launches on the activity's lifecycle scope, does the work on the IO
 * dispatcher, and shows the returned message on the main thread. download resolves the real image
 * URL, then branches on SDK level. On Q and later it inserts a pending MediaStore row under
 * DCIM/TkMixiViewer, streams into it and then clears the pending flag. On earlier versions it
 * writes a file into the download directory and then registers it with the gallery.
 */
package jp.quasatro.ui

import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.fetch.ServiceHolder
import jp.quasatro.util.GalleryUtil
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.OkHttp3Util
import jp.quasatro.util.StorageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.viewer.util.ViewerUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

class ImageDownloadSaveUseCase(
    private val activity: AppCompatActivity
) {

    fun start(imageUrl: String, fileName: String = "") {

        // 別スレッドで実行
        activity.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // An empty name means a timestamp-based name is generated, and this happens inside
                // the IO block, so the time is taken when the save actually runs.
                val targetFileName = if (fileName.isEmpty()) {
                    getUniqueFilename()
                } else {
                    fileName
                }
                download(imageUrl, targetFileName)
            }

            // toastはUIスレッドで表示
            Toast.makeText(activity, result, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns a user-facing message instead of throwing when the URL cannot be resolved. It does
     * blocking network and disk work, so callers must run it off the main thread, as start does.
     */
    fun download(imageUrl: String, fileName: String): String {
        MyLog.dd("start [$imageUrl]")
        val context = activity
        val actualImageUrl = ViewerUtils.resolveActualImageUrl(imageUrl)
        if (actualImageUrl == null) {
            MyLog.e("実画像URL不明[$imageUrl]")
            return "実際の画像URLが不明です[$imageUrl]"
        }

        // From Q onward the image goes through MediaStore; older versions write a plain file by
        // path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            downloadAndSaveImageAfterAndroid10(context, actualImageUrl, fileName)
        } else {
            downloadAndSaveImageUntilAndroid9(context, actualImageUrl, fileName)
        }
    }

    private fun downloadAndSaveImageAfterAndroid10(
        context: Context,
        actualImageUrl: String,
        fileName: String
    ): String {
        return try {
            val start = System.currentTimeMillis()
            MyLog.dd("start")

            // 画像のダウンロード & 保存開始
            val resolver = context.contentResolver
            val contentValues = GalleryUtil.makeValues(
                mimeType = "image/jpeg",
                displayName = fileName,
                title = fileName,
            )
            contentValues.put(
                MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/TkMixiViewer"
            )

            // ★ is_pending を有効に設定する
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)

            // VOLUME_EXTERNAL_PRIMARY exists only from Q, which this branch guarantees.
            val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            // A null from insert becomes an IOException, so the outer catch turns it into the
            // failure message with the file name.
            val uri = resolver.insert(
                collection,
                contentValues
            ) ?: throw IOException("media store insert failed[$fileName]")
            try {
                resolver.openFileDescriptor(uri, "w", null)!!.use { pfd ->
                    FileOutputStream(pfd.fileDescriptor).use { fos ->
                        // 保存実行
                        downloadAndSaveTo(url = actualImageUrl, fos = fos)
                    }
                }
            } catch (e: IOException) {
                // Removes the partly written pending row so it does not linger, then rethrows so
                // the outer catch builds the failure message.
                resolver.delete(uri, null, null)
                throw e
            }

            // ★ is_pending を無効にする
            contentValues.clear()
            // The values are cleared first so that the update changes only IS_PENDING; setting it
            // to 0 makes the finished image visible to other apps.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, contentValues, null, null)

            MyLog.ddWithElapsedTime("loaded, [$fileName] [$actualImageUrl] [$uri] elapsed[{elapsed}ms]", start)
            "画像を保存しました ($fileName)"
        } catch (e: IOException) {
            MyLog.ee(e)
            "画像の保存に失敗しました\n${e.message}"
        }
    }

    private fun downloadAndSaveImageUntilAndroid9(
        context: Context,
        actualImageUrl: String,
        fileName: String
    ): String {

        val start = System.currentTimeMillis()
        // 画像の保存先を作成
        val dstFile: File
        try {
            // Any exception from locating the directory or writing the file falls into the catch
            // below and yields the same generic storage message.
            dstFile = File(StorageUtil.getExternalStorageDownloadDirectory(), fileName)
            // An existing file is never overwritten, and the save is reported as failed.
            if (!dstFile.exists()) {
                FileOutputStream(dstFile).use { fos ->
                    // 保存実行
                    downloadAndSaveTo(url = actualImageUrl, fos = fos)
                }
            } else {
                MyLog.ww("ファイルが存在するので保存できません")
                return "ファイルが存在するので保存できません ($fileName)"
            }
        } catch (e2: Exception) {
            MyLog.e(e2.message, e2)
            return "画像が保存できませんでした。SDカードの状態・空き容量などをご確認ください。"
        }

        // Gallery registration runs only after a successful write; if it fails, failure is
        // reported even though the file is already on disk.
        try {
            GalleryUtil.updateGalleryViaContentResolverForUntilAndroid9(
                context,
                dstFile.absolutePath,
                "image/jpeg",
                fileName,
                fileName
            )
            MyLog.ddWithElapsedTime("loaded, [$fileName] elapsed[{elapsed}ms]", start)
            return "画像を保存しました (" + dstFile.absolutePath + ")"
        } catch (e2: Exception) {
            MyLog.e(e2.message, e2)
            return "画像が保存できませんでした。SDカードの状態・空き容量などをご確認ください。"
        }
    }

    /**
     * Both save paths rely on this throwing IOException: a null response is a connection error and
     * a false return from copyFile is a download failure.
     */
    private fun downloadAndSaveTo(url: String, fos: FileOutputStream) {
        // The shared client of the fetch layer.
        val response =
            OkHttp3Util.getUrlResponseWithRedirect(
                ServiceHolder.lazyDefault.value.lazyWorker.value,
                url
            )
                ?: throw IOException("connection error[$url]")

        // use closes the body stream even when the copy throws.
        response.body!!.byteStream().use { input ->
            if (!IOUtil.copyFile(input, fos)) throw IOException("download failed[$url]")
        }
    }


    companion object {
        /**
         * Produces yyyyMMdd-HHmmss.jpg from local time; Date's year counts from 1900 and its month
         * from zero, hence the corrections. The name has one-second resolution, so on the pre-Q
         * path a second save in the same second is refused as an existing file.
         */
        fun getUniqueFilename(): String {
            val time = Date()
            return "%4d%02d%02d-%02d%02d%02d.jpg".format(
                time.year + 1900,
                time.month + 1,
                time.date,
                time.hours,
                time.minutes,
                time.seconds
            )
        }
    }
}
