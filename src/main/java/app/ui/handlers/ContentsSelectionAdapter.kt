/*
 * Supplies square rows for a caller-owned list of ListItem entries. getView inflates a row only
 * when no recycled view is passed, keeps its icon and title views in an ItemViewHolder stored as
 * the view's tag, then resizes and rebinds the row on every call.
 */
package app.ui.handlers

import tkmv.R

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.tracking.MixiUtils
import app.activity.AppSettings
import jp.quasatro.util.TkUtil
import tkmv.model.ListItem
import java.util.ArrayList

internal class ContentsSelectionAdapter(
    private val mActivity: Activity,
    private val items: ArrayList<ListItem>
) : BaseAdapter() {

    override fun getCount() = items.size

    override fun getItem(i: Int): Any {
        return i
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(i: Int, pView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ItemViewHolder

        if (pView == null) {
            val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.row_simple_list_item2, null)!!

            holder = ItemViewHolder()
            holder.icon = view.findViewById<View>(R.id.icon) as ImageView
            holder.title = view.findViewById<View>(R.id.title) as TextView

            // Recycled views are read back through this tag, so every view this adapter returns
            // must carry an ItemViewHolder.
            view.tag = holder
        } else {
            view = pView
            holder = view.tag as ItemViewHolder
        }

        val td = TkUtil

        val width = td.dipToPixel(mActivity, 85) // 85dip
        val height = td.dipToPixel(mActivity, 85) // 85dip
        // Applied on every call, recycled views included, so each row is square at 85 dip
        // converted to pixels.
        view.layoutParams = AbsListView.LayoutParams(width, height)

        // Runs after sizing, so an out-of-range position still returns a sized view that keeps
        // whatever content it last held.
        if (i >= items.size) {
            // ここに来てしまった時は何もしない
            return view
        }

        val e = items[i]
        // アイコン画像（アイコンセット 1 は 2 として扱う）
        val iconSet = AppSettings.iconSet
        // Example: icon set 1 resolves to 2, while set 3 stays 3.
        val resolvedIconSet = if (iconSet == 1) 2 else iconSet
        holder.icon!!.setImageResource(MixiUtils.mapIconResIdToVariant(e.number, resolvedIconSet, true))

        // タイトル
        holder.title!!.text = e.title
        holder.title!!.setTextColor(-0xdfdfe0)

        return view
    }
}
