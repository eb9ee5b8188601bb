package app.elnetia

import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One upload-photo row (thumbnail and comment). The views are set by the adapter right after
 * construction.
 */
class CommentRowHolder(itemView: View, parent: RecyclerView) : RecyclerView.ViewHolder(itemView) {
    /** Kept so the thumbnail size can follow the list's width. */
    val recyclerParent: ViewGroup = parent
    lateinit var cell: LinearLayout
    lateinit var thumb: ImageView
    lateinit var label: TextView
    lateinit var divider: View

    /** Built on first bind and reused by later binds of this holder. */
    var selectorDrawable: StateListDrawable? = null
}
