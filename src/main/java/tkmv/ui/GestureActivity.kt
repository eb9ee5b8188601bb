/*
 * Recognizes swipe gestures drawn over a GestureOverlayView and turns them into named actions for
 * a subclass. initGesture must run after the layout is set, because it looks up the overlay, loads
 * the raw gesture library and registers this activity as listener. While a stroke is drawn,
 * onGestureStarted stamps the start time and onGesture previews the matched action's label. When
 * drawing ends, onGesturePerformed checks timing and the first-use confirmation before
 * performGesture hands the mapped action string to doGesture. Every path goes through
 * recognizeGesture, which filters by start position, score, shape and length, and through the
 * preference-backed mapping in the companion.
 */
package tkmv.ui

import tkmv.R

import android.app.Activity
import android.app.AlertDialog
import android.gesture.Gesture
import android.gesture.GestureLibraries
import android.gesture.GestureLibrary
import android.gesture.GestureOverlayView
import android.gesture.GestureStroke
import android.gesture.Prediction
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.TextView

import app.handlers.ComponentActivityBase
import androidx.preference.PreferenceManager

import app.ui.handlers.gestureTimeoutChecker
import app.ui.handlers.hideViewAfterDelay

import app.tracking.MixiUtils

import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog

import kotlinx.coroutines.launch

import app.viewer.DialogClickListener2

import app.activity.AppSettings
import app.activity.GestureArea

abstract class GestureActivity : ComponentActivityBase(), GestureOverlayView.OnGesturePerformedListener, GestureOverlayView.OnGestureListener {

    /**
     * Null until initGesture loads it, and set back to null if loading fails; recognizeGesture
     * then returns null for every gesture.
     */
    private var gestureLibrary: GestureLibrary? = null

    /**
     * Set by onGestureStarted; onGesture and onGesturePerformed subtract it from the current time
     * to measure how long the stroke has taken.
     */
    @JvmField
    var mGestureStartedAt: Long = 0
    /**
     * Time of the last successful preview match in onGesture, used to skip recognition while that
     * match was 50 ms ago or less.
     */
    var mLastGestureRecognized: Long = 0

    /**
     * Receives the action string read from preferences (for example "back"), not the raw gesture
     * name.
     */
    abstract fun doGesture(gestureName: String?)
    /**
     * Checked by recognizeGesture after the start-area test; returning false makes every
     * recognition return null.
     */
    abstract fun isGestureEnabled(): Boolean

    /**
     * The label comes from getGestureLabel, which itself maps the key to an action, so a key whose
     * action is "none" or unknown only hides the indicator and never reaches doGesture.
     */
    fun performGesture(gestureName: String) {
        val textView = findViewById<TextView>(R.id.topic_viewer_gesture_indicator_text_view)

        val label = getGestureLabel(gestureName)
        if (label == null) {
            textView.visibility = View.GONE
        } else {

            textView.text = label
            textView.visibility = View.VISIBLE

            // Stamped so hideGestureHint leaves the label alone for the next
            // GUIDE_SHOW_TIME_AFTER_GESTURE (300 ms).
            gestureFiredAt = System.currentTimeMillis()

            // 次のアニメーション
            val animation = AlphaAnimation(1.0f, 0.0f)
            // Fades the label from opaque to transparent over the same 300 ms window during which
            // hideGestureHint refuses to hide it.
            animation.duration = GUIDE_SHOW_TIME_AFTER_GESTURE
            textView.animation = animation

            // 一定時間が経過したらガイドを非表示にする。
            val scope = MixiUtils.getLifecycleScope(this)
            // Launched rather than awaited, so the action below runs without waiting for the hide.
            scope.launch {
                hideViewAfterDelay(textView)
            }

            // 操作する
            val action = getGestureAction(gestureName)
            // Looks the key up in preferences again, so doGesture gets the configured action name
            // rather than the label text.
            doGesture(action)
        }
    }

    private var gestureFiredAt: Long = 0

    fun hideGestureHint() {

        // 一定時間経っていなければ消さない
        if (System.currentTimeMillis() - gestureFiredAt < GUIDE_SHOW_TIME_AFTER_GESTURE)
            return

        val textView = findViewById<TextView>(R.id.topic_viewer_gesture_indicator_text_view)
        if (textView.visibility == View.VISIBLE) {
            textView.visibility = View.GONE
        }
    }

    /**
     * Called repeatedly while the stroke is drawn; it only updates the indicator text and never
     * triggers an action.
     */
    override fun onGesture(overlay: GestureOverlayView, event: MotionEvent) {

        val timeNow = System.currentTimeMillis()

        val duration = System.currentTimeMillis() - mGestureStartedAt
        val textView = findViewById<TextView>(R.id.topic_viewer_gesture_indicator_text_view)
        // 1800 ms equals the longest limit in onGesturePerformed, so a stroke already past it
        // would be cancelled there whatever it matched.
        if (duration > 1800) {
            // 長時間になったら消す

            // 消すだけにする
            hideGestureHint()

            return
        }

        // 一定時間経っていなければ判定しない
        if (timeNow - mLastGestureRecognized <= 50) {
            return
        }

        // Only the stroke currently being drawn is recognized, so the preview reflects the partial
        // path so far.
        val gesture = Gesture()
        gesture.addStroke(GestureStroke(overlay.currentStroke))

        val prediction = recognizeGesture(this, gestureLibrary, gesture)
        if (prediction == null) {
            MyLog.d(" gesture[-]")
            // 消すだけにする
            hideGestureHint()
            return
        } else {

            val key = prediction.name
            val label = getGestureLabel(key)

            if (label == null) {
                // 未定義は消すだけ
                hideGestureHint()
            } else {
                textView.visibility = View.VISIBLE
                textView.text = label
            }

            MyLog.d(" gesture[" + prediction.name + "][" + prediction.score + "][" + label + "]")
            // Updated only when a prediction exists, so failed matches don't start the 50 ms wait.
            mLastGestureRecognized = timeNow
        }
    }

    override fun onGestureCancelled(overlay: GestureOverlayView, event: MotionEvent) {
    }

    override fun onGestureEnded(overlay: GestureOverlayView, event: MotionEvent) {
    }

    /**
     * Makes the final decision once drawing ends: recognize, compare elapsed time with a per-group
     * limit, keep only the fourteen known names, then apply the first-use confirmation before
     * acting.
     */
    override fun onGesturePerformed(overlay: GestureOverlayView, gesture: Gesture) {
        val prediction = recognizeGesture(this, gestureLibrary, gesture)
        if (prediction == null) {
            val textView = findViewById<TextView>(R.id.topic_viewer_gesture_indicator_text_view)
            textView.visibility = View.GONE
            return
        }

        // ジェスチャ操作する
        val key = prediction.name

        // 所要時間チェック
        val duration = System.currentTimeMillis() - mGestureStartedAt

        MyLog.d("gesture elapsed: " + duration + "ms, [" + key + "]")



        // The limit grows with the group: a stroke taking 1500 ms passes for "rul" (limit 1800)
        // but is cancelled for "ru" (1200) or "next" (600).
        var interval = 600
        when (key) {
            "previous", "next" -> {
                interval = 600
            }

            // 縦
            "lu", "ld", "ru", "rd" -> {
                interval = 600 * 2
            }

            // 斜め
            "rur", "rul", "rdr", "rdl", "lur", "lul", "ldr", "ldl" -> {
                interval = 600 * 3
            }

            else -> {
                interval = 600
            }
        }

        // 指定時間を超えていたらキャンセル
        if (duration > interval) {
            MyLog.d(" gesture canceled: too long time, elapsed[" + duration + "], limit[" + interval + "]")
            val textView = findViewById<TextView>(R.id.topic_viewer_gesture_indicator_text_view)
            textView.visibility = View.GONE
            return
        }

        // 未定義の操作は何もしない
        when (key) {
            "previous", "next", "lu", "ld", "ru", "rd", "rur", "rul", "rdr", "rdl", "lur", "lul", "ldr", "ldl" -> {
            }

            else -> return
        }

        // ジェスチャ確認済みフラグ
        val context = MyContext.getContext()
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        val gestureChecked = pref.getBoolean(PREF_KEY_GESTURE_CONFIRMED, false)
        // On the first gesture that gets this far, the confirmed flag is written before any
        // dialog, so the question is asked at most once whatever the answer.
        if (!gestureChecked) {
            // 確認ダイアログを表示

            val editor = pref.edit()
            editor.putBoolean(PREF_KEY_GESTURE_CONFIRMED, true)
            editor.apply()

            val enableGesture = pref.getBoolean("EnableGesture", false)
            if (!enableGesture) {
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle("ジェスチャ有効化の確認")
                dialog.setMessage("" + "ジェスチャ機能を利用しますか？\n\n" + "たとえば、画面の左端から右にスライドさせると「戻る」機能を呼び出せます。\n" + "設定画面でカスタマイズできます。")
                // The positive button passes the gesture name on to DialogClickListener2; the
                // negative button has no listener and only closes the dialog.
                dialog.setPositiveButton("利用する", DialogClickListener2(this, 23, key))
                dialog.setNegativeButton("利用しない", null)
                dialog.show()
            } else {
                // EnableGesture is already on, so the first gesture acts immediately without
                // asking.
                performGesture(key)
            }
        } else {
            val enableGesture = pref.getBoolean("EnableGesture", false)
            // After confirmation the EnableGesture setting alone decides; when it is off the
            // gesture is dropped without any message.
            if (enableGesture) {
                performGesture(key)
            }
        }
    }

    /**
     * Records the start time read by onGesture and onGesturePerformed, then launches
     * gestureTimeoutChecker for this activity.
     */
    override fun onGestureStarted(overlay: GestureOverlayView, event: MotionEvent) {
        mGestureStartedAt = System.currentTimeMillis()

        val scope = MixiUtils.getLifecycleScope(this)
        scope.launch {
            gestureTimeoutChecker(this@GestureActivity)
        }
    }

    /**
     * The overlay is disabled only when the user has already been asked and EnableGesture is off;
     * before the first confirmation it stays enabled so that the first gesture can show the
     * dialog.
     */
    fun initGesture() {
        val context = MyContext.getContext()
        val pref = PreferenceManager.getDefaultSharedPreferences(context)

        val start = System.currentTimeMillis()

        val gestureOverlayView = findViewById<GestureOverlayView>(R.id.topic_viewer_gesture_overlay_view)
        val gestureChecked = pref.getBoolean(PREF_KEY_GESTURE_CONFIRMED, false)
        val enableGesture = pref.getBoolean("EnableGesture", false)
        if (gestureChecked && !enableGesture) {
            MyLog.d("gesture disabled")
            // ジェスチャ無効
            gestureOverlayView.isEnabled = false
        } else {
            MyLog.d("gesture enabled")

            // ジェスチャ有効
            gestureOverlayView.isEnabled = true

            // ジェスチャの用意
            gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures)
            // A load failure is kept as a null library rather than an error, and the listeners
            // below are still registered.
            if (gestureLibrary!!.load()) {
                // 正常
            } else {
                // 異常時はnullとする
                gestureLibrary = null
            }
            MyLog.dWithElapsedTime("initGesture: gesture loaded [{elapsed}ms]", start)

            gestureOverlayView.addOnGesturePerformedListener(this)
            gestureOverlayView.addOnGestureListener(this)
            // Fading is off and the stroke is not drawn, so the gesture leaves no visible trail on
            // the screen.
            gestureOverlayView.isFadeEnabled = false
            gestureOverlayView.fadeOffset = 10
            gestureOverlayView.isGestureVisible = false
        }

        MyLog.dWithElapsedTime("initGesture: gesture setup [{elapsed}ms]", start)
    }

    /**
     * Returns the best prediction only if the stroke passes, in order, the start-area test,
     * isGestureEnabled, a minimum score of 2.0, an aspect check for "previous" and "next", and a
     * minimum length; any failure gives null.
     */
    fun recognizeGesture(activity: Activity, gestureLibrary: GestureLibrary?, gesture: Gesture): Prediction? {

        val width = activity.windowManager.defaultDisplay.width

        val isStartFromFreeArea: Boolean
        if (AppSettings.gestureStartArea == GestureArea.Screen) {
            isStartFromFreeArea = true
        } else {
            val strokes = gesture.strokes
            // With no points there is no start position, so the gesture is treated as starting
            // outside the allowed area.
            if (strokes.size <= 0 || strokes[0].points.size == 0) {
                // error
                isStartFromFreeArea = false

            } else {
                // GestureStroke.points holds x,y pairs, so index 0 is the x of the first point.
                val firstX = strokes[0].points[0]
                // Width 1080 gives a threshold of 270, so a start x below 270 or above 810 is
                // accepted.
                val threshold = width / 4

                if (firstX < threshold || firstX > width - threshold) {
                    // 左端、右端の１／４からの操作ならOK
                    isStartFromFreeArea = true
                } else {
                    isStartFromFreeArea = false
                }
            }
        }

        // ジェスチャーは一時的な利用禁止状態でなければ解釈する。
        if (!isStartFromFreeArea || !isGestureEnabled()) {
            return null
        }

        try {
            // A library that failed to load (null) ends recognition here with null.
            val predictions = gestureLibrary?.recognize(gesture) ?: return null
            if (predictions.size > 0) {
                var maxPrediction = predictions[0]
                // The comparison is strictly greater, so the earlier prediction wins a tie.
                for (i in 1 until predictions.size) {
                    if (predictions[i].score > maxPrediction.score) {
                        maxPrediction = predictions[i]
                    }
                }

                // スコアを取得しておく
                MyLog.d("gesture : [" + maxPrediction.name + "][" + maxPrediction.score + "]")

                if (maxPrediction.score < 2.0) {
                    // score too short
                    return null
                }

                if (maxPrediction.name == "previous" || maxPrediction.name == "next") {
                    // A box 300 wide and 250 tall fails, since 250 × 1.5 = 375 exceeds 300; at
                    // that width the height must be 200 or less.
                    val rect = gesture.boundingBox

                    // 前進(あるいは次へ)は縦横の比が 1 : 1.5 以下に限る
                    if (rect.height() * 1.5 > rect.width()) {
                        MyLog.d("gesture : may be [" + maxPrediction.name + "], but too tall")
                        return null
                    }
                }

                // ジェスチャの短さチェック
                val strokeLength = gesture.length
                // Width 1080 requires a stroke length of at least 108 pixels.
                val optimalLength = width / 10

                if (strokeLength < optimalLength) {
                    MyLog.d("gesture : may be [" + maxPrediction.name + "], but too short")
                    return null
                }

                return maxPrediction
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Index errors thrown during recognition are logged and treated as no match.
            MyLog.e(e)
            return null
        }

        return null
    }

    companion object {

        /**
         * Shared by the fade animation and hideGestureHint, so the label stays up exactly as long
         * as it takes to fade.
         */
        private const val GUIDE_SHOW_TIME_AFTER_GESTURE: Long = 300

        private const val PREF_KEY_GESTURE_CONFIRMED = "GESTURE_CONFIRMED"

        /**
         * Labels exist only for the listed actions; "none", any unlisted action and any unknown
         * key give null, which callers treat as hide and do nothing.
         */
        @JvmStatic
        fun getGestureLabel(key: String?): String? {

            val action = getGestureAction(key) ?: return null

            return when (action) {
                "back" -> "戻る"
                "forward" -> "進む"

                "scroll_to_top" -> "一番上までスクロール"
                "scroll_to_bottom" -> "一番下までスクロール"

                "reload" -> "リロード"

                "exit" -> "終了"
                "expand_top_items" -> "項目を開く/閉じる"

                "back_to_toppage" -> "トップページに戻る"
                "create_content" -> "新規投稿"

                "none" -> null
                else -> null
            }
        }

        @JvmStatic
        fun getGestureAction(key: String?): String? {
            // Maps each gesture name from the raw library to its preference key, falling back to a
            // built-in default action when the preference is unset; a null key or any name outside
            // the fourteen listed returns null.
            val context = MyContext.getContext()
            val pref = PreferenceManager.getDefaultSharedPreferences(context)

            when (key) {
                "previous" -> return pref.getString("GestureRight", "back")
                "next" -> return pref.getString("GestureLeft", "forward")

                "ru" -> return pref.getString("GestureRightUp", "scroll_to_top")
                "rd" -> return pref.getString("GestureRightDown", "scroll_to_bottom")

                "lu" -> return pref.getString("GestureLeftUp", "reload")
                "ld" -> return pref.getString("GestureLeftDown", "exit")

                "rur" -> return pref.getString("GestureRightUpRight", "none")
                "rul" -> return pref.getString("GestureRightUpLeft", "back_to_toppage")
                "rdr" -> return pref.getString("GestureRightDownRight", "none")
                "rdl" -> return pref.getString("GestureRightDownLeft", "none")

                "lur" -> return pref.getString("GestureLeftUpRight", "create_content")
                "lul" -> return pref.getString("GestureLeftUpLeft", "none")
                "ldr" -> return pref.getString("GestureLeftDownRight", "none")
                "ldl" -> return pref.getString("GestureLeftDownLeft", "none")

                else -> return null
            }
        }
    }
}
