/*
 * Binds ListItem rows into a RecyclerView for an album picker: album-list rows show up to three
 * thumbnail cells, and other rows show one text label. Each bind fills the AlbumRowHolder's views,
 * sets the divider from the next item's kind, and gives the row a per-holder selection background.
 * Thumbnails come from BitmapCache or, on a miss, from a started ImageLoadRequest. Cell taps go to
 * the activity's click listener, and whole-row taps go to a MultiClickListener.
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
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.activity.BitmapCache
import app.activity.TextZoomSettings
import app.compose.AlbumItemClickAdapter
import app.image.ImageLoadRequest
import tkmv.core.uihelper.MyRowAdapterInterface
import app.viewer.MultiClickListener
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkUtil
import java.util.ArrayList
import tkmv.compose.AlbumPhotoPicker
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.Theme

class AlbumListAdapter(
    private val activity: AlbumPhotoPicker,
    override val items: ArrayList<ListItem>,
    listener: AlbumItemClickAdapter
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
        val row = holder as AlbumRowHolder
        val rowView = row.itemView

        val item = items[position]
        // Album-list rows: cell N shows only if the nested list has at least N entries, otherwise
        // it is INVISIBLE so the remaining cells keep their places. Example: two entries show
        // cells 1 and 2 and hide cell 3.
        if (item.type === ElementKind.ALBUM_LIST) {
            val listItems = item.items
            val albumSize = listItems.size
            val recyclerParent = row.recyclerParent
            
            if (albumSize >= 1) {
                row.cell1.setVisibility(View.VISIBLE)
                bindAlbumCell(recyclerParent, listItems[0], row.label1, row.thumb1)
                row.cell1.setOnClickListener(activity.clickListener)
                // The tag is the row position, not the entry index, so all three cells of a row
                // carry the same tag.
                row.cell1.setTag(position)
            } else {
                row.cell1.setVisibility(View.INVISIBLE)
            }
            if (listItems.size >= 2) {
                row.cell2.setVisibility(View.VISIBLE)
                bindAlbumCell(recyclerParent, listItems[1], row.label2, row.thumb2)
                row.cell2.setOnClickListener(activity.clickListener)
                row.cell2.setTag(position)
            } else {
                row.cell2.setVisibility(View.INVISIBLE)
            }
            if (listItems.size >= 3) {
                row.cell3.setVisibility(View.VISIBLE)
                bindAlbumCell(recyclerParent, listItems[2], row.label3, row.thumb3)
                row.cell3.setOnClickListener(activity.clickListener)
                row.cell3.setTag(position)
            } else {
                row.cell3.setVisibility(View.INVISIBLE)
            }
        } else {
            // Any other type gives a text-only row: the label gets a fixed height, and the
            // thumbnail and cells 2 and 3 are GONE. No click listener is set on cell1 here, so one
            // set by an earlier album bind of this holder stays.
            row.cell1.setVisibility(View.VISIBLE)
            row.cell1.setTag(position)

            row.label1.setText(item.title)
            val lp = row.label1.getLayoutParams()
            lp.height = TkUtil.dipToPixel(activity, 50)
            row.label1.setLayoutParams(lp)

            row.thumb1.setVisibility(View.GONE)

            row.cell2.setVisibility(View.GONE)

            row.cell3.setVisibility(View.GONE)
        }

        rowView.setPadding(0, 2, 0, 2)

        // The divider shows only when a next item exists and is not a folder type; with 4 items,
        // position 3 has no next item and hides it. GONE frees its space.
        val i = position + 1
        val size = items.size
        val divider = row.divider
        if (i < size) {
            val nextItem = items[i]
            if (nextItem.isFolderType()) {
                divider.setVisibility(View.GONE)
            } else {
                divider.setVisibility(View.VISIBLE)
                divider.setBackgroundColor(Theme.listDividerColor)
            }
        } else {
            divider.setVisibility(View.GONE)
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
        // With no parent passed, the root's layout_ attributes from the XML are not applied.
        val rowView = inflater.inflate(R.layout.album_picker_row, null)

        val holder = AlbumRowHolder(rowView, parent as RecyclerView)

        // リスナ
        rowView.setOnClickListener(MultiClickListener(this, 6, holder))
        return holder
    }

    private fun bindAlbumCell(
        recyclerParent: ViewGroup,
        item: ListItem,
        labelTextView: TextView,
        imageView: ImageView
    ) {
        val imageUrl = item.imageUrl
        // Set even when null, so a recycled view loses the URL from its previous bind.
        imageView.setTag(imageUrl)
        if (imageUrl != null) {
            // キャッシュがあればそれを使う
            val cachedBitmap = BitmapCache.get(imageUrl)
            if (cachedBitmap != null) {
                imageView.setImageBitmap(cachedBitmap)
                imageView.setVisibility(View.VISIBLE)
            } else {
                // On a cache miss the view keeps its space but is hidden and cleared, so a
                // recycled view shows no stale bitmap. A failure to start the load is only logged,
                // and binding goes on.
                imageView.setVisibility(View.INVISIBLE)
                imageView.setImageBitmap(null)

                try {
                    ImageLoadRequest(activity, imageView, item, imageUrl, 96).start()
                } catch (t: Throwable) {
                    MyLog.e(t)
                }
            }
        } else {
            imageView.setVisibility(View.GONE)
        }

        // Layout
        val lp = imageView.getLayoutParams()
        // Square side from the parent width less 20 px, truncated: a 320 px list gives (320 - 20)
        // / 3 = 100 px.
        val singleWidth = (recyclerParent.getWidth() - 20) / numOfColumns
        lp.width = singleWidth
        lp.height = singleWidth
        imageView.setLayoutParams(lp)

        // Label
        labelTextView.setText(item.title)
        labelTextView.setTextColor(Theme.titleTextColor)
        labelTextView.setTextSize(TextZoomSettings.textSizeMedium)
        labelTextView.setGravity(Gravity.FILL)
    }

    companion object {
        private val numOfColumns: Int = 3
    }
}
