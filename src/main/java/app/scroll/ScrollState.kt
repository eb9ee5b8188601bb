package app.scroll

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

/**
 * Saves the list's scroll position (its LayoutManager state) before the list is rebuilt.
 */
fun saveScrollState(listView: RecyclerView): Parcelable? = listView.layoutManager?.onSaveInstanceState()

/**
 * Puts back a position saved by saveScrollState.
 */
fun restoreScrollState(listView: RecyclerView, state: Parcelable?) {
    listView.layoutManager?.onRestoreInstanceState(state)
}
