/*
 * Gathers unrelated helpers into one object: ad SDK start-up through reflection, view visibility
 * labels and OMID error logging, a vendor-section length count, SessionInfo component specs,
 * key-event dispatch for API levels below 28, the rating preferences file, lazy-delegate
 * factories, and an abstract request-body type. The object's only state is a set of vars: one flag
 * that turns suppressLayout off, and cached reflection lookups for key dispatch. Each cached
 * lookup is tried on first use, then marked as checked, and later calls reuse the result or the
 * null it left. No method needs another to run first.
 */
package app.viewer.util

// Library code that was merged into ViewerUtils.kt (ADG/FAN mediation start-up, OMID logging and
// view-visibility checks, IAB TCF vendor-section length, Firebase session components, androidx
// KeyEventDispatcher and suppressLayout compat, Android-Rate preferences, kotlin LazyKt factories,
// and an OkHttp RequestBody shell). No app code calls it: it stays out of the build (see
// build-excludes.txt and the README).

import app.activity.AppSettings
import app.activity.TextZoomSettings
import app.activity.ViewLocation
import app.base.BaseActivity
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
import androidx.core.view.ViewCompat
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

object ViewerUtilsLibraryCopies {

        var uiModeManager: UiModeManager? = null

        /** suppressLayout が使えない端末を検出したらフラグを落とす */
        var suppressLayoutSupported = true

        /** dispatchKeyEventCompat リフレクション用 */
        var menuKeyMethodChecked = false
        /**
         * Set by dispatchKeyEventCompat the first time a menu key reaches an action bar; it stays
         * null if the action bar's class has no public onMenuKeyEvent(KeyEvent).
         */
        var onMenuKeyEventMethod: Method? = null
        /**
         * Holds Dialog's private mOnKeyListener field, made accessible once; it stays null if the
         * field is missing, and dialogs are then dispatched without it.
         */
        var dialogOnKeyListenerField: Field? = null
        /**
         * Set to true after the first field lookup whether or not it succeeded, so
         * getDeclaredField runs at most once per process.
         */
        var dialogKeyListenerChecked = false

        /**
         * ViewGroupのsuppressLayoutを安全に呼び出す。
         * SDK 29未満ではメソッドが無い場合があるため、NoSuchMethodErrorを捕捉する。
         */
        fun suppressLayoutSafely(v: ViewGroup, suppress: Boolean) {
            // On SDK 29 and later the call is made directly. Below that it is tried only while
            // suppressLayoutSupported is still true.
            if (Build.VERSION.SDK_INT >= 29) {
                v.suppressLayout(suppress)
            } else if (suppressLayoutSupported) {
                // The first NoSuchMethodError clears the flag, so every later call below SDK 29
                // does nothing instead of failing again.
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
            // The checks run in order and the first one that matches gives the label, so a
            // detached view reports "notAttached" even if it is also GONE. Null means attached,
            // VISIBLE and alpha not exactly 0f; an alpha of 0.01f passes.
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
        /**
         * The ad library is reached only by reflection. A missing AudienceNetworkAds class is
         * logged as a warning and the first section is skipped. The later Class.forName calls for
         * AdSettings are not caught, so there a missing class reaches the caller as the declared
         * ClassNotFoundException.
         */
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
                    // A static method, so the receiver is null. When it reports true, the whole
                    // set-up branch is skipped and nothing is re-initialised.
                    val bool = adClass.getMethod("isInitialized", Context::class.java).invoke(null, context) as Boolean
                    if (!bool) {
                        // Debug settings are applied before initialisation so they are in place
                        // when the SDK starts.
                        if (debug) {
                            val adsClass = Class.forName("com.facebook.ads.AdSettings")
                            adsClass.getMethod("turnOnSDKDebugger", Context::class.java).invoke(null, context)
                            adsClass.getMethod("setDebugBuild", Boolean::class.javaPrimitiveType).invoke(null, true)
                        }

                        val listenerClass = Class.forName("com.facebook.ads.AudienceNetworkAds\$InitListener")
                        val classes1 = arrayOf(listenerClass)
                        val classLoader = listenerClass.classLoader
                        val classes2 = arrayOf(listenerClass)
                        // A dynamic proxy stands in for the InitListener interface, with e_2 as
                        // its invocation handler, so no compile-time reference to the listener
                        // type is needed.
                        val listenerProxy = Proxy.newProxyInstance(classLoader, classes1, e_2())
                        val initSettings = adClass.getMethod("buildInitSettings", Context::class.java).invoke(null, context)
                        val initSettingsClass = initSettings!!.javaClass
                        // The chain is buildInitSettings(context), then withInitListener(proxy),
                        // then initialize() on the returned settings object.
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
                val adSettingsClass = Class.forName("com.facebook.ads.AdSettings")
                try {
                    adSettingsClass.getMethod("setMixedAudience", Boolean::class.javaPrimitiveType)
                        .invoke(null, ADGSettings.isChildDirectedEnabled())
                    LogUtils.d("AdSettings.isMixedAudience = " + adSettingsClass.getMethod("isMixedAudience").invoke(null))
                } catch (e: NoSuchMethodException) {
                    adSettingsClass.getMethod("setIsChildDirected", Boolean::class.javaPrimitiveType)
                        .invoke(null, ADGSettings.isChildDirectedEnabled())
                    LogUtils.d("AdSettings.isChildDirected() = " + adSettingsClass.getMethod("isChildDirected").invoke(null))
                }
            }

            // mediation-name
            val adSettingsClass = Class.forName("com.facebook.ads.AdSettings")
            try {
                // Runs whether or not the first section found AudienceNetworkAds. A missing
                // setMediationService is logged as an error and not thrown.
                adSettingsClass.getMethod("setMediationService", String::class.java).invoke(null, "SUPERSHIP_2.25.0")
                LogUtils.d("AdSettings.setMediationService = SUPERSHIP_2.25.0")
            } catch (e: NoSuchMethodException) {
                LogUtils.e("AdSettings.setMediationService = ", e)
            }
        }

        /**
         * OMIDエラーのログ記録。
         */
        fun logOmidError(message: String, e: Exception) {
            // Logs at error level under the OMIDLIB tag, with the stack trace.
            Log.e("OMIDLIB", message, e)
        }

        /**
         * ビューの可視性状態を文字列で記述する。
         */
        fun describeViewVisibility(v: View): String? {
            // Same checks, order and labels as describeVisibility.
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
            // Same output as logOmidError: error level, OMIDLIB tag, with the stack trace.
            Log.e("OMIDLIB", message, e)
        }

        /**
         * ベンダーエントリ部分の長さを計算する。
         */
        fun countVendorEntryBytes(reader: AdContainer, start: Int): Int {
            // The result is the sum of the widths that the VendorField reads return, taken from
            // start. It begins with the count field. Each entry adds its start-id width and
            // range-flag width, plus the end-id width only when isRangeEntry holds at the running
            // offset. Example: if the reads return 2 for the count field, 3 for the start id, 1
            // for the flag and 3 for the end id, then two entries with only the first a range give
            // 2 + (3+1+3) + (3+1) = 13.
            val entryCount = reader.getEntryCount(start)
            var offset = start + VendorField.NUM_ENTRIES.read(reader)
            for (index in 0 until entryCount) {
                val rangeLength = VendorField.IS_A_RANGE.read(reader)
                offset += VendorField.START_OR_ONLY_VENDOR_ID.read(reader) +
                            rangeLength + (if (reader.isRangeEntry(offset)) VendorField.END_VENDOR_ID.read(reader) else 0)
            }
            // With zero entries, the result is just the width of the count field.
            return offset - start
        }

        /**
         * 固定値のSessionInfoを提供するコンポーネントを作成する。
         */
        fun createSessionComponent(uri: String, requestId: String): ComponentSpec {
            // The SessionInfo is built here from uri and requestId and handed to ValueFactory.
            // Unlike createContextSessionComponent, this spec declares no dependencies.
            val sessionInfo = SessionInfo(uri, requestId)
            val builder = ComponentSpec.builder(SessionInfo::class.java)
            builder.type = 1
            builder.factory = ValueFactory(0, sessionInfo)
            return builder.build()
        }

        /**
         * 未処理のキーイベントを登録済みのビューへ振り分ける。
         */
        fun dispatchUnhandledKeyEvent(decorView: View, event: KeyEvent): Boolean {
            val viewMap = KeyDispatchHelper.viewMap

            // API 28未満のみ処理する
            if (Build.VERSION.SDK_INT >= 28) {
                // From API 28 on, the method returns false at once and touches no tags.
                return false
            }

            // 登録されたListenerを決定する
            val seenListeners = KeyTag.seenOnKeyListeners
            // One KeyTag per decor view, stored under R.id.keydispatchhelper_tag. It is created on
            // first use with every field null.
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
            // The tag keeps a weak reference to the last event. If the same KeyEvent object
            // arrives again, the method returns false without dispatching, so one event is handled
            // at most once per decor view.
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
                // On key up, the entry recorded for this keyCode at key down is used and then
                // removed, so the pairing ends with the release.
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
                    // For key down, or for a key up with no recorded entry, the current entry is
                    // read without removing it.
                    listenerRef = listeners.get(event.keyCode) as WeakReference<*>?
                }

                if (listenerRef != null) {
                    // The registered view is held weakly. If it has been collected, or
                    // KeyEventHelper reports it as not enabled, no listener runs.
                    val listener = listenerRef.get() as View?

                    if (listener != null && KeyEventHelper.isEnabled(listener)) {
                        // 有効なListenerが登録されている場合のみ実行
                        val taskList = listener.getTag(R.id.keydispatchhelper_listeners) as ArrayList<*>?
                        if (taskList != null) {
                            // The view's listeners are tried from last added to first, and the
                            // loop stops at the first one that returns true.
                            for (i in taskList.size - 1 downTo 0) {
                                if ((taskList[i] as ViewCompat.OnUnhandledKeyEventListenerCompat).onUnhandledKeyEvent(listener, event)) break
                            }
                        }
                    }
                    // Returns true whenever an entry existed for the keyCode, even if the view was
                    // gone, disabled or had no listener that consumed the event.
                    return true
                }
            }
            return false
        }

        /**
         * キーイベントを適切なビュー階層へ振り分ける。
         */
        fun dispatchKeyEventCompat(component: SettingsMenu?, view: View?, callback: Window.Callback, event: KeyEvent): Boolean {
            // A null component is reported as unhandled. From API 28 on, dispatch goes straight to
            // component.superDispatchKeyEvent.
            if (component == null) return false
            if (Build.VERSION.SDK_INT >= 28) return component.superDispatchKeyEvent(event)

            if (callback is Activity) {
                val activity = callback
                // For an Activity, the steps run in this order: user-interaction callback, menu
                // key offered to the action bar, the window, the decor-view helper, and finally
                // KeyEvent.dispatch back into the activity's key callbacks.
                activity.onUserInteraction()
                val win: Window = activity.window
                if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar: ActionBar? = activity.actionBar
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        // The onMenuKeyEvent lookup is attempted once. After that the cached
                        // method, or its absence, is reused.
                        if (!menuKeyMethodChecked) {
                            try {
                                onMenuKeyEventMethod = actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                            } catch (e: NoSuchMethodException) { /* ignore */ }
                            menuKeyMethodChecked = true
                        }
                        if (onMenuKeyEventMethod != null) {
                            try {
                                val handled = onMenuKeyEventMethod!!.invoke(actionBar, event)
                                // Only a non-null Boolean true ends dispatch here. Reflection
                                // errors are ignored and dispatch moves on to the window.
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
                // The decor's KeyEvent.DispatcherState is passed when there is one; otherwise null
                // is passed.
                return event.dispatch(activity, decor?.keyDispatcherState ?: null, activity)
            } else if (callback is Dialog) {
                val dialog = callback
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
                // The dialog's own OnKeyListener gets the event before its window, and consuming
                // it there ends dispatch.
                if (mOnKeyListener != null && mOnKeyListener.onKey(dialog, event.keyCode, event)) return true

                // A dialog without a window throws NullPointerException at this point.
                val win = dialog.window!!
                if (win.superDispatchKeyEvent(event)) return true

                val decor = win.decorView
                if (KeyDispatchHelper.dispatch(decor, event)) return true
                return event.dispatch(dialog, decor?.keyDispatcherState ?: null, dialog)
            } else {
                // For any other Window.Callback, the given view's registered listeners are tried
                // first, then the component's default dispatch.
                if (view != null && KeyDispatchHelper.dispatch(view, event)) return true
                return component.superDispatchKeyEvent(event)
            }
        }

        /**
         * Contextに依存してSessionInfoを生成するコンポーネントを作成する。
         */
        fun createContextSessionComponent(uri: String, uiContext: ValueExtractor): ComponentSpec {
            // Declares a Context dependency, and ContextSessionFactory receives uiContext and uri.
            // In createSessionComponent, by contrast, the SessionInfo is built up front.
            val builder = ComponentSpec.builder(SessionInfo::class.java)
            builder.type = 1
            builder.add(DependencySpec.of(Context::class.java))
            builder.factory = ContextSessionFactory(0, uiContext, uri)
            return builder.build()
        }

        /**
         * 評価プロンプト用のプリファレンスを取得する。
         */
        fun getRatePreferences(context: Context): SharedPreferences {
            // Always the same private preferences file, so every caller reads and writes the same
            // rating state.
            return context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
        }

        /**
         * Creates a Lazy delegate based on the given [LazyMode].
         */
        fun createByType(mode: LazyMode, initializer: () -> Any?): LazyValue {
            // The when covers all three LazyMode values as an expression, so a new mode will not
            // compile until it has a branch.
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
            // Gives the same delegate type as createByType with LazyMode.SYNCHRONIZED, typed as
            // Lazy instead of LazyValue.
            return Lazy(initializer)
        }
}

/** The RequestBody shell (OkHttp) that was merged into ViewerUtils. */
abstract class ViewerUtilsRequestBody {
    /**
     * Subclasses write the body bytes to the sink; the buffering is left to okio.
     */
    abstract fun write(sink: BufferedSink)

    /**
     * Subclasses report the body size in bytes here.
     */
    abstract fun length(): Long

    /**
     * May return null when the body has no media type.
     */
    abstract fun mediaType(): MediaType?
}
