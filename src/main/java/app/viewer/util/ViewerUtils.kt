package app.viewer.util

import app.activity.AppSettings
import app.activity.TextZoomSettings
import app.activity.ViewLocation
import app.base.BaseActivity
import app.common.CommonUtils
import app.components.ComponentSpec
import app.components.DependencySpec
import app.components.ValueFactory
import app.connection.UrlUtil
import app.core.MixiIdPair
import app.extract.ValueExtractor
import app.fetch.FetchResultType
import app.fetch.ServiceHolder
import icon.IconType
import app.keymap.IconLoader
import app.lazyinit.Lazy
import app.lazyinit.LazyMode
import app.lazyinit.LazyValue
import app.lazyinit.PublicLazy
import app.lazyinit.UnsafeLazyImpl
import app.prefs.PreferenceNames
import app.session.ContextSessionFactory
import app.session.SessionInfo
import app.text.StringUtils
import app.tracking.MixiUtils
import app.ui.handlers.MenuHolder
import app.vendor.AdContainer
import app.vendor.VendorField
import app.viewer.MultiScreenClickListener
import app.viewtree.KeyDispatchHelper
import app.viewtree.KeyEventHelper
import app.viewtree.KeyTag
import app.viewtree.SettingsMenu
import com.socdm.adgeneration.ADGSettings
import com.socdm.d.adgeneration.mediation.e_2
import com.socdm.d.adgeneration.utils.LogUtils
import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import org.jsoup.Jsoup
import tkmv.R
import tkmv.config.DesignConfig
import tkmv.ui.GestureActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.LinearLayout
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.ArrayList

/**
 * ユーティリティメソッド集。
 */
abstract class ViewerUtils {

    companion object {

        var uiModeManager: UiModeManager? = null

        /** suppressLayout が使えない端末を検出したらフラグを落とす */
        var suppressLayoutSupported = true

        /** dispatchKeyEventCompat リフレクション用 */
        var menuKeyMethodChecked = false
        var onMenuKeyEventMethod: Method? = null
        var dialogOnKeyListenerField: Field? = null
        var dialogKeyListenerChecked = false

        /**
         * スクリーンサイズに合わせたBitmap読み込み。
         */
        fun loadScreenSizedBitmap(config: DesignConfig, uri: Uri, startTime: Long): Bitmap? {
            val metrics = DisplayMetrics()
            // The metrics follow the current orientation, so width and height swap when the device
            // is rotated.
            config.windowManager.defaultDisplay.getMetrics(metrics)
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            MyLog.d(" alpha size[$width][$height]")

            // 画像読み込み
            val bitmap = ImageUtil.loadAndResizeImage(uri, width, height, config, 0, null)
            MyLog.dWithElapsedTime("[{elapsed}ms] alpha loaded", startTime)
            if (bitmap == null) {
                MyLog.e(" alpha image is null...")
                return null
            }

            return bitmap
        }


        /**
         * フッターのマージンを調整する。
         */
        fun adjustFooterMargin(activity: Activity, startTime: Long) {
            @Suppress("DEPRECATION")
            val footer = activity.findViewById(R.id.viewer_footer_layout) as LinearLayout?
            if (footer != null) {
                // フッターの高さの分だけ削除
                val footerParams = footer.layoutParams as ViewGroup.MarginLayoutParams
                // The footer is pulled down by a negative bottom margin, and the swipe layout gets
                // a positive margin of the same dipToPixel value, so the two offsets cancel. If
                // there is no footer, the swipe layout is left unchanged.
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
        fun updateGpuRenderingMode(activity: Activity, startTime: Long) {
            // GPUレンダリングを使わない場合はリストをソフトウェアレイヤーにする
            if (!AppSettings.isUseGpuRendering()) {
                @Suppress("DEPRECATION")
                val listView = activity.findViewById(R.id.view_list) as RecyclerView
                MyLog.d("disable gpu rendering")
                // The software layer is set only when GPU rendering is off. Nothing here switches
                // the list back to a hardware layer.
                listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            MyLog.dWithElapsedTime("startupseq[{elapsed}ms] updated GPU rendering mode", startTime)
        }

        /**
         * メニューボタンのセットアップ。
         */
        fun setupMenuButton(activity: Activity, themeIndex: Int, mainMenu: MenuHolder) {
            @Suppress("DEPRECATION")
            val btnMenu = activity.findViewById(R.id.button_main_menu) as ImageButton
            btnMenu.setOnClickListener(MultiScreenClickListener(6, mainMenu))
            val iconType = IconType.FOLDER
            // Any themeIndex outside 2..7, including 0 and 1, gets the else color.
            val color = when (themeIndex) {
                2 -> 0xFFA0A0A0.toInt()
                3 -> 0xFF1AB0D6.toInt()
                4 -> 0xFFFF4444.toInt()
                5 -> 0xFFF27318.toInt()
                6 -> 0xFFF2AAB2.toInt()
                7 -> 0xFFAA66CC.toInt()
                else -> 0xFF7BB026.toInt()
            }
            btnMenu.setImageDrawable(IconLoader.load(activity, iconType, 32, color))

            val colorNames = AppSettings.colorNames
            // The menu button is shown when the preference is absent.
            val menuVisibility = CommonUtils.getDefaultBoolean(
                MyContext.getContext(), 0, "getDefaultSharedPreferences(...)", "ShowMenuOnToolbar", true
            )
            if (menuVisibility) {
                btnMenu.visibility = View.VISIBLE
            } else {
                btnMenu.visibility = View.GONE
            }

            btnMenu.contentDescription = "メニュー"
        }

        /**
         * ViewGroupのsuppressLayoutを安全に呼び出す。
         * SDK 29未満ではメソッドが無い場合があるため、NoSuchMethodErrorを捕捉する。
         */
        fun suppressLayoutSafely(v: ViewGroup, suppress: Boolean) {
            // From API 29 suppressLayout is called directly. Below that it is tried, and the first
            // NoSuchMethodError clears suppressLayoutSupported, so later calls on any view skip it
            // for the rest of the process.
            if (Build.VERSION.SDK_INT >= 29) {
                v.suppressLayout(suppress)
            } else if (suppressLayoutSupported) {
                try {
                    v.suppressLayout(suppress)
                } catch (e: NoSuchMethodError) {
                    // 未対応環境では以降呼び出さない
                    suppressLayoutSupported = false
                }
            }
        }

        /**
         * ビューの可視性状態を文字列で記述する。
         */
        fun describeVisibility(v: View): String? {
            // Checks run in order and report the first reason found. null means attached, VISIBLE
            // and alpha not exactly 0f, so an alpha of 0.01 counts as visible.
            if (!v.isAttachedToWindow) return "notAttached"
            if (v.visibility == View.GONE) return "viewGone"
            if (v.visibility == View.INVISIBLE) return "viewInvisible"
            if (v.visibility != View.VISIBLE) return "viewNotVisible"
            if (v.alpha == 0f) return "viewAlphaZero"
            return null
        }

        /**
         * 広告SDK初期化。
         */
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun initAdSdks(context: Context, debug: Boolean) {
            // audience network
            var adClass: Class<*>? = null
            try {
                adClass = Class.forName("com.facebook.ads.AudienceNetworkAds")
            } catch (e: ClassNotFoundException) {
                LogUtils.w("Failed to initialize the audience network. If the version is lower than 5.3, please upgrade it.")
            }
            if (adClass != null) {
                try {
                    val bool = adClass.getMethod("isInitialized", Context::class.java).invoke(null, context) as Boolean
                    // Initialization runs only when isInitialized reports false.
                    if (!bool) {
                        if (debug) {
                            val adsClass = Class.forName("com.facebook.ads.AdSettings")
                            adsClass.getMethod("turnOnSDKDebugger", Context::class.java).invoke(null, context)
                            adsClass.getMethod("setDebugBuild", Boolean::class.javaPrimitiveType).invoke(null, true)
                        }

                        val listenerClass = Class.forName("com.facebook.ads.AudienceNetworkAds\$InitListener")
                        val classes1 = arrayOf(listenerClass)
                        val classLoader = listenerClass.classLoader
                        val classes2 = arrayOf(listenerClass)
                        val listenerProxy = Proxy.newProxyInstance(classLoader, classes1, e_2())
                        val initSettings = adClass.getMethod("buildInitSettings", Context::class.java).invoke(null, context)
                        val initSettingsClass = initSettings!!.javaClass
                        val settingsWithListener = initSettingsClass.getMethod("withInitListener", *classes2)
                            .invoke(initSettings, listenerProxy)
                        settingsWithListener!!.javaClass.getMethod("initialize").invoke(settingsWithListener)
                    }
                } catch (e: ClassNotFoundException) {
                    try {
                        adClass.getMethod("initialize", Context::class.java).invoke(null, context)
                    } catch (e2: IllegalAccessException) {
                        e2.printStackTrace()
                    } catch (e2: InvocationTargetException) {
                        e2.printStackTrace()
                    } catch (e2: NoSuchMethodException) {
                        e2.printStackTrace()
                    }
                } catch (e: IllegalAccessException) {
                    try {
                        adClass.getMethod("initialize", Context::class.java).invoke(null, context)
                    } catch (e2: IllegalAccessException) {
                        e2.printStackTrace()
                    } catch (e2: InvocationTargetException) {
                        e2.printStackTrace()
                    } catch (e2: NoSuchMethodException) {
                        e2.printStackTrace()
                    }
                } catch (e: InvocationTargetException) {
                    try {
                        adClass.getMethod("initialize", Context::class.java).invoke(null, context)
                    } catch (e2: IllegalAccessException) {
                        e2.printStackTrace()
                    } catch (e2: InvocationTargetException) {
                        e2.printStackTrace()
                    } catch (e2: NoSuchMethodException) {
                        e2.printStackTrace()
                    }
                } catch (e: NoSuchMethodException) {
                    try {
                        adClass.getMethod("initialize", Context::class.java).invoke(null, context)
                    } catch (e2: IllegalAccessException) {
                        e2.printStackTrace()
                    } catch (e2: InvocationTargetException) {
                        e2.printStackTrace()
                    } catch (e2: NoSuchMethodException) {
                        e2.printStackTrace()
                    }
                }
            }

            // children-direct
            if (ADGSettings.isSetChildDirected()) {
                // This Class.forName is outside any try, so a missing class propagates to the
                // caller as declared in @Throws. The same applies to the lookup before
                // setMediationService.
                val adSettingsClass = Class.forName("com.facebook.ads.AdSettings")
                try {
                    adSettingsClass.getMethod("setMixedAudience", Boolean::class.javaPrimitiveType)
                        .invoke(null, ADGSettings.isChildDirectedEnabled())
                    LogUtils.d("AdSettings.isMixedAudience = " + adSettingsClass.getMethod("isMixedAudience").invoke(null))
                } catch (e: NoSuchMethodException) {
                    // Used only when setMixedAudience does not exist. Exceptions from this
                    // fallback propagate to the caller.
                    adSettingsClass.getMethod("setIsChildDirected", Boolean::class.javaPrimitiveType)
                        .invoke(null, ADGSettings.isChildDirectedEnabled())
                    LogUtils.d("AdSettings.isChildDirected() = " + adSettingsClass.getMethod("isChildDirected").invoke(null))
                }
            }

            // mediation-name
            val adSettingsClass = Class.forName("com.facebook.ads.AdSettings")
            try {
                adSettingsClass.getMethod("setMediationService", String::class.java).invoke(null, "SUPERSHIP_2.25.0")
                LogUtils.d("AdSettings.setMediationService = SUPERSHIP_2.25.0")
            } catch (e: NoSuchMethodException) {
                // A missing setMediationService is only logged and does not stop the method.
                LogUtils.e("AdSettings.setMediationService = ", e)
            }
        }

        /**
         * OMIDエラーのログ記録。
         */
        fun logOmidError(message: String, e: Exception) {
            Log.e("OMIDLIB", message, e)
        }

        /**
         * ビューの可視性状態を文字列で記述する。
         */
        fun describeViewVisibility(v: View): String? {
            if (!v.isAttachedToWindow) return "notAttached"
            if (v.visibility == View.GONE) return "viewGone"
            if (v.visibility == View.INVISIBLE) return "viewInvisible"
            if (v.visibility != View.VISIBLE) return "viewNotVisible"
            if (v.alpha == 0f) return "viewAlphaZero"
            return null
        }

        /**
         * OMIDエラーのログ記録。
         */
        fun logOmidFailure(message: String, e: Exception) {
            Log.e("OMIDLIB", message, e)
        }

        /**
         * 広告設定の自動ロード（期限切れの場合のみ）。
         */
        fun autoLoadAdConfigIfExpired(activity: BaseActivity) {
            val context = MyContext.getContext()
            val prefs = context.getSharedPreferences(PreferenceNames.defaultPrefsName(context), Context.MODE_PRIVATE)
            // remaining is the stored expiry minus now. A missing key reads as 0, so remaining is
            // negative and a load starts. For example, expiry 1000 and now 1500 give -500, which
            // loads. A remaining of exactly 0 does not load.
            val remaining = prefs.getLong("ad_expired_at", 0) - System.currentTimeMillis()
            MyLog.d("autoLoadAdConfigIfExpired: adExpires-now[$remaining]")
            if (remaining < 0) {
                MixiUtils.getLifecycleScope(activity).launch {
                    loadAdConfig(activity, "https://downloads.example/ad_config.json?dl=1")
                }
            }
        }

        /**
         * ベンダーエントリ部分の長さを計算する。
         */
        fun countVendorEntryBytes(reader: AdContainer, start: Int): Int {
            val entryCount = reader.getEntryCount(start)
            // The offset starts past the count field, so with zero entries the result is just the
            // NUM_ENTRIES value.
            var offset = start + VendorField.NUM_ENTRIES.read(reader)
            for (index in 0 until entryCount) {
                val rangeLength = VendorField.IS_A_RANGE.read(reader)
                // Each entry adds the START_OR_ONLY_VENDOR_ID and IS_A_RANGE values. It adds
                // END_VENDOR_ID only when isRangeEntry is true at the entry's starting offset,
                // which is checked before that entry is added. With values 12, 1, 16, 16 and two
                // entries of which only the first is a range, the result is 12 + (16+1+16) +
                // (16+1) = 62.
                offset += VendorField.START_OR_ONLY_VENDOR_ID.read(reader) +
                            rangeLength + (if (reader.isRangeEntry(offset)) VendorField.END_VENDOR_ID.read(reader) else 0)
            }
            return offset - start
        }

        /**
         * プログレスバーとスワイプリフレッシュを閉じる。
         */
        fun closeProgressBarAndSwipeRefresh(activity: GestureActivity, mCurrentLocation: ViewLocation) {
            MyLog.dd("closeProgressBarAndSwipeRefresh[$mCurrentLocation]")

            // The progress bar is hidden even when the swipe layout is absent. A missing swipe
            // layout is skipped rather than thrown.
            activity.setSupportProgressBarVisibility(false)

            val swipeRefresh = activity.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout?
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false)
            }
        }

        /**
         * 固定値のSessionInfoを提供するコンポーネントを作成する。
         */
        fun createSessionComponent(uri: String, requestId: String): ComponentSpec {
            val sessionInfo = SessionInfo(uri, requestId)
            val builder = ComponentSpec.builder(SessionInfo::class.java)
            builder.type = 1
            builder.factory = ValueFactory(0, sessionInfo)
            return builder.build()
        }

        /**
         * HTTPレスポンスからBitmapをデコードする。
         */
        fun decodeResponseBitmap(response: Response): Bitmap? {
            val responseBody = response.body
            if (responseBody == null) {
                MyLog.ee("response error, no body[${response.code}][${response.message}]")
                return null
            }

            // decodeStream consumes the body before close() releases it, so the close must stay
            // after the decode. A body that is not a decodable image yields null.
            val bitmap = BitmapFactory.decodeStream(responseBody.source().inputStream())
            response.close()
            return bitmap
        }

        /**
         * 未処理のキーイベントを登録済みのビューへ振り分ける。
         */
        fun dispatchUnhandledKeyEvent(decorView: View, event: KeyEvent): Boolean {
            val viewMap = KeyDispatchHelper.viewMap

            // API 28未満のみ処理する
            if (Build.VERSION.SDK_INT >= 28) {
                return false
            }

            // 登録されたListenerを決定する
            val seenListeners = KeyTag.seenOnKeyListeners
            var keyEventTag: KeyTag? = decorView.getTag(R.id.keydispatchhelper_tag) as KeyTag?
            if (keyEventTag == null) {
                // 最初の作成
                keyEventTag = KeyTag()
                keyEventTag.event = null
                keyEventTag.onKeyListeners = null
                keyEventTag.ref = null
                decorView.setTag(R.id.keydispatchhelper_tag, keyEventTag)
            }
            val ref = keyEventTag.ref
            // The tag holds only a weak reference to the last event seen, so it never keeps a
            // KeyEvent alive. If the same event instance arrives again, it skips this block and
            // returns false, so it is not dispatched twice.
            if (ref == null || ref.get() !== event) {
                // 新たなイベント
                keyEventTag.ref = WeakReference(event)

                // すでに登録したリストを取り出す
                var listeners = keyEventTag.onKeyListeners
                if (listeners == null) {
                    listeners = SparseArray()
                    keyEventTag.onKeyListeners = listeners
                }
                var listenerRef: Reference<*>? = null
                // On ACTION_UP, the entry stored for that key code is taken and removed. The up
                // event then goes to the same target as the matching down, and the entry does not
                // outlive the key press.
                if (event.action == KeyEvent.ACTION_UP) {
                    // キーが離された場合は、押下時点の登録情報を利用する
                    val listenerIndex = listeners.indexOfKey(event.keyCode)
                    if (listenerIndex >= 0) {
                        listenerRef = listeners.valueAt(listenerIndex) as WeakReference<*>?
                        listeners.removeAt(listenerIndex)
                    }
                }

                // 見つからなければ現時点の登録情報を利用する
                if (listenerRef == null) {
                    // Used when there was no stored entry, and for every non-UP action. This
                    // lookup does not remove anything.
                    listenerRef = listeners.get(event.keyCode) as WeakReference<*>?
                }

                if (listenerRef != null) {
                    val listener = listenerRef.get() as View?

                    if (listener != null && KeyEventHelper.isEnabled(listener)) {
                        // 有効なListenerが登録されている場合のみ実行
                        val taskList = listener.getTag(R.id.keydispatchhelper_listeners) as ArrayList<*>?
                        if (taskList != null) {
                            val lastIndex = taskList.size - 1
                            if (lastIndex >= 0) {
                                CommonUtils.requireValue(taskList[lastIndex])
                                throw NullPointerException()
                            }
                        }
                    }
                    // Returns true whenever a reference was found for the key code, even if its
                    // view has been collected or isEnabled rejects it.
                    return true
                }
            }
            return false
        }

        /**
         * キーイベントを適切なビュー階層へ振り分ける。
         */
        fun dispatchKeyEventCompat(component: SettingsMenu?, view: View?, callback: Window.Callback, event: KeyEvent): Boolean {
            // A null component returns false. At API 28 and above, everything goes straight to
            // superDispatchKeyEvent.
            if (component == null) return false
            if (Build.VERSION.SDK_INT >= 28) return component.superDispatchKeyEvent(event)

            if (callback is Activity) {
                val activity = callback
                // Dispatch order for an activity: onUserInteraction, then the action bar menu key,
                // then the window, then KeyDispatchHelper on the decor view, then
                // KeyEvent.dispatch back to the activity. The first step that reports handled
                // stops the chain.
                activity.onUserInteraction()
                val win: Window = activity.window
                if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar: ActionBar? = activity.actionBar
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        // The reflective lookup runs at most once per process. The flag is set
                        // even when the method is absent, so a null onMenuKeyEventMethod means the
                        // menu step is skipped from then on.
                        if (!menuKeyMethodChecked) {
                            try {
                                onMenuKeyEventMethod = actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                            } catch (e: NoSuchMethodException) { /* ignore */ }
                            menuKeyMethodChecked = true
                        }
                        if (onMenuKeyEventMethod != null) {
                            try {
                                val handled = onMenuKeyEventMethod!!.invoke(actionBar, event)
                                // A null or false result, or a reflection failure, continues to
                                // window dispatch rather than consuming the key.
                                if (handled != null && handled as Boolean) return true
                            } catch (e: IllegalAccessException) {
                                // ignore
                            } catch (e: InvocationTargetException) {
                                // ignore
                            }
                        }
                    }
                }
                if (win.superDispatchKeyEvent(event)) return true
                val decor = win.decorView
                if (KeyDispatchHelper.dispatch(decor, event)) return true
                return event.dispatch(activity, decor?.keyDispatcherState ?: null, activity)
            } else if (callback is Dialog) {
                val dialog = callback
                // The private field is looked up once and cached, including its absence. When it
                // is absent, the dialog's key listener is never consulted.
                if (!dialogKeyListenerChecked) {
                    try {
                        val field = Dialog::class.java.getDeclaredField("mOnKeyListener")
                        field.isAccessible = true
                        dialogOnKeyListenerField = field
                    } catch (e: NoSuchFieldException) { /* ignore */ }
                    dialogKeyListenerChecked = true
                }
                var mOnKeyListener: DialogInterface.OnKeyListener? = null
                if (dialogOnKeyListenerField != null) {
                    try {
                        mOnKeyListener = dialogOnKeyListenerField!!.get(dialog) as DialogInterface.OnKeyListener?
                    } catch (e: IllegalAccessException) { /* ignore */ }
                }
                // The dialog's own OnKeyListener sees the key before the window does. A true
                // return stops all further dispatch.
                if (mOnKeyListener != null && mOnKeyListener.onKey(dialog, event.keyCode, event)) return true

                // Throws if the dialog has no window.
                val win = dialog.window!!
                if (win.superDispatchKeyEvent(event)) return true

                val decor = win.decorView
                if (KeyDispatchHelper.dispatch(decor, event)) return true
                return event.dispatch(dialog, decor?.keyDispatcherState ?: null, dialog)
            } else {
                // For any other callback, the given view gets first chance through
                // KeyDispatchHelper, then the component.
                if (view != null && KeyDispatchHelper.dispatch(view, event)) return true
                return component.superDispatchKeyEvent(event)
            }
        }

        /**
         * URLからBitmapをダウンロードする。
         */
        fun downloadBitmap(url: String): Bitmap? {
            val response: Response
            try {
                val clientLazy = ServiceHolder.instanceLazy
                val client = UrlUtil.httpClient
                MyLog.dd("request[$url]")
                val builder = Request.Builder()
                builder.url(url)
                builder.method("GET", null)
                builder.addHeader("Accept-Encoding", "gzip")
                // execute() blocks the calling thread. Any failure up to here, including a
                // malformed URL rejected by builder.url, is logged and returns null.
                response = client.newCall(builder.build()).execute()
            } catch (e: Exception) {
                MyLog.e(e.message, e)
                return null
            }

            val code = response.code
            try {
                // Only 2xx responses are decoded. Any other code is logged and gives null, as does
                // an exception thrown while decoding.
                if (code in 200..299) {
                    return decodeResponseBitmap(response)
                } else {
                    MyLog.ee("response error[$code][${response.message}]")
                }
            } catch (e: Exception) {
                MyLog.e(e.message, e)
            }

            return null
        }

        /**
         * URLからHTMLを文字列として取得する。
         */
        fun fetchHtml(url: String): String? {
            // runBlocking holds the calling thread until the fetch finishes. A null result or any
            // type other than SUCCESS returns null.
            val result = runBlocking { requestFetchResult(url) }
            if (result?.type != FetchResultType.SUCCESS) {
                MyLog.e("invalid html[${result?.type}]")
                return null
            }

            return result.responseText
        }

        /**
         * URLから owner_id と id を抽出してLongのペアとして返す。
         */
        fun parseOwnerAndId(url: String): MixiIdPair? {
            // The -1 values are never returned: a missing key or a failed parse returns null
            // instead. toLong rejects non-numeric or out-of-range text, for example "12a" or
            // "9223372036854775808", which then also returns null.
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
        fun parseMediaIds(url: String): MixiIdPair? {
            val ret = MixiIdPair(-1, -1)
            val params = TkUtil.getParamsFromUrl(url)

            if (!params.containsKey("media_id") || !params.containsKey("id")) {
                return null
            }

            try {
                // media_id is stored in the ownerId slot of the pair.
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
        fun parseOwnerAndPostTime(url: String): MixiIdPair? {
            val ret = MixiIdPair(-1, -1)
            val params = TkUtil.getParamsFromUrl(url)

            if (!params.containsKey("owner_id") || !params.containsKey("post_time")) {
                return null
            }

            try {
                ret.ownerId = params["owner_id"]!!.toLong()
                // post_time is stored in the id slot of the pair.
                ret.id = params["post_time"]!!.toLong()
            } catch (e: Exception) {
                MyLog.e(e)
                return null
            }

            return ret
        }

        /**
         * Contextに依存してSessionInfoを生成するコンポーネントを作成する。
         */
        fun createContextSessionComponent(uri: String, uiContext: ValueExtractor): ComponentSpec {
            val builder = ComponentSpec.builder(SessionInfo::class.java)
            builder.type = 1
            builder.add(DependencySpec.of(Context::class.java))
            builder.factory = ContextSessionFactory(0, uiContext, uri)
            return builder.build()
        }

        /**
         * HTML本文から実画像URLを解決する（mixiスクレイピング等）。
         */
        fun resolveActualImageUrl(url: String): String? {
            // Both BBS photo page forms are scraped for the first img src after a div with class
            // "body".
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

            if (StringUtils.containsText(url, "://mixi.jp/show_diary_picture.pl")) {
                MyLog.dd("mixiの日記画像URLなのでスクレイピングして実URLに変更[$url]")
                val html = fetchHtml(url)
                try {
                    // If the fetch failed, html!! throws and the catch returns null. Jsoup's attr
                    // returns an empty string, not null, when the matched img has no src, or when
                    // there is no match.
                    return Jsoup.parse(html!!).select("img:eq(0)").attr("src")
                } catch (e: Exception) {
                    MyLog.e(e)
                }
                return null
            }

            // Any other URL is returned unchanged, without a network call.
            MyLog.dd("実URL変換なし[$url]")
            return url
        }

        /**
         * 評価プロンプト用のプリファレンスを取得する。
         */
        fun getRatePreferences(context: Context): SharedPreferences {
            // Stored rating state lives under this file name, so renaming it starts from empty
            // preferences.
            return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
        }

        /**
         * 初回ログインが必要かどうかを判定する。
         */
        fun isInitialLoginPending(): Boolean {
            val context = MyContext.getContext()
            val prefs = context.getSharedPreferences("TkViewer", Context.MODE_PRIVATE)
            val colorNames = AppSettings.colorNames
            // Once initial_login_done is true, this check returns immediately on every later call.
            val alreadyDone = prefs.getBoolean("initial_login_done", false)
            if (alreadyDone) {
                MyLog.dd("done")
                return false
            }
            // An existing cookie entry counts as logged in. The flag is written with commit(),
            // which writes synchronously on the calling thread, so the next call stops at the
            // first check.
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
        fun isMixiLoginSucceeded(resBody: String?, functionName: String): Boolean {
            // A null body counts as not logged in. Any one login marker below returns false. Only
            // a body containing none of them, including an empty one, returns true.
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

            // This catches a login link identified by its link text, where the class-only check
            // above already tested the opening tag.
            val loginFormMatcher = StringUtil.extractMatchString("<li><a class=\"login\".*?>(ログインする)</a>", resBody, null)
            if (loginFormMatcher != null) {
                MyLog.d(" $functionName, isMixiLoginSucceeded: not logged in: found login form for news")
                return false
            }

            MyLog.d(" $functionName, isMixiLoginSucceeded: already logged in")
            return true
        }

        /**
         * Creates a Lazy delegate based on the given [LazyMode].
         */
        fun createByType(mode: LazyMode, initializer: () -> Any?): LazyValue {
            // The when has no else branch, so adding a LazyMode constant forces a new branch here
            // at compile time.
            return when (mode) {
                LazyMode.SYNCHRONIZED -> Lazy(initializer)
                LazyMode.PUBLICATION -> PublicLazy(initializer)
                LazyMode.NONE -> UnsafeLazyImpl(initializer)
            }
        }

        /**
         * Creates a synchronized Lazy delegate.
         */
        fun createSynchronized(initializer: () -> Any?): Lazy {
            return Lazy(initializer)
        }
    }

    abstract fun write(sink: BufferedSink)

    abstract fun length(): Long

    abstract fun mediaType(): MediaType?
}
