package app.viewer

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import app.actionsheet.ActionSheetHolder
import app.compose.BasePostActivity

/**
 * Click listener of several screens, told apart by [kind]; [target] is the screen it acts on.
 * - 0: an information entry of a row sheet (the read position in debug mode): closes the sheet.
 * - 2: profile image "post" button: confirm, then DialogClickListener(2) sends the photo.
 * - 3: voice "group" button: shows the chosen group's members.
 * - 4: gallery picker "cancel": closes the picker.
 * - 5: photo comment "photo" button: confirm, then DialogClickListener(3) drops the photo (result 104).
 * - 6: the main screen's menu button ([target] holds its options menu): opens the options menu.
 * - 7: the topic viewer's back button: closes the screen.
 */
class MultiScreenClickListener(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> (target as ActionSheetHolder).dismiss()
            2, 5 -> {
                val activity = target as Activity
                val message = if (kind == 2) "投稿しますか？" else "この画像をキャンセルしますか？"
                AlertDialog.Builder(activity).setTitle("確認").setMessage(message)
                    .setPositiveButton("OK", DialogClickListener(if (kind == 2) 2 else 3, activity))
                    .setNeutralButton("キャンセル", null).show()
            }
            3 -> (target as BasePostActivity).fetchGroup()
            4, 7 -> (target as Activity).finish()
            6 -> (v!!.context as Activity).openOptionsMenu()
        }
    }
}
