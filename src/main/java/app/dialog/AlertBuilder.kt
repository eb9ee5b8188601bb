package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import app.keymap.IconLoader
import icon.IconType
import jp.quasatro.util.IconAlertDialogUtil

/**
 * An AlertDialog whose items are icon rows (IconAlertDialogUtil). A tapped row runs its own
 * action, if any, and then onItemSelected with its position and item.
 */
class AlertBuilder(val activity: Activity) {
    @JvmField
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

    // The forms the detail-area callers use (Java: icon first; Kotlin: b/e).
    fun addItem(iconRes: Int, title: String, action: (() -> Unit)?) = addItem(title, iconRes, action)

    fun b(title: String, iconType: IconType, color: Int, action: (() -> Any?)?) =
        addItem(title, IconLoader.getIconResId(activity, iconType), action?.let { a -> { a(); Unit } })

    fun e(): AlertDialog = create()

    fun show() = create().show()

    fun setNegativeButton(text: String, action: (() -> Any?)?) {
        builder.setNegativeButton(text) { _, _ -> action?.invoke() }
    }

    companion object {
        /** A row titled by a string resource, with the IconType's icon. */
        @JvmStatic
        fun addItem(b: AlertBuilder, titleRes: Int, iconType: IconType, action: (() -> Unit)?) =
            b.addItem(b.activity.getString(titleRes), IconLoader.getIconResId(b.activity, iconType), action)

        /** Kotlin default-argument form kept by Java callers: mask bit 2 drops the icon, bit 4 the action. */
        @JvmStatic
        @JvmName("addItem\$default")
        fun addItemDefault(b: AlertBuilder, title: String, iconRes: Int, action: (() -> Unit)?, mask: Int) =
            b.addItem(title, if (mask and 2 != 0) 0 else iconRes, if (mask and 4 != 0) null else action)

        @JvmStatic
        fun addIconItem(b: AlertBuilder, title: String, iconRes: Int, action: (() -> Unit)?, mask: Int) =
            addItemDefault(b, title, iconRes, action, mask)
    }
}
