/*
 * Wraps the platform gesture overlay so that a touch starting outside the configured start area
 * still reaches child views but cannot begin a gesture. On each event it reads the start area and
 * side range from AppSettings, and only ACTION_DOWN is tested by comparing its x position against
 * bands at the screen edges. A cancelled touch is dispatched with the overlay briefly disabled.
 * Every dispatch path logs and swallows the same four runtime exceptions and then returns false.
 */
package tkmv.core.ui

import android.content.Context
import android.gesture.GestureOverlayView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.WindowManager
import app.activity.AppSettings
import app.activity.GestureArea
import jp.quasatro.util.MyLog

/**
 * GestureOverlayView のカスタム版。以下のカスタマイズを加える。
 *
 * - ジェスチャー開始位置の設定に合わない領域でタッチが始まった場合は、ジェスチャーを無効にしてタッチイベントだけを通す。
 *
 */
internal class MyGestureOverlayView : GestureOverlayView {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        if (isEnabled) {
            val colorNames = AppSettings.colorNames
            val gestureStartArea = AppSettings.gestureStartArea
            // Only the down event is tested, and a start area of GestureArea.Screen skips the
            // check entirely.
            if (gestureStartArea != GestureArea.Screen && event.action == MotionEvent.ACTION_DOWN) {
                val x = event.x

                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val width = windowManager.defaultDisplay.width
                val sideRange = AppSettings.gestureSideRange
                // 0: 左右の端のみ, 1: 左端のみ, 2: 右端のみ
                val canceled = when (gestureStartArea.ordinal) {
                    // Each edge band is width / sideRange wide. With width 1080 and sideRange 10
                    // the band is 108, so ordinal 0 cancels any x from 108 to 972, ordinal 1
                    // cancels any x of 108 or more, and ordinal 2 cancels any x of 972 or less.
                    // Any other ordinal never cancels.
                    0 -> if (width / sideRange <= x && x <= width - width / sideRange) {
                        MyLog.d("gesture canceled: center area")
                        true
                    } else {
                        false
                    }
                    1 -> if (width / sideRange <= x) {
                        MyLog.d("gesture canceled: not left area")
                        true
                    } else {
                        false
                    }
                    2 -> if (x <= width - width / sideRange) {
                        MyLog.d("gesture canceled: not right area")
                        true
                    } else {
                        false
                    }

                    else -> false
                }

                if (canceled) {
                    // ジェスチャー対象外の領域なので、オーバーレイを無効にしてタッチイベントだけを通す
                    isEnabled = false
                    // The overlay is disabled for this one dispatch only, so the event still goes
                    // to the children, and finally re-enables it whether the call returns or
                    // throws.
                    try {
                        val ret = super.dispatchTouchEvent(event)
                        return ret
                    } catch (e: IllegalStateException) {
                        MyLog.e(e)
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        MyLog.e(e)
                    } catch (e: IllegalArgumentException) {
                        MyLog.e(e)
                    } catch (e: NullPointerException) {
                        MyLog.e(e)
                    } finally {
                        isEnabled = true
                    }

                    // Reached only when the disabled dispatch threw one of the caught exceptions.
                    return false
                }
            }
        }

        try {
            return super.dispatchTouchEvent(event)
        } catch (e: IllegalStateException) {
            MyLog.e(e)
        } catch (e: ArrayIndexOutOfBoundsException) {
            MyLog.e(e)
        } catch (e: IllegalArgumentException) {
            MyLog.e(e)
        } catch (e: NullPointerException) {
            MyLog.e(e)
        }

        return false
    }
}
