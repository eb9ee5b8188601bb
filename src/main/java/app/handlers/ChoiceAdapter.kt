/*
 * Builds the rows of a select-dialog list from ShortcutItem entries, placing an icon to the left
 * of each row's text.
 */
package app.handlers

import app.tracking.MixiUtils

import app.ui.handlers.ShortcutItem

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * ArrayAdapter of the shortcut chooser: icon rows; mObj holds the context and mTemp the list.
 */
class ChoiceAdapter : ArrayAdapter<Any?> {

    @JvmField
    val mActionKind: Int
    @JvmField
    val mObj: Any?
    @JvmField
    val mTemp: Any?

    constructor(context: Context, list: ArrayList<Any?>) : super(context, android.R.layout.select_dialog_item, android.R.id.text1, list) {
        mActionKind = KIND_ICON_LIST
        mObj = context
        mTemp = list
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when (mActionKind) {
            else -> {
                val view = super.getView(position, convertView, parent)
                val textView = view.findViewById<View>(android.R.id.text1) as TextView
                // The list given to the constructor is cast back for each row, so every element
                // must be a ShortcutItem or a ClassCastException is thrown.
                val shortcutItem = (mTemp as ArrayList<*>)[position] as ShortcutItem
                textView.setCompoundDrawablesWithIntrinsicBounds(MixiUtils.mapIconResIdToVariant(shortcutItem.data.number, 2, false), 0, 0, 0)
                val density = (this.mObj as Context).resources.displayMetrics.density
                // Turns 5 dp into pixels, rounded to the nearest pixel. At density 2.0, 5*2+0.5 =
                // 10.5, which truncates to 10 px.
                var intValue = (5f * density + 0.5f).toInt()
                textView.compoundDrawablePadding = intValue
                view
            }
        }
    }

    companion object {
        private const val KIND_ICON_LIST = 1
    }

}
