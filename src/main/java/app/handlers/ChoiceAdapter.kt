package app.handlers

import app.tracking.MixiUtils

import app.ui.handlers.ShortcutItem

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertController.RecycleListView

/**
 * ArrayAdapter with two modes. What mObj and mTemp hold depends on the constructor used.
 */
class ChoiceAdapter : ArrayAdapter<Any?> {

    @JvmField
    val mActionKind: Int
    @JvmField
    val mObj: Any?
    @JvmField
    val mTemp: Any?

    constructor(dialogParams: SettingsFragment?, context: Context, resource: Int, items: Array<CharSequence>, listView: RecycleListView?) : super(context, resource, android.R.id.text1, items) {
        mActionKind = KIND_MULTI_CHOICE
        mTemp = dialogParams
        mObj = listView
    }

    constructor(context: Context, list: ArrayList<Any?>) : super(context, android.R.layout.select_dialog_item, android.R.id.text1, list) {
        mActionKind = KIND_ICON_LIST
        mObj = context
        mTemp = list
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (mActionKind) {
            KIND_MULTI_CHOICE -> {
                val view = super.getView(position, convertView, parent)
                val checkedItems = (this.mTemp as SettingsFragment).checkedItems
                // Rows are only ever marked checked here, never unchecked. A null checkedItems
                // array leaves all rows unchecked.
                if (checkedItems != null && checkedItems[position]) {
                    (mObj as RecycleListView).setItemChecked(position, true)
                }
                view
            }
            else -> {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<View>(android.R.id.text1) as TextView
                // mTemp is the same list given to super, so position picks the same item. Every
                // entry must be a ShortcutItem.
                val shortcutItem = (mTemp as ArrayList<*>)[position] as ShortcutItem
                textView.setCompoundDrawablesWithIntrinsicBounds(MixiUtils.mapIconResIdToVariant(shortcutItem.data.iconResId, 2, false), 0, 0, 0)
                val density = (this.mObj as Context).resources.displayMetrics.density
                // Converts 5 dp to pixels, rounded: density 2.0 gives 10.5, stored as 10; density
                // 3.0 gives 15.
                var intValue = (5f * density + 0.5f).toInt()
                textView.compoundDrawablePadding = intValue
                view
            }
        }
    }

    companion object {
        private const val KIND_MULTI_CHOICE = 0
        private const val KIND_ICON_LIST = 1
    }

}
