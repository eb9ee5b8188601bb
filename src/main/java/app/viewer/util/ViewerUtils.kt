/*
 * Startup layout tweaks, image and HTML fetching, URL query parsing and login-state checks for the
 * viewer, all as static helpers in a companion object. @JvmStatic lets Java callers use them as
 * plain static methods. Image URLs go through resolveActualImageUrl, which may call fetchHtml, and
 * downloadBitmap hands 2xx responses to decodeResponseBitmap. autoLoadAdConfigIfExpired reads a
 * stored expiry and, when it has passed, launches loadAdConfig, which writes the next expiry.
 * Persistent state lives in default SharedPreferences (ShowMenuOnToolbar, ad_expired_at) and in
 * the "TkViewer" preferences file (initial_login_done, mixi_cookies).
 */
package app.viewer.util

import app.activity.AppSettings
import app.activity.MixiUrl
import app.activity.TextZoomSettings
import app.connection.UrlUtil
import app.core.MixiIdPair
import app.fetch.FetchResultType
import app.fetch.HttpMethod
import app.fetch.MixiRequest
import icon.IconType
import app.keymap.IconLoader
import app.text.StringUtils
import app.tracking.MixiUtils
import app.ui.handlers.MenuHolder
import app.viewer.MultiScreenClickListener
import app.webview.AppUtilityHandler
import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.Response
import org.jsoup.Jsoup
import tkmv.R
import tkmv.config.DesignConfig
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * ユーティリティメソッド集。
 */
class ViewerUtils {

    companion object {

        /**
         * スクリーンサイズに合わせたBitmap読み込み。
         */
        @JvmStatic
        fun loadScreenSizedBitmap(config: DesignConfig, uri: Uri, startTime: Long): Bitmap? {
            // The current display size in pixels is passed to loadAndResizeImage as the target
            // width and height.
            val metrics = DisplayMetrics()
            config.windowManager.defaultDisplay.getMetrics(metrics)
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            MyLog.d(" alpha size[$width][$height]")

            // 画像読み込み
            val bitmap = ImageUtil.INSTANCE.loadAndResizeImage(uri, width, height, config, 0, null)
            // The elapsed time is measured from the caller's startTime and is logged whether or
            // not loading succeeded.
            MyLog.dWithElapsedTime("[{elapsed}ms] alpha loaded", startTime)
            // A failed load is logged and passed on as null, so callers must handle a missing
            // image.
            if (bitmap == null) {
                MyLog.e(" alpha image is null...")
                return null
            }

            return bitmap
        }


        /**
         * フッターのマージンを調整する。
         */
        @JvmStatic
        fun adjustFooterMargin(activity: Activity, startTime: Long) {
            // The footer lookup is nullable: if the layout has no footer view, both margin changes
            // are skipped. When the footer exists, the swipe layout must also exist, because its
            // cast below is non-null.
            @Suppress("DEPRECATION")
            val footer = activity.findViewById(R.id.layoutAGroupView) as LinearLayout?
            if (footer != null) {
                // フッターの高さの分だけ削除
                val footerParams = footer.layoutParams as ViewGroup.MarginLayoutParams
                // Both margins use the same dp value, TextZoomSettings.SIZE_STEP converted to
                // pixels. It is negative for the footer and positive for the swipe layout, so the
                // two shifts are equal in size. setMargins also resets the left, top and right
                // margins to 0.
                footerParams.setMargins(0, 0, 0, -TkUtil.dipToPixel(activity, TextZoomSettings.SIZE_STEP))

                // SwipeRefreshLayoutの高さの分だけ追加
                @Suppress("DEPRECATION")
                val swipeRefresh = activity.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout
                val swipeParams = swipeRefresh.layoutParams as ViewGroup.MarginLayoutParams
                swipeParams.setMargins(0, 0, 0, TkUtil.dipToPixel(activity, TextZoomSettings.SIZE_STEP))
            }
            MyLog.dWithElapsedTime("startupseq[{elapsed}ms] adjusted footer margin", startTime)
        }

        /**
         * GPUレンダリングの設定を更新する。
         */
        @JvmStatic
        fun updateGpuRenderingMode(activity: Activity, startTime: Long) {
            // GPUレンダリングを使わない場合はリストをソフトウェアレイヤーにする
            if (!AppSettings.isUseGpuRendering()) {
                // The layer type changes only when GPU rendering is turned off; otherwise it is
                // left alone. R.id.list must be a RecyclerView in the current layout, or the cast
                // throws.
                @Suppress("DEPRECATION")
                val listView = activity.findViewById(R.id.list) as RecyclerView
                MyLog.d("disable gpu rendering")
                listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            MyLog.dWithElapsedTime("startupseq[{elapsed}ms] updated GPU rendering mode", startTime)
        }

        /** The colour of the icon-colour setting (AppSettings.getIconColor()). */
        @JvmStatic
        fun iconColor(themeIndex: Int): Int = when (themeIndex) {
            // Theme indices 2 to 7 each have their own ARGB value; any other index, including 0, 1
            // and out-of-range values, gets the else colour. toInt() is needed because hex
            // literals above 0x7FFFFFFF are Long in Kotlin, and the conversion keeps the bit
            // pattern.
            2 -> 0xFFA0A0A0.toInt()
            3 -> 0xFF1AB0D6.toInt()
            4 -> 0xFFFF4444.toInt()
            5 -> 0xFFF27318.toInt()
            6 -> 0xFFF2AAB2.toInt()
            7 -> 0xFFAA66CC.toInt()
            else -> 0xFF7BB026.toInt()
        }

        /**
         * メニューボタンのセットアップ。
         */
        @JvmStatic
        fun setupMenuButton(activity: Activity, themeIndex: Int, mainMenu: MenuHolder) {
            @Suppress("DEPRECATION")
            val btnMenu = activity.findViewById(R.id.button_main_menu) as ImageButton
            // Clicks go to a MultiScreenClickListener built with mainMenu. The icon is loaded at
            // size 32 and tinted with iconColor(themeIndex), so it follows the same theme mapping.
            btnMenu.setOnClickListener(MultiScreenClickListener(6, mainMenu))
            val iconType = IconType.FOLDER
            btnMenu.setImageDrawable(IconLoader.load(activity, iconType, 32, iconColor(themeIndex)))

            val colorNames = AppSettings.colorNames
            // The ShowMenuOnToolbar setting defaults to true, so the button shows until it is
            // turned off. GONE, unlike INVISIBLE, also frees the button's space in the toolbar.
            val menuVisibility = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
                .getBoolean("ShowMenuOnToolbar", true)
            if (menuVisibility) {
                btnMenu.visibility = View.VISIBLE
            } else {
                btnMenu.visibility = View.GONE
            }

            btnMenu.contentDescription = "メニュー"
        }

        /**
         * 広告設定の自動ロード（期限切れの場合のみ）。
         */
        @JvmStatic
        fun autoLoadAdConfigIfExpired(activity: AppCompatActivity) {
            // remaining is the stored expiry minus now. A missing key reads as 0, which makes
            // remaining negative, so the first run always fetches. For an expiry one hour ahead,
            // remaining is 3,600,000 and nothing happens. A value of exactly 0 also skips.
            val context = MyContext.getContext()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val remaining = prefs.getLong("ad_expired_at", 0) - System.currentTimeMillis()
            MyLog.d("autoLoadAdConfigIfExpired: adExpires-now[$remaining]")
            if (remaining < 0) {
                // The download runs in a coroutine from MixiUtils.getLifecycleScope, so this
                // method returns without waiting for it.
                MixiUtils.getLifecycleScope(activity).launch {
                    loadAdConfig(activity, "https://downloads.example/ad_config.json?dl=1")
                }
            }
        }

        /**
         * 広告設定をダウンロードし、取得できたら次の期限 (1日後) を ad_expired_at に記録する。
         */
        private suspend fun loadAdConfig(activity: AppCompatActivity, url: String) {
            // The request runs on the IO dispatcher, and only the status counts: the body is never
            // read, and use closes the response. Any exception, such as no network, is logged and
            // treated as false.
            val loaded = withContext(Dispatchers.IO) {
                try {
                    UrlUtil.httpClient.newCall(Request.Builder().url(url).build()).execute().use { it.isSuccessful }
                } catch (e: Exception) {
                    MyLog.e(e)
                    false
                }
            }
            MyLog.d("loadAdConfig[$url] loaded[$loaded]")
            // On success the expiry becomes now + 86,400,000 ms (24*60*60*1000). A failure leaves
            // the old value, so the next check retries. apply writes in the background.
            if (loaded) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putLong("ad_expired_at", System.currentTimeMillis() + 24 * 60 * 60 * 1000L).apply()
            }
        }

        /**
         * プログレスバーとスワイプリフレッシュを閉じる。
         */
        @JvmStatic
        fun closeProgressBarAndSwipeRefresh(activity: AppCompatActivity, mCurrentLocation: MixiUrl) {
            MyLog.dd("closeProgressBarAndSwipeRefresh[$mCurrentLocation]")

            // The progress bar is always hidden. Here the swipe layout is optional through a
            // nullable cast, and mCurrentLocation is used only in the log.
            activity.setSupportProgressBarVisibility(false)

            val swipeRefresh = activity.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout?
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false)
            }
        }

        /**
         * HTTPレスポンスからBitmapをデコードする。
         */
        @JvmStatic
        fun decodeResponseBitmap(response: Response): Bitmap? {
            // A missing body returns null without decoding. decodeStream yields null when the
            // bytes are not a decodable image, and the response is closed once decoding finishes.
            val responseBody = response.body
            if (responseBody == null) {
                MyLog.ee("response error, no body[${response.code}][${response.message}]")
                return null
            }

            val bitmap = BitmapFactory.decodeStream(responseBody.source().inputStream())
            response.close()
            return bitmap
        }

        /**
         * URLからBitmapをダウンロードする。
         */
        @JvmStatic
        fun downloadBitmap(url: String): Bitmap? {
            // Any exception while building or executing the request returns null. After that, only
            // 2xx codes go to decodeResponseBitmap, which closes the response; other codes are
            // logged and closed here. An exception during decoding is logged and falls through to
            // null.
            val response: Response
            try {
                val client = UrlUtil.httpClient
                MyLog.dd("request[$url]")
                val builder = Request.Builder()
                builder.url(url)
                builder.method("GET", null)
                builder.addHeader("Accept-Encoding", "gzip")
                response = client.newCall(builder.build()).execute()
            } catch (e: Exception) {
                MyLog.e(e.message, e)
                return null
            }

            val code = response.code
            try {
                if (code in 200..299) {
                    return decodeResponseBitmap(response)
                } else {
                    MyLog.ee("response error[$code][${response.message}]")
                    response.close()
                }
            } catch (e: Exception) {
                MyLog.e(e.message, e)
            }

            return null
        }

        /**
         * URLからHTMLを文字列として取得する。
         */
        @JvmStatic
        fun fetchHtml(url: String): String? {
            // runBlocking blocks the calling thread until the request finishes.
            val result = runBlocking { MixiRequest(url, HttpMethod.Get, AppUtilityHandler(11), null).execute() }
            // A null result or any type other than SUCCESS gives null. After this check the result
            // is smart-cast to non-null.
            if (result?.type != FetchResultType.SUCCESS) {
                MyLog.e("invalid html[${result?.type}]")
                return null
            }

            return result.responseText
        }

        /**
         * URLから owner_id と id を抽出してLongのペアとして返す。
         */
        @JvmStatic
        fun parseOwnerAndId(url: String): MixiIdPair? {
            // The -1 placeholders are never returned. A missing key, or a value that does not
            // parse as a Long (such as "abc" or a number beyond the Long range), yields null. For
            // example, "?owner_id=12&id=34" gives ownerId 12 and id 34.
            val ret = MixiIdPair(-1, -1)
            val params = TkUtil.getParamsFromUrl(url)

            if (!params.containsKey("owner_id") || !params.containsKey("id")) {
                return null
            }

            try {
                ret.ownerId = params["owner_id"]!!.toLong()
                ret.id = params["id"]!!.toLong()
            } catch (e: Exception) {
                MyLog.e(e)
                return null
            }

            return ret
        }

        /**
         * URLから media_id と id を抽出してLongのペアとして返す。
         */
        @JvmStatic
        fun parseMediaIds(url: String): MixiIdPair? {
            // MixiIdPair has only two slots, so media_id goes into ownerId and callers must read
            // it from there. For example, "?media_id=7&id=9" gives ownerId 7 and id 9.
            val ret = MixiIdPair(-1, -1)
            val params = TkUtil.getParamsFromUrl(url)

            if (!params.containsKey("media_id") || !params.containsKey("id")) {
                return null
            }

            try {
                ret.ownerId = params["media_id"]!!.toLong()
                ret.id = params["id"]!!.toLong()
            } catch (e: Exception) {
                MyLog.e(e)
                return null
            }

            return ret
        }

        /**
         * URLから owner_id と post_time を抽出してLongのペアとして返す。
         */
        @JvmStatic
        fun parseOwnerAndPostTime(url: String): MixiIdPair? {
            // post_time is stored in the id slot. For example, "?owner_id=5&post_time=1234" gives
            // ownerId 5 and id 1234.
            val ret = MixiIdPair(-1, -1)
            val params = TkUtil.getParamsFromUrl(url)

            if (!params.containsKey("owner_id") || !params.containsKey("post_time")) {
                return null
            }

            try {
                ret.ownerId = params["owner_id"]!!.toLong()
                ret.id = params["post_time"]!!.toLong()
            } catch (e: Exception) {
                MyLog.e(e)
                return null
            }

            return ret
        }

        /**
         * HTML本文から実画像URLを解決する（mixiスクレイピング等）。
         */
        @JvmStatic
        fun resolveActualImageUrl(url: String): String? {
            // For the two BBS photo page URLs, the page is fetched and the first capture group of
            // the pattern is returned: the src of the first img after a div with class "body".
            if (StringUtils.containsText(url, "://mixi.jp/view_bbs_comment_photo.pl")
                || StringUtils.containsText(url, "://mixi.jp/view_bbs_photo.pl")
            ) {
                MyLog.dd("mixiのBBS画像なのでスクレイピングして実URLに変更[$url]")
                val html = fetchHtml(url)
                return StringUtil.extractMatchString(
                    "<div class=\"body\".*?" +
                            "<img src=\"(.*?)\"", html, null
                )
            }

            // For diary picture pages, the src of the first img in the parsed page is returned. If
            // fetchHtml returned null, html!! throws; the exception is caught and logged, and null
            // is returned.
            if (StringUtils.containsText(url, "://mixi.jp/show_diary_picture.pl")) {
                MyLog.dd("mixiの日記画像URLなのでスクレイピングして実URLに変更[$url]")
                val html = fetchHtml(url)
                try {
                    return Jsoup.parse(html!!).select("img:eq(0)").attr("src")
                } catch (e: Exception) {
                    MyLog.e(e)
                }
                return null
            }

            // Any other URL is returned unchanged, without network access.
            MyLog.dd("実URL変換なし[$url]")
            return url
        }

        /**
         * 初回ログインが必要かどうかを判定する。
         */
        /** A lazy value made by the initializer on first use (kotlin's synchronized lazy). */
        @JvmStatic
        fun <T> createInitializer(initializer: () -> T): Lazy<T> = lazy(initializer)

        /**
         * There are three outcomes. If the flag is set, it returns false. If the flag is missing
         * but stored cookies exist, it writes the flag and returns false, so later calls take the
         * first branch. Otherwise it returns true. commit writes synchronously, so the flag is
         * saved before returning. This uses the "TkViewer" file, not the default preferences.
         */
        @JvmStatic
        fun isInitialLoginPending(): Boolean {
            val context = MyContext.getContext()
            val prefs = context.getSharedPreferences("TkViewer", Context.MODE_PRIVATE)
            val colorNames = AppSettings.colorNames
            val alreadyDone = prefs.getBoolean("initial_login_done", false)
            if (alreadyDone) {
                MyLog.dd("done")
                return false
            }
            if (prefs.contains("mixi_cookies")) {
                // 既にログイン済み
                MyLog.dd("fallback")
                val editor = prefs.edit()
                editor.putBoolean("initial_login_done", true)
                editor.commit()
                return false
            }
            MyLog.ii("first run")
            return true
        }

        /**
         * mixiへのログイン成否を判定する。
         */
        @JvmStatic
        fun isMixiLoginSucceeded(resBody: String?, functionName: String): Boolean {
            // functionName only labels the log lines. The markers are checked in order, and the
            // first one found returns false. true means no known login marker was found, not a
            // positive sign of a session.
            if (resBody == null) {
                MyLog.d(" $functionName, isMixiLoginSucceeded: not logged in: null")
                return false
            }

            // ログインフォームが見つかれば未ログイン
            if (StringUtils.containsText(resBody, "<form action=\"/login.pl\"")) {
                MyLog.d(" $functionName, isMixiLoginSucceeded: not logged in: found form for login.pl")
                return false
            }

            if (StringUtils.containsText(resBody, "name=\"login_form\"")) {
                MyLog.d(" $functionName, isMixiLoginSucceeded: not logged in: found login_form")
                return false
            }

            if (StringUtils.containsText(resBody, "<a class=\"login\"")) {
                MyLog.d(" $functionName, isMixiLoginSucceeded: not logged in: found login_button")
                return false
            }

            if (StringUtils.containsText(resBody, "<a class=\"COMMONDOC_header2017_wideHeaderLoginButton\"")) {
                MyLog.d(" $functionName, isMixiLoginSucceeded: not logged in: found login button")
                return false
            }

            // This last check uses a regex for a list-item login link whose text is ログインする. Any
            // non-null match counts as a login link being present.
            val loginFormMatcher = StringUtil.extractMatchString("<li><a class=\"login\".*?>(ログインする)</a>", resBody, null)
            if (loginFormMatcher != null) {
                MyLog.d(" $functionName, isMixiLoginSucceeded: not logged in: found login form for news")
                return false
            }

            MyLog.d(" $functionName, isMixiLoginSucceeded: already logged in")
            return true
        }
    }
}
