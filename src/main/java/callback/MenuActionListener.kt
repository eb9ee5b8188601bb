package callback

import tkmv.R

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.viewer.DialogClickListener2

/**
 * Activity-result callbacks, told apart by [mode].
 * - 21: a Mushroom (text plug-in) result on a compose screen: its "replace_key" text goes into the
 *   body field at the cursor.
 * - 25: a background image picked on the design screen: the opacity list is shown, and its pick
 *   (alpha 25, 64 or 102, DialogClickListener2 action 11) saves the image with it.
 */
class MenuActionListener(private val mode: Int, private val owner: Any) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            21 -> {
                if (result.resultCode != Activity.RESULT_OK) return
                val text = result.data?.getStringExtra("replace_key") ?: return
                val body = (owner as Activity).findViewById<EditText>(R.id.body_input) ?: return
                val start = maxOf(body.selectionStart, 0)
                val end = maxOf(body.selectionEnd, 0)
                body.text.replace(minOf(start, end), maxOf(start, end), text)
            }
            25 -> {
                if (result.resultCode != Activity.RESULT_OK) return
                val uri = result.data?.data ?: return
                AlertDialog.Builder(owner as Activity)
                    .setTitle("背景イメージの濃さ")
                    .setItems(arrayOf("薄い", "普通", "濃い"), DialogClickListener2(owner, 11, uri))
                    .setNegativeButton("キャンセル", null)
                    .show()
            }
        }
    }
}
