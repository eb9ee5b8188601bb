/*
 * Toggles the tapped grid position in the adapter's selectedIds, then updates the picker's title
 * and button and redraws the grid.
 */
package app.compose

import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import tkmv.compose.GalleryImagePicker

/** ギャラリーのグリッドアイテムクリック時に選択状態をトグルする OnItemClickListener */
class GalleryItemClickListener(
    val gridView: GridView,
    val picker: GalleryImagePicker,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        which: Int,
        id: Long,
    ) {
        val adapter = gridView.adapter as GalleryImageAdapter
        val ids = adapter.selectedIds
        var deleted = -1
        // Scans the whole list; if a position appeared twice, the last index found is the one
        // removed.
        ids.forEachIndexed { i, integer ->
            if (integer != null && integer == which) {
                deleted = i
            }
        }
        if (deleted >= 0) {
            // 選択済みなので選択を解除
            ids.removeAt(deleted)
        } else {
            // Selection is capped at 20. A new tap beyond that is ignored, but the picker and the
            // grid are still refreshed.
            if (ids.size < 20) {
                // 未選択なので選択
                ids.add(which)
            }
        }

        picker.updateTitleAndButton()

        adapter.notifyDataSetChanged()
    }
}
