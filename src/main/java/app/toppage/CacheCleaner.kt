/*
 * Runs a cache cleanup at most once per 24 hours. The last run time is kept in seconds in the
 * "TkViewer" shared preferences. When the interval has passed, cleanOldFiles deletes image files
 * in two storage directories, clears the in-memory BitmapCache, calls deleteOldInternalFiles and
 * then stores the new run time. deleteOldInternalFiles can also be called alone with a reference
 * time in milliseconds.
 */
package app.toppage

import android.content.Context
import androidx.core.content.edit
import app.activity.AppSettings
import app.activity.BitmapCache
import androidx.appcompat.app.AppCompatActivity
import app.cache.deleteIconFiles
import app.keymap.RegexFileFilter
import java.io.File
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.StorageUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

class CacheCleaner(val activity: AppCompatActivity) {
    suspend fun cleanOldFiles() {
        val nowMsec = System.currentTimeMillis()
        // Seconds are compared with the stored timestamp, while nowMsec is kept for the
        // elapsed-time logs.
        val nowSec = nowMsec / 1000

        // 前回の自動キャッシュ削除時刻
        val preferences = MyContext.getContext().getSharedPreferences("TkViewer", Context.MODE_PRIVATE)
        val lastDeleteTime = preferences.getLong("LastAutoCacheDeleteTime", 0)
        // 24*60*60 = 86400 s; with last = 1000 and now = 87400 the cleanup runs, with now = 87399
        // it is skipped. With no stored value the default 0 lets the first call run.
        if (nowSec >= lastDeleteTime + 24 * 60 * 60) {
            // 外部ファイルの削除(旧フォルダ)
            delay(500)
            val externalStoragePath =
                StorageUtil.getInternalStorageClassicDirectoryAsFile(activity)
            val dir = File(externalStoragePath, "image")

            MyLog.ii("外部画像キャッシュファイルの削除(旧ファイル) [" + dir.absolutePath + "]")
            val deletedFiles = deleteIconFiles(dir, false)

            MyLog.iiWithElapsedTime("[{elapsed}ms] auto delete(1): external files deleted (old) [$deletedFiles]", nowMsec)

            // 外部ファイルの削除(App ImagesCache)
            val appImageCacheDir =
                StorageUtil.getInternalStorageAppImageCacheDirectoryAsFile(activity)
            // The newer cache directory may be unavailable; then only this step is skipped.
            if (appImageCacheDir != null) {
                // BitmapCacheファイルを削除する
                MyLog.ii("外部画像キャッシュファイルの削除(新ファイル) [" + appImageCacheDir.absolutePath + "]")
                val deletedFiles2 = deleteIconFiles(appImageCacheDir, true)

                MyLog.iiWithElapsedTime("[{elapsed}ms] auto delete(1): external files deleted (new) [$deletedFiles2]", nowMsec)
            }

            // メモリキャッシュ
            BitmapCache.clear()

            // 内部ファイルの削除
            deleteOldInternalFiles(nowMsec)

            // 前回の自動キャッシュ削除時刻の保存
            preferences.edit {
                // Written only after every step, so a cancellation that propagates out of an
                // earlier step leaves the old time in place. Other errors inside
                // deleteOldInternalFiles are caught and logged there, and the time is still
                // recorded.
                putLong("LastAutoCacheDeleteTime", nowSec)
            }
            MyLog.iWithElapsedTime("[{elapsed}ms] auto delete: done", nowMsec)
        } else {
            // Logs how many seconds have passed since the last cleanup.
            MyLog.iiWithElapsedTime("[{elapsed}ms] auto delete: 自動キャッシュ削除不要 [" + (nowSec - lastDeleteTime) + "sec]", nowMsec)
        }
    }

    /**
     * Scans only the top level of filesDir for names matching the pattern, keeps jpg/png files
     * under the configured background image path, and deletes matching files whose lastModified is
     * more than 7 days before nowMsec.
     */
    suspend fun deleteOldInternalFiles(nowMsec: Long) {
        try {
            val internalStoragePath = activity.filesDir

            val path = internalStoragePath.absolutePath
            val internalFileDir = File("$path/")

            val files =
                internalFileDir.listFiles(RegexFileFilter(".+\\.(html|txt|json|jpg|png)"))

            // listFiles returns null if the directory cannot be read; then nothing is deleted and
            // only the log line runs.
            if (files != null && files.size > 0) {
                for (file in files) {
                    val filePath = file.absolutePath

                    // 背景画像ファイルは自動削除しない
                    val bgImagePath = AppSettings.bgImagePath
                    // Protection is a prefix match on the background image path, limited to paths
                    // ending in jpg or png.
                    if ((filePath.endsWith("jpg") || filePath.endsWith("png"))
                        && bgImagePath != null && filePath.startsWith(bgImagePath)) {
                        MyLog.i(" auto delete(2): skip [$filePath]")
                        continue
                    }

                    // 7日間（7*24*60*60 sec）以上前のものは削除
                    val elapsedSec = (nowMsec - file.lastModified()) / 1000
                    // 7*24*60*60 = 604800 s; a file modified 8 days ago (691200 s) is deleted, and
                    // one exactly 7 days old is kept because the test is strict.
                    if (elapsedSec > 7 * 24 * 60 * 60) {
                        MyLog.d(" auto delete(2)[" + elapsedSec + "][" + file.name + "]")
                        // The boolean result of delete is ignored, so a file that cannot be
                        // deleted is silently retried on a later run.
                        file.delete()
                    }

                    // Suspending for 1 ms per file lets other coroutines run and makes the loop
                    // respond to cancellation.
                    delay(1)
                }
            }

            MyLog.iWithElapsedTime("[{elapsed}ms] auto delete(2): internal files deleted", nowMsec)
        } catch (e: CancellationException) {
            // Rethrown so that the Throwable handler below does not swallow coroutine
            // cancellation.
            throw e
        } catch (e: Throwable) {
            MyLog.e(e)
        }
    }
}
