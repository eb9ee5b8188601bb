package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import jp.quasatro.util.IconAlertDialogUtil

/**
 * An AlertDialog whose items are icon rows (IconAlertDialogUtil). A tapped row runs its own
 * action, if any, and then onItemSelected with its position and item.
 */
class AlertBuilder(val activity: Activity) {
    val builder = AlertDialog.Builder(activity)
    val items = ArrayList<IconAlertDialogUtil.IconItem>()
    val actions = ArrayList<(() -> Unit)?>()
    @JvmField
    var onItemSelected: ((Int, Any?) -> Unit)? = null

    fun addItem(title: String, iconRes: Int, action: (() -> Unit)?) {
        items.add(IconAlertDialogUtil.IconItem(title, iconRes))
        actions.add(action)
    }

    fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener?) {
        builder.setNegativeButton(text, listener)
    }

    fun create(): AlertDialog {
        builder.setAdapter(IconAlertDialogUtil.createAdapter(activity, items)) { _, which ->
            // Negative which (button presses) and out-of-range indexes are ignored.
            if (which >= 0 && which < actions.size) {
                actions[which]?.invoke()
                onItemSelected?.invoke(which, items[which])
            }
        }
        return builder.create()
    }
}
