/*
 * Handles the voice post button by validating the body, hiding the soft keyboard, then either
 * posting directly or asking for confirmation. The body must be 1 to 150 characters, and each
 * failure shows a toast and stops. A PostedAction with code 14 is built up front. It goes to
 * confirmCarrierEmoji when the PostVoiceConfirmDialog preference is false, or otherwise to the
 * dialog's OK handler. The confirmation dialog shows the body plus a privacy label line built from
 * the spinner's selection.
 */
package app.compose

import tkmv.R

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import app.viewer.DialogClickHandler
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import tkmv.compose.ComposeActivityForVoice
import tkmv.model.TextTag
import androidx.preference.PreferenceManager


class VoicePostClickListener(
    @JvmField val activity: ComposeActivityForVoice
) : View.OnClickListener {

    override fun onClick(view: View) {
        // 本文を取得
        val bodyEdit = activity.findViewById<View>(R.id.body_input) as EditText
        val body = bodyEdit.text.toString()

        if (body.length == 0) {
            Toast.makeText(activity, "本文を入力してください", Toast.LENGTH_SHORT).show()
            return
        }
        // length counts UTF-16 code units, so characters outside the BMP, such as many emoji,
        // count as two toward the 150 limit.
        if (body.length > 150) {
            // ボイスつぶやきは本文150文字以内
            Toast.makeText(activity, "本文は150文字以内で入力してください", Toast.LENGTH_SHORT).show()
            return
        }

        // 投稿確認ダイアログ表示前にキーボードを非表示にする
        val onPostVoice = androidx.activity.PostedAction(14, activity)

        val currentFocus = activity.currentFocus

        if (currentFocus != null) {
            // Any failure while hiding the keyboard is only logged, so the post flow goes on.
            try {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val token = currentFocus.windowToken
                imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_IMPLICIT_ONLY)
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (th: Throwable) {
                MyLog.e(th)
            }
        }

        // 投稿確認ダイアログが有効かどうか
        val prefs = PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
            .getBoolean("PostVoiceConfirmDialog", true)

        // The preference defaults to true when unset, so without a stored value the dialog path
        // below runs.
        if (!prefs) {
            activity.confirmCarrierEmoji(body, onPostVoice)
        } else {
            val privacSpinner = activity.findViewById<View>(R.id.spinner_privacy_info) as Spinner
            val sb = StringBuilder()
            sb.append("\n\n【公開範囲：")

            val privacy = privacSpinner.selectedItemPosition
            // A position outside spinnerItems, such as -1 for an empty spinner, falls back to the
            // "friends" tag.
            val tag = if (privacy >= 0 && privacy < activity.spinnerItems.size) {
                (activity.spinnerItems.get(privacy) as TextTag).tag
            } else {
                "friends"
            }
            // For the group tag the activity's memberTitle is shown instead of the item text; any
            // other in-range position shows that TextTag's text.
            if (tag == "group") {
                sb.append(activity.memberTitle)
            } else if (privacy >= 0 && privacy < activity.spinnerItems.size) {
                val textTag = activity.spinnerItems.get(privacy) as TextTag
                sb.append(textTag.text)
            } else {
                // Past the end of spinnerItems the spinner's own label is shown.
                sb.append(privacSpinner.selectedItem.toString())

            }
            sb.append("】")

            // メッセージ部
            val messageView = TextView(activity)
            activity.showSourceText(messageView, body, sb.toString())

            val scrollView = ScrollView(activity)
            scrollView.addView(messageView)

            val builder = AlertDialog.Builder(activity)
            builder.setTitle("つぶやきます。よろしいですか？")
            builder.setView(scrollView)
            // OK passes the body and onPostVoice to DialogClickHandler with code 3, while the
            // cancel button has no listener and only closes the dialog.
            builder.setPositiveButton("OK", DialogClickHandler(activity, body, onPostVoice, 3))
            builder.setNeutralButton("キャンセル", null)
            builder.show()
        }
    }
}
