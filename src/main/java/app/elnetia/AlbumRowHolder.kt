/*
 * Holds the views of one album picker row, looked up once at construction: three cells, each with
 * a thumbnail and a label, plus a divider. It also keeps the RecyclerView whose width sizes the
 * thumbnails.
 */
package app.elnetia

import tkmv.R

import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class AlbumRowHolder(itemView: View, parent: RecyclerView) : RecyclerView.ViewHolder(itemView) {

    val recyclerParent: ViewGroup = parent

    val cell1: LinearLayout = itemView.findViewById(R.id.cell1)
    val thumb1: ImageView = itemView.findViewById(R.id.thumb1)
    val label1: TextView = itemView.findViewById(R.id.label1)

    val cell2: LinearLayout = itemView.findViewById(R.id.cell2)
    val thumb2: ImageView = itemView.findViewById(R.id.thumb2)
    val label2: TextView = itemView.findViewById(R.id.label2)

    val cell3: LinearLayout = itemView.findViewById(R.id.cell3)
    val thumb3: ImageView = itemView.findViewById(R.id.thumb3)
    val label3: TextView = itemView.findViewById(R.id.label3)

    val divider: View = itemView.findViewById(R.id.divider)

    /**
     * Null until the adapter's first bind of this holder builds it; later binds reuse it.
     */
    var selectorDrawable: StateListDrawable? = null
}
