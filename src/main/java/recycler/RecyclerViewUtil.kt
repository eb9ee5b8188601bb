package recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Brings a list back to a saved scroll position (first visible item and its top offset); a
 * negative position means nothing was saved.
 */
object RecyclerViewUtil {
    @JvmStatic
    fun restoreScroll(recyclerView: RecyclerView, position: Int, offsetY: Int) {
        if (position < 0) {
            return
        }
        (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offsetY)
    }
}
