/*
 * Groups file and stream helpers: copying between streams, reading a stream or an internal app
 * file into a String, and writing a String to the app's internal files directory. Writes go
 * through the private _dumpFileToDirectory pair. The String overload encodes UTF-8, and the byte
 * overload deletes any existing file, writes, and returns the absolute path. The two-argument dump
 * overload uses a Context held through a WeakReference, so setContext must be called first. Most
 * methods catch errors and report failure through a false or null return instead of throwing.
 */
package jp.quasatro.util

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 入出力
 */
@Suppress("unused")
object IOUtil {

    ///////////////////////////////////////////////////////////////////////////
    // ファイルコピー
    ///////////////////////////////////////////////////////////////////////////

    /**
     * ファイルコピー
     *
     * @return true: 成功, false: 失敗
     */
    fun copyFile(src: File?, dst: File?): Boolean {
        // If opening either file fails, the input stream is closed here and false is returned. On
        // success, the stream overload below closes both streams.
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(src)
            fos = FileOutputStream(dst)

            return copyFile(fis, fos)

        } catch (e: IOException) {
            MyLog.e(e)
            forceClose(fis)
        }

        return false
    }

    /**
     * Closes both streams after copying, even when the copy failed. A close failure turns a
     * successful copy into false.
     */
    fun copyFile(input: InputStream, output: OutputStream): Boolean {
        var ret = IOUtil.copyFileWithoutClose(input, output)

        try {
            input.close()
            output.close()
        } catch (e: IOException) {
            MyLog.e(e)
            ret = false
        }

        return ret
    }

    /**
     * Copies in 4 KiB chunks until read returns -1 and leaves both streams open, so the caller
     * keeps ownership of them.
     */
    fun copyFileWithoutClose(input: InputStream, output: OutputStream): Boolean {
        try {
            val bytes = ByteArray(1024 * 4)
            while (true) {
                val numBytesRead = input.read(bytes)
                if (-1 == numBytesRead) {
                    break
                }
                output.write(bytes, 0, numBytesRead)
            }
            return true

        } catch (e: IOException) {
            MyLog.e(e)
        }

        return false
    }

    ///////////////////////////////////////////////////////////////////////////
    // ファイル＆ディレクトリなど
    ///////////////////////////////////////////////////////////////////////////

    fun deleteInternalStorageAppFile(context: Context?, filename: String): Boolean {
        MyLog.i("DELETE FILE [$filename]")
        val f = StorageUtil.getInternalStorageAppFilesDirectoryFile(context, filename)
        return f!!.delete()
    }

    /**
     * Reads the whole stream into memory 8 KiB at a time and decodes it with the given charset,
     * UTF-8 by default. The stream is not closed here.
     */
    fun inputStreamToString(`in`: InputStream, charsetName: String? = "UTF-8"): String {
        val outputStream = ByteArrayOutputStream()
        val buf = ByteArray(1024 * 8)
        var len = `in`.read(buf)
        while (len > 0) {
            outputStream.write(buf, 0, len)
            len = `in`.read(buf)
        }

        val bytes = outputStream.toByteArray()

        return String(bytes, Charset.forName(charsetName))
    }

    /**
     * ファイルから文字列へ (内部ストレージ: /data/data/package/files )
     */
    fun loadInternalStorageAppFileToString(context: Context?, filename: String): String? {
        // Returns null when the file does not exist or reading fails, including OutOfMemoryError
        // on a large file. use closes the stream in every case.
        val f = StorageUtil.getInternalStorageAppFilesDirectoryFile(context, filename)
        if (f!!.exists()) {
            try {
                return FileInputStream(f).use { IOUtil.inputStreamToString(it) }

            } catch (e: OutOfMemoryError) {
                MyLog.e(e)
            } catch (e: FileNotFoundException) {
                MyLog.e(e)
            } catch (e: IOException) {
                MyLog.e(e)
            }

        }
        return null
    }

    /**
     * A null argument is a no-op, and an IOException from close is caught, so this can be called
     * from error paths.
     */
    fun forceClose(closeable: Closeable?) {
        if (closeable == null) {
            return
        }

        try {
            closeable.close()
        } catch (e: IOException) {
            MyLog.e(e)
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // ファイル保存
    ///////////////////////////////////////////////////////////////////////////


    /**
     * 内部ストレージのアプリ毎のディレクトリに日時付きのファイル名で保存する
     */
    fun dumpFileToInternalStorageWithDate(context: Context?, fileFormat: String?, content: String?) {
        dumpFileToInternalStorageAppFilesDirectory(context, getFilenameWithDate(fileFormat), content)
    }

    /**
     * 内部ストレージのアプリ毎のディレクトリ(/data/data/package/files)に保存
     */
    fun dumpFileToInternalStorageAppFilesDirectory(
        context: Context?,
        filename: String?,
        content: String?
    ): String? {
        // There are three outcomes: the saved path on success, null when writing fails, and an
        // empty string when context, filename or content is null.
        if (context != null && filename != null && content != null) {
            MyLog.i("SAVE FILE [" + filename + "], size[" + content.length + "]")
            try {
                // The start time is taken before UTF-8 encoding, so the elapsed time covers both
                // encoding and writing.
                return _dumpFileToDirectory(
                    filename,
                    content,
                    System.currentTimeMillis(),
                    StorageUtil.getInternalStorageAppFilesDirectoryAsFile(context)
                )

            } catch (e: Exception) {
                MyLog.e(e.message, e)
            }

        } else {
            MyLog.e("SAVE FILE, null error")
            return ""
        }

        return null
    }

    // Context は WeakReference で保持する
    private var sContextRef: WeakReference<Context>? = null

    fun setContext(cxt: Context) {
        sContextRef = WeakReference(cxt)
    }

    fun dumpFileToInternalStorageAppFilesDirectory(
        filename: String?,
        content: String?
    ): String? {
        // If setContext was never called, sContextRef is null and !! throws. If the Context has
        // been garbage collected, get() yields null and the call returns an empty string through
        // the null check above.
        return IOUtil.dumpFileToInternalStorageAppFilesDirectory(sContextRef!!.get(), filename, content)
    }

    private fun _dumpFileToDirectory(
        filename: String,
        content: String,
        startTime: Long,
        d: File?
    ): String? {
        try {
            return IOUtil._dumpFileToDirectory(filename, content.toByteArray(charset("UTF-8")), startTime, d)

        } catch (e: UnsupportedEncodingException) {
            MyLog.e(e)
        }

        return null
    }

    private fun _dumpFileToDirectory(
        filename: String,
        writeBytes: ByteArray,
        startTime: Long,
        d: File?
    ): String? {
        // A null directory returns null without touching the filesystem.
        if (d == null) {
            MyLog.w("dump error: media not mounted. [" + filename + "]")
            return null
        }

        // ファイルパスを確定
        val outfile = d.absolutePath + "/" + filename

        // 既存ファイルがあったらいったん消す
        val file = File(outfile)
        if (file.exists()) {
            file.delete()
        }

        // ファイルに保存
        try {
            // use closes the stream even if write or flush throws, and any exception makes the
            // method return null.
            val os = FileOutputStream(outfile)
            os.use {
                os.write(writeBytes)
                os.flush()
            }
        } catch (e: Exception) {
            MyLog.e(e.message, e)
            return null
        }

        // 保存完了
        val elapsed = System.currentTimeMillis() - startTime
        MyLog.i(" SAVED [$outfile], elapsed[${elapsed}ms]")
        return outfile
    }

    fun getFilenameWithDate(fileFormat: String?): String {
        // A fileFormat of "dump_%s.txt" becomes "dump_" plus a yyyyMMdd_HHmmss timestamp plus
        // ".txt". A format without %s ignores the timestamp.
        return String.format(fileFormat!!, SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()))
    }
}
