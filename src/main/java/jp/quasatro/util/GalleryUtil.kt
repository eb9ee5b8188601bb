/*
 * Turns a saved image or video file into MediaStore column values and inserts them into the
 * external media collection so the file appears in the gallery. makeValues picks video or image
 * columns by MIME prefix. For videos it also reads duration and resolution from path with
 * MediaMetadataRetriever. updateGalleryViaContentResolverForUntilAndroid9 passes the same filepath
 * as both file and path, then inserts into the Video or Images EXTERNAL_CONTENT_URI chosen by the
 * same prefix test. Handled exceptions are caught rather than thrown, so a failed insert or
 * metadata read does not reach the caller.
 */
package jp.quasatro.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteException
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import java.io.File

object GalleryUtil {
    /**
     * The prefix test is case-sensitive: "video/mp4" takes the video branch, while "Video/mp4" or
     * a non-video type such as "audio/mpeg" gets image columns. Without file, DATA and SIZE are
     * left out.
     */
    fun makeValues(mimeType: String, title: String?, displayName: String?, file: File? = null, path: String? = null): ContentValues {
        val values = ContentValues(7)
        if (mimeType.startsWith("video")) {
            // video
            values.put(MediaStore.Video.Media.TITLE, title)
            values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
            // DATE_TAKEN is only added on API 29 and later, and it records the time of this call,
            // not when the media was captured.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
            }
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType)
            if (file != null) {
                values.put(MediaStore.Video.Media.DATA, file.path)
                values.put(MediaStore.Video.Media.SIZE, file.length())
            }
        } else {
            // image
            values.put(MediaStore.Images.Media.TITLE, title)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            values.put(MediaStore.Images.Media.ORIENTATION, 0)
            if (file != null) {
                values.put(MediaStore.Images.Media.DATA, file.path)
                values.put(MediaStore.Images.Media.SIZE, file.length())
            }
        }

        if (mimeType.startsWith("video")) {
            val retriever = MediaMetadataRetriever()
            try {
                // 動画の duration/resolution を設定
                // Metadata is read from path, which is passed separately from file, so the two are
                // expected to name the same file.
                retriever.setDataSource(path)
                // A duration such as "12345" is stored as that string. "0", negative or
                // non-numeric values are dropped, so no zero-length duration is recorded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    if (durationMs != null) {
                        MyLog.dd("duration[$durationMs]")
                        val d = durationMs.toIntOrNull()
                        if (d != null && d > 0) {
                            values.put(MediaStore.Video.Media.DURATION, durationMs)
                        }
                    }
                }

                val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                // Both dimensions must be present; width "1920" and height "1080" become
                // RESOLUTION "1920x1080".
                if (width != null && height != null) {
                    MyLog.dd("resolution[${width}x$height]")
                    values.put(MediaStore.Video.Media.RESOLUTION, "${width}x$height")
                }

            } catch (e: IllegalArgumentException) {
                MyLog.e(e)
            } catch (e: RuntimeException) {
                MyLog.ee(e)
            } finally {
                // Runs in finally so the retriever is released whether reading succeeded, threw,
                // or setDataSource rejected the path.
                retriever.release()
            }
        }
        return values
    }

    fun updateGalleryViaContentResolverForUntilAndroid9(
            context: Context,
            filepath: String,
            mimeType: String,
            title: String?,
            fileName: String?
    ) {
        MyLog.dd("filepath[$filepath], mimeType[$mimeType], title[$title], fileName[$fileName]")
        val file = File(filepath)

        val cr = context.contentResolver
        val values = makeValues(mimeType, title, fileName, file, filepath)
        try {
            // The returned Uri is only used in the log line, so the caller cannot tell whether the
            // insert produced a row.
            val uri = cr.insert(
                    if (mimeType.startsWith("video")) {
                        // video
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI

                    } else {
                        // image
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    },
                    values)
            MyLog.dd("ギャラリー登録完了[$values][$uri]")
        } catch (e: IllegalArgumentException) {
            MyLog.e(e)
        } catch (e: SQLiteException) {
            MyLog.e(e)
        }
    }
}
