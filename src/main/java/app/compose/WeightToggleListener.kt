/*
 * Each button click steps a gesture overlay's layout weight through a cycle: hidden, base weight,
 * twice the base, four times the base, then hidden again. The base weight is 25 in mode 1 and 1 in
 * every other mode; apart from that, the three branches repeat the same steps. The listener keeps
 * no state of its own; it reads the current step back from the view's visibility and weight. The
 * button label changes with each step.
 */
package app.compose

import android.gesture.GestureOverlayView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

/**
 * 作成画面のジェスチャー入力部のウェイトを切り替えるクリックリスナー実装。
 */
class WeightToggleListener(
    /** 切り替え対象のジェスチャー入力Viewを指す。 */
    private val gestures: GestureOverlayView,
    /** 表示サイズ切り替えボタンのViewを指す。 */
    private val openCloseButton: Button,
    /** 呼び出し元の画面種別を表す。（0：コメント返信、1：コミュニティコメント、それ以外：ボイス返信） */
    private val mode: Int) : View.OnClickListener {

    /**
     * 表示サイズ切り替えを行う。
     */
    override fun onClick(view: View) {
        // Each branch casts layoutParams to LinearLayout.LayoutParams, so the overlay's parent
        // must be a LinearLayout or the cast throws.
        when (mode) {
            /** コメント返信画面なら */
            0 -> {
                /** レイアウトパラメータを取得する。 */
                val param = gestures.layoutParams as LinearLayout.LayoutParams

                /** 非表示なら */
                if (gestures.visibility == View.GONE) {
                    /** 表示状態に変更し、ウェイト＝基準サイズ・ボタン表記変更。 */
                    gestures.visibility = View.VISIBLE
                    // Showing the overlay always resets it to the base weight, because hiding
                    // leaves the weight at 4.0.
                    param.weight = 1.0f
                    // Setting layoutParams again is what makes the layout apply the new weight;
                    // changing param alone does not request a new layout.
                    gestures.layoutParams = param
                    openCloseButton.text = "\u25BC"
                }
                /** 表示状態なら */
                else {
                    /** ウェイトが基準サイズであれば。 */
                    if (param.weight <= 1.01f) {
                        /** 基準サイズ＊2、ボタン表記変更。 */
                        param.weight = 2.0f
                        // Each level's threshold sits 0.01 above it to allow for float rounding,
                        // so a stored 1.0 moves to 2.0 here.
                        gestures.layoutParams = param
                        openCloseButton.text = "\u25BC"

                    }
                    /** 基準サイズ＊2であれば。 */
                    else if (param.weight <= 2.01f) {
                        /** 基準サイズ＊4、ボタン表記変更。 */
                        param.weight = 4.0f
                        // Any weight above 1.01 and up to 2.01 ends up here, so a weight of 1.5
                        // set elsewhere jumps straight to 4.0.
                        gestures.layoutParams = param
                        // Only the largest step sets this other label, which shows that the next
                        // click hides the overlay.
                        openCloseButton.text = "\u25B2"
                    }
                    /** 基準サイズ＊4であれば。 */
                    else {
                        /** 非表示状態に変更し、ボタン表記変更。 */
                        gestures.visibility = View.GONE
                        // The weight stays at 4.0 while hidden. The hidden check runs first, so
                        // this weight is not used until the next show resets it.
                        openCloseButton.text = "\u25BC"
                    }
                }
            }
            /** コミュニティコメント画面なら */
            1 -> {
                /** レイアウトパラメータを取得する。 */
                val param = gestures.layoutParams as LinearLayout.LayoutParams

                /** 非表示なら */
                if (gestures.visibility == View.GONE) {
                    /** 表示状態に変更し、ウェイト＝基準サイズ・ボタン表記変更。 */
                    gestures.visibility = View.VISIBLE
                    // Mode 1 uses 25 as its base, so its cycle is 25, 50, 100, then hidden.
                    param.weight = 25.0f
                    gestures.layoutParams = param
                    openCloseButton.text = "\u25BC"
                }
                /** 表示状態なら */
                else {
                    /** ウェイトが基準サイズであれば。 */
                    if (param.weight <= 25.01f) {
                        /** 基準サイズ＊2、ボタン表記変更。 */
                        param.weight = 50.0f
                        gestures.layoutParams = param
                        openCloseButton.text = "\u25BC"

                    }
                    /** 基準サイズ＊2であれば。 */
                    else if (param.weight <= 50.01f) {
                        /** 基準サイズ＊4、ボタン表記変更。 */
                        param.weight = 100.0f
                        gestures.layoutParams = param
                        openCloseButton.text = "\u25B2"
                    }
                    /** 基準サイズ＊4であれば。 */
                    else {
                        /** 非表示状態に変更し、ボタン表記変更。 */
                        gestures.visibility = View.GONE
                        openCloseButton.text = "\u25BC"
                    }
                }
            }
            /** 上記以外（ボイス返信画面）なら */
            else -> {
                /** レイアウトパラメータを取得する。 */
                val param = gestures.layoutParams as LinearLayout.LayoutParams

                /** 非表示なら */
                if (gestures.visibility == View.GONE) {
                    /** 表示状態に変更し、ウェイト＝基準サイズ・ボタン表記変更。 */
                    gestures.visibility = View.VISIBLE
                    // Every mode other than 0 and 1 uses exactly the same levels as mode 0: 1, 2,
                    // 4, then hidden.
                    param.weight = 1.0f
                    gestures.layoutParams = param
                    openCloseButton.text = "\u25BC"
                }
                /** 表示状態なら */
                else {
                    /** ウェイトが基準サイズであれば。 */
                    if (param.weight <= 1.01f) {
                        /** 基準サイズ＊2、ボタン表記変更。 */
                        param.weight = 2.0f
                        gestures.layoutParams = param
                        openCloseButton.text = "\u25BC"

                    }
                    /** 基準サイズ＊2であれば。 */
                    else if (param.weight <= 2.01f) {
                        /** 基準サイズ＊4、ボタン表記変更。 */
                        param.weight = 4.0f
                        gestures.layoutParams = param
                        openCloseButton.text = "\u25B2"
                    }
                    /** 基準サイズ＊4であれば。 */
                    else {
                        /** 非表示状態に変更し、ボタン表記変更。 */
                        gestures.visibility = View.GONE
                        openCloseButton.text = "\u25BC"
                    }
                }
            }
        }
    }
}
