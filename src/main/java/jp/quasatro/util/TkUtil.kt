/*
 * Gathers Android and network helpers in one singleton: emulator detection, dp-to-pixel scaling,
 * clipboard and share intents, URL parsing, HTTP fetching and version-string formatting. The URL
 * helpers log malformed input and return fixed marker strings instead of throwing.
 * downloadStringWithRedirect wraps getUrlInputStreamWithRedirect to build the whole text and close
 * the stream. The only shared state is the emulator check's two cached flags.
 */
package jp.quasatro.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build

import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap

object TkUtil {

    /**
     * Set once isEmulator has computed its answer, so the Build fields are read only on the first
     * call; isEmulatorCache holds that answer.
     */
    private var isEmulatorChecked = false
    private var isEmulatorCache = false

    fun isEmulator(): Boolean {
        if (!isEmulatorChecked) {
            isEmulatorCache = false
            // Both DEVICE and BRAND must equal "generic"; a device matching only one of them is
            // reported as not an emulator.
            if (Build.DEVICE == "generic" && Build.BRAND == "generic") {
                isEmulatorCache = true
            }
            isEmulatorChecked = true
        }

        return isEmulatorCache
    }


    /*
     ******************************************************************************
     * utilities
     ******************************************************************************
    */
    fun dipToPixel(context: Context?, dp: Int): Int {
        // Truncates toward zero after scaling, e.g. 10 dp at density 2.625 gives 26.25 and returns
        // 26.
        return dipToPixel(context, dp.toFloat()).toInt()
    }

    fun dipToPixel(context: Context?, dp: Float): Float {
        // With a null context or null resources the dp value comes back unscaled, as if density
        // were 1, rather than failing.
        return if (context != null) {
            dipToPixel(context.resources, dp)
        } else {
            dp
        }
    }

    fun dipToPixel(res: Resources?, dp: Float): Float {
        return if (res != null) {
            val scale = res.displayMetrics.density
            dp * scale
        } else {
            dp
        }
    }

    fun setTextToClipboard(context: Context, textToCopy: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("", textToCopy)
        clipboard.setPrimaryClip(clip)
    }

    fun doShareAsText(context: Context, text: String?, subject: String?) {

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        // The subject extra is added only when given; the text extra is always put, even when
        // null.
        if (subject != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }

        context.startActivity(shareIntent)

    }

    /**
     * ドメイン部分を取り出す
     */
    fun getDomainFromUrl(urlStr: String?): String {
        try {
            // A null or unparseable string makes the URL constructor throw MalformedURLException,
            // which leads to the marker return below.
            return URL(urlStr).host!!

        } catch (e: MalformedURLException) {
            MyLog.e(e)
        }

        return "_invalid_url"
    }

    fun getParamsFromUrl(urlStr: String?): HashMap<String, String> {
        val map = HashMap<String, String>()

        val uri = Uri.parse(urlStr)
        // Each name is visited once; for a repeated name getQueryParameter yields the first value,
        // so "?a=1&a=2" maps a to 1.
        for (name in uri.queryParameterNames) {
            val value = uri.getQueryParameter(name)
            if (value != null) {
                map[name!!] = value
            }
        }

        return map
    }

    /**
     * トラッキング用のpathを返す。
     */
    fun getTrackPathFromUrl(urlStr: String?): String {
        try {
            val url = URL(urlStr)
            val host = url.host
            // mixi.jp 以外はホスト名のみを返す。
            return if (host.contains("mixi.jp", false)) {
                "_" + url.path
            } else {
                "__/" + url.host
            }

        } catch (e: MalformedURLException) {
            MyLog.e(e)
        }

        return "_dummy_informal_url"
    }

    @Throws(IOException::class)
    fun getUrlInputStreamWithRedirect(urlValue: String?): InputStream {
        var url = URL(urlValue)
        val con = url.openConnection() as HttpURLConnection
        con.instanceFollowRedirects = true
        con.connect()

        val responseCode = con.responseCode
        MyLog.d("responseCode:$responseCode")
        // HttpURLConnection does not follow redirects that change protocol, such as http to https,
        // so a 302 can still arrive here; only its Location is followed, one hop, and other
        // redirect codes are left as they are.
        if (responseCode == 302) {
            val location = con.getHeaderField("Location")
            MyLog.d("location:$location")
            if (location != null) {
                con.disconnect()

                url = URL(location)
            }
        }

        // url.content opens a fresh connection to either the original or the redirected URL, so
        // the first connection serves only to discover the redirect.
        return url.content as InputStream
    }

    /**
     * ドキュメント取得。タイムアウトは自動的につかない。
     */
    fun downloadStringWithRedirect(urlValue: String?): String? {
        var inputStream: InputStream? = null
        try {
            var text = ""

            inputStream = getUrlInputStreamWithRedirect(urlValue)

            val `in` = DataInputStream(BufferedInputStream(inputStream))

            while (true) {
                val line = `in`.readLine() ?: break

                // After trimIndent each read line is appended with a trailing line break, so a
                // non-empty result ends with one.
                text += """
                    $line

                    """.trimIndent()
            }

            return text

        } catch (t: Throwable) {
            // Any failure is logged and turns into a null return; the finally block closes the
            // stream either way.
            MyLog.e(t)
        } finally {
            IOUtil.forceClose(inputStream)
        }

        return null
    }

    fun getAppVersionString(context: Context, verStrId: Int): String {
        val packageInfo: PackageInfo? = try {

            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }

        val rev: String
        val ver: String?
        if (packageInfo != null) {
            @Suppress("DEPRECATION")
            rev = packageInfo.versionCode.toString()
            ver = packageInfo.versionName
        } else {
            rev = "?"
            ver = "x.x.x"
        }

        // The resource string carries %VER% and %REV% placeholders, e.g. "v%VER% (%REV%)" with
        // versionName 1.2.0 and versionCode 45 becomes "v1.2.0 (45)"; if the package is not found
        // it becomes "vx.x.x (?)".
        var verStr = context.getString(verStrId)
        verStr = verStr.replace("%VER%", ver!!)
        verStr = verStr.replace("%REV%", rev)
        return verStr
    }
}
