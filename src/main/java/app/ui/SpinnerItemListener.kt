/*
 * Reacts to spinner selections in one of two ways, chosen by kind. In one branch, the chosen entry
 * value is written into a DropDownPreference once its change listener accepts it. In the other,
 * DesignConfig's view is refreshed and a toast describes the selected colour slot. The second
 * branch shares the spinnerReady flag with DesignConfig: a true flag suppresses the refresh and
 * the toast for one event. Every call then clears the flag.
 */
package app.ui

import tkmv.R

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.Toast

import androidx.preference.DropDownPreference

import jp.quasatro.util.MyLog

import tkmv.config.DesignConfig


/**
 * Kind 2 serves a DropDownPreference's spinner, any other kind DesignConfig's colour-slot spinner.
 * kind selects both the behaviour and the type target is cast to. A kind paired with the wrong
 * target throws ClassCastException only when an item is selected.
 */
class SpinnerItemListener(val kind: Int, val target: Any) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (kind) {
            2 -> {
                // Negative positions are skipped before they are used as an index into the entry
                // values.
                if (position >= 0) {
                    val dropDownPreference = target as DropDownPreference

                    val value = dropDownPreference.entryValues[position].toString()
                    // Nothing is applied when the chosen value already equals the current value, so
                    // picking the current entry again does nothing.
                    if (!value.equals(dropDownPreference.value)) {
                        // A false return from the change listener vetoes the change, leaving the
                        // stored value as it was.
                        if (dropDownPreference.callChangeListener(value)) {
                            dropDownPreference.value = value
                        }
                    }
                }
            }
            else -> {
                // The start time is recorded so that the closing log line can report how long the
                // handler took.
                val start = System.currentTimeMillis()
                MyLog.d("configTargetSpinner.onItemSelected start --------------------")
                val act = target as DesignConfig
                // Because the flag is cleared after this branch regardless of which way it went, a
                // true value suppresses exactly one selection event, not all of them.
                if (act.spinnerReady) {
                    MyLog.d(" skip")
                } else {
                    // The settings are pushed into the view before the selected label is read and
                    // a message is chosen.
                    act.reflectSettingsToView()

                    // configTargetSpinner
                    val spinnerView: Spinner = act.findViewById(R.id.designConfig_SpinnerKey)
                    // The adapter's items must be non-null Strings; anything else makes this cast
                    // throw.
                    val selectedItemString = spinnerView.selectedItem as String
                    val message: String
                    // The labels are checked in order with case-sensitive substring matching, and
                    // the first match decides the message. A label that contains two of the keys
                    // therefore gets the message of the earlier one.
                    if (selectedItemString.contains("グラデーション開始", false)) {
                        message = "トップページ等のカテゴリのグラデーション開始色です"
                    } else if (selectedItemString.contains("グラデーション終了", false)) {
                        message = "トップページ等のカテゴリのグラデーション終了色です"
                    } else if (selectedItemString.contains("リスト:タイトル", false)) {
                        message = "各項目の1行目の文字色です"
                    } else if (selectedItemString.contains("リスト:日付/既読等", false)) {
                        message = "日付や既読トピック、3行目のイイネ・コメントの数字等の文字色です"
                    } else if (selectedItemString.contains("リスト:本文", false)) {
                        message = "各項目の通常の文字色です"
                    } else if (selectedItemString.contains("リスト:強調文字色", false)) {
                        message = "新着通知や未読トピックの文字色です"
                    } else if (selectedItemString.contains("リスト:背景色", false)
                    ) {
                        message = "背景色です"
                    } else if (selectedItemString.contains("リスト:選択時の背景", false)
                    ) {
                        message = "項目を選択した際の背景色です"
                    } else if (selectedItemString.contains("リスト:区切り線", false)
                    ) {
                        message = "項目の区切り線の色です"
                    } else if (selectedItemString.contains("詳細:文字色", false)) {
                        message = "通常の文字色です"
                    } else if (selectedItemString.contains("詳細:背景色1", false)) {
                        message = "通常の背景色です"
                    } else if (selectedItemString.contains("詳細:背景色2", false)) {
                        message = "コミュニティのトップページ等で使われる背景色です"
                    } else if (selectedItemString.contains("詳細:強調文字色", false)) {
                        message = "強調文字の文字色です"
                    } else if (selectedItemString.contains("詳細:リンク文字色", false)) {
                        message = "リンクの文字色です"
                    } else {
                        message = ""
                    }

                    // A label that matched no key leaves the message empty, and then no toast is
                    // shown.
                    if (message.isNotEmpty()) {
                        Toast.makeText(
                            act.applicationContext,
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                act.spinnerReady = false

                MyLog.dWithElapsedTime(
                    "configTargetSpinner.onItemSelected end --------------------[{elapsed}ms]",
                    start
                )
            }
        }
    }

    /**
     * Every kind, including 2 and the DesignConfig case, ignores the loss of a selection.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {
        when (kind) {
            0 -> {
            }
            1 -> {
            }
            2 -> {
            }
            else -> {
            }
        }
    }
}
