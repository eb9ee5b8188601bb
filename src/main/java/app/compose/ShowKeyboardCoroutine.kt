/*
 * show suspends for 200 ms without blocking the thread, then fetches the InputMethodManager system
 * service and requests the soft keyboard for the held EditText with no flags.
 */
package app.compose

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlinx.coroutines.delay

/**
 * BasePostActivity 用のソフトキーボード表示コルーチン。
 *
 * 200ms 待ってから EditText に対してソフトキーボードを表示する。
 */

class ShowKeyboardCoroutine(
    private val activity: BasePostActivity,
    private val editText: EditText,
) {
    suspend fun show() {
        delay(200L)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }
}
