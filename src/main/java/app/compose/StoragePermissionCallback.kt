/*
 * Runs one permission-related action each time it is invoked, chosen by mode. The denial modes log
 * a warning and tell the user. In the never-ask case this is a dialog that cannot be cancelled,
 * whose OK button goes to DialogClickListener2 with mode 0. The remaining mode builds an action
 * sheet from the cancel button through MixiUtils and adds three items. It then builds and shows
 * the sheet.
 */
package app.compose

import tkmv.R

import android.app.AlertDialog
import android.widget.Button
import android.widget.Toast
import icon.IconType
import jp.quasatro.util.MyLog
import app.keymap.DialogClickListener2
import app.tracking.MixiUtils
import tkmv.compose.PhotoUploadActivity

/**
 * PhotoUploadActivity 用のストレージ権限関連コールバック。
 *
 * mode による違い:
 * - mode=0: 権限が拒否されたことをトーストで通知する
 * - mode=1: 権限が拒否された (今後表示しない) ことをダイアログで通知する
 * - それ以外: 写真の選択/撮影メニューを表示する
 */

class StoragePermissionCallback(
    private val activity: PhotoUploadActivity,
    private val mode: Int,
) : () -> Unit {
    override operator fun invoke() {
        handlePermission()
    }

    private fun handlePermission() {
        when (mode) {
            0 -> {
                MyLog.ww("External storage permission denied")
                Toast.makeText(activity, "permission denied", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                MyLog.ww("External storage permission denied (never ask)")
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(R.string.error_write_external_storage_permission)
                // With cancelling turned off, back or an outside touch does not close the dialog,
                // so OK is the only way out.
                builder.setCancelable(false)
                builder.setPositiveButton(R.string.ok, DialogClickListener2(activity, 0))
                builder.show()
            }
            else -> {
                val anchorView = activity.findViewById<Button>(R.id.buttonCancel)
                val actionSheet = MixiUtils.wrapWithThemedContext(anchorView)
                val context = activity.applicationContext
                
                // Each item's PickerMenuClickListener gets the same sheet and activity, and its
                // mode matches its position: 0 for multiple selection, 1 for single gallery
                // selection, 2 for the camera.
                MixiUtils.addItemWithIcon(
                    actionSheet, context, "(複数の)写真を選択する",
                    IconType.PICTURE, 0xFF1AB0D6.toInt(),
                    PickerMenuClickListener(actionSheet, activity, 0)
                )
                MixiUtils.addItemWithIcon(
                    actionSheet, context, "(ギャラリーで1枚ずつ)写真を選択する",
                    IconType.PICTURE, 0xFF1AB0D6.toInt(),
                    PickerMenuClickListener(actionSheet, activity, 1)
                )
                MixiUtils.addItemWithIcon(
                    actionSheet, context, "写真を撮影する",
                    IconType.CAMERA, 0xFF1AB0D6.toInt(),
                    PickerMenuClickListener(actionSheet, activity, 2)
                )
                actionSheet.mode = 5
                actionSheet.build()
                actionSheet.show()
            }
        }
    }
}
