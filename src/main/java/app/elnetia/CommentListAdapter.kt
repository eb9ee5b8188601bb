/*
 * Binds ListItem rows into a RecyclerView, one comment per row: a thumbnail, a label that falls
 * back to a prompt when the title is empty, a divider and a selection background.
 * onCreateViewHolder looks up the row's views and stores them in the CommentRowHolder, and
 * onBindViewHolder then reads them, so creation must assign them before any bind. Thumbnails come
 * from BitmapCache or from a started ImageLoadRequest.
 */
package app.elnetia

import tkmv.R

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activity.BitmapCache
import app.activity.TextZoomSettings
import app.base.BaseActivity
import app.callbacks.ActionCallback
import app.image.ImageLoadRequest
import android.view.ViewGroup
import tkmv.core.uihelper.MyRowAdapterInterface
import app.viewer.MultiClickListener
import jp.quasatro.util.MyLog
import java.util.ArrayList
import tkmv.model.ListItem
import tkmv.model.Theme

class CommentListAdapter(
    private val activity: BaseActivity,
    override val items: ArrayList<ListItem>,
    listener: ActionCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MyRowAdapterInterface {

    @JvmField
    val listener: (Int) -> Unit
    private val inflater: LayoutInflater

    init {
        this.listener = { position -> listener.invoke(position) }
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder as CommentRowHolder
        val item = items[position]

        row.cell.setVisibility(View.VISIBLE)
        val labelView = row.label
        val thumbView = row.thumb

        val imageUrl = item.imageUrl
        thumbView.setTag(imageUrl)
        // A cached bitmap shows at once. On a miss the thumbnail keeps its space but is hidden and
        // cleared of any bitmap from a recycled bind, and a failure to start the load is only
        // logged. A null URL removes the thumbnail from the layout.
        if (imageUrl != null) {
            val cachedBitmap = BitmapCache.get(imageUrl)
            if (cachedBitmap != null) {
                thumbView.setImageBitmap(cachedBitmap)
                thumbView.setVisibility(View.VISIBLE)
            } else {
                thumbView.setVisibility(View.INVISIBLE)
                thumbView.setImageBitmap(null)

                try {
                    ImageLoadRequest(activity, thumbView, item, imageUrl, 96).start()
                } catch (t: Throwable) {
                    MyLog.e(t)
                }
            }
        } else {
            thumbView.setVisibility(View.GONE)
        }

        val thumbLayoutParams = thumbView.getLayoutParams()
        val totalWidth = row.recyclerParent.getWidth()
        val widthMargin = 20 // 横方向マージンの合計
        // Square thumbnail: a 320 px list gives (320 - 20) / 3 = 100 px per side, with integer
        // division truncating.
        val singleWidth = (totalWidth - widthMargin) / numOfColumns
        thumbLayoutParams.width = singleWidth
        thumbLayoutParams.height = singleWidth
        thumbView.setLayoutParams(thumbLayoutParams)

        var textColor = Theme.titleTextColor
        // An empty title shows a fixed prompt in the date color instead of the title color.
        if (item.title.length == 0) {
            labelView.setText("コメントを入力する")

            textColor = Theme.dateTextColor
        } else {
            labelView.setText(item.title)
        }
        labelView.setTextColor(textColor)
        labelView.setTextSize(TextZoomSettings.textSizeMedium)
        labelView.setGravity(Gravity.FILL)

        // リスナ
        row.cell.setTag(position)

        val rowView = row.itemView

        rowView.setPadding(0, 2, 0, 2)

        val divider = row.divider
        // The divider shows only when a next item exists and is not a folder type. Otherwise it is
        // INVISIBLE, so unlike in the album list it keeps its space.
        if (position + 1 < items.size) {
            val nextItem = items[position + 1]
            if (!nextItem.isFolderType()) {
                divider.setVisibility(View.VISIBLE)
                divider.setBackgroundColor(Theme.listDividerColor)
            } else {
                divider.setVisibility(View.INVISIBLE)
            }
        } else {
            divider.setVisibility(View.INVISIBLE)
        }

        // アイテム選択時の背景色
        if (row.selectorDrawable == null) {
            val drawable = StateListDrawable()
            drawable.addState(intArrayOf(android.R.attr.state_selected), ColorDrawable(Theme.mainViewListBgColorForSelection))
            drawable.addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(Theme.mainViewListBgColorForSelection))
            drawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Theme.mainViewListBgColorForSelection))
            drawable.addState(StateSet.WILD_CARD, ColorDrawable(Theme.mainViewListBgColor))
            row.selectorDrawable = drawable
        }
        rowView.setBackgroundDrawable(row.selectorDrawable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowView = inflater.inflate(R.layout.comment_row, null)

        val holder: CommentRowHolder = CommentRowHolder(rowView, parent as RecyclerView)

        // These lookups fill the holder fields that every bind reads; cell, thumb and label use
        // the ids cell1, thumb1 and label1.
        holder.cell = rowView.findViewById<LinearLayout>(R.id.cell1)
        holder.thumb = rowView.findViewById<ImageView>(R.id.thumb1)
        holder.label = rowView.findViewById<TextView>(R.id.label1)

        holder.divider = rowView.findViewById<View>(R.id.divider)

        // リスナ
        rowView.setOnClickListener(MultiClickListener(this, 7, holder))

        return holder
    }

    companion object {
        private val numOfColumns: Int = 3
    }
}
