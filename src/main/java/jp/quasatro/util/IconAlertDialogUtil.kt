/*
 * Builds a ListAdapter for a dialog item list in which each row shows an item's text with an icon
 * to its left. The adapter reuses the platform select_dialog_item layout and lets ArrayAdapter
 * fill text1 from IconItem.toString. It then sets the icon from the item's Drawable if one is set,
 * otherwise from its resource id.
 */
package jp.quasatro.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListAdapter
import android.widget.TextView
import java.util.ArrayList

@Suppress("unused")
object IconAlertDialogUtil {
    /**
     * ICON付きアイテムリストのAdapterを返す。
     */
    fun createAdapter(context: Context, items: ArrayList<IconItem>): ListAdapter {
        return object : ArrayAdapter<IconItem>(context, android.R.layout.select_dialog_item, android.R.id.text1, items) {

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Use super class to create the View
                val v = super.getView(position, convertView, parent)
                val tv = v.findViewById<View>(android.R.id.text1) as TextView

                // Put the image on the TextView
                val item = items[position]
                // A Drawable takes precedence over iconId. An iconId of 0, as the Drawable
                // constructor sets, shows no icon.
                if (item.iconDrawable != null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(item.iconDrawable, null, null, null)
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0)
                }

                // Add margin between image and text (support various screen densities)
                val dp5 = (5 * context.resources.displayMetrics.density + 0.5f).toInt()
                tv.compoundDrawablePadding = dp5

                return v
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner class
    ///////////////////////////////////////////////////////////////////////////

    class IconItem(var text: String?, val iconId: Int) {
        var iconDrawable: Drawable? = null

        constructor(text: String, icon: Drawable) : this(text, 0) {
            this.iconDrawable = icon
        }

        fun setDrawable(drawable: Drawable) {
            iconDrawable = drawable
        }

        override fun toString(): String {
            // ArrayAdapter shows this text in text1, so a null text displays as an empty label.
            return this.text ?: ""
        }
    }

}
