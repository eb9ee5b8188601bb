/*
 * Dispatches picker button clicks by code. Any code other than 0 and 1 acts as back: it removes
 * the newest entry of selectedPositions and redraws the selection.
 */
package emojipicker

import android.view.View
import tkmv.emoji_picker.EmojiPicker

/**
 * The picker's buttons: 0 cancel, 1 decide, 2 back (drops the last pick).
 */
internal class ButtonClick(private val picker: EmojiPicker, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (code) {
            0 -> picker.finish()
            1 -> picker.decide()
            else -> {
                // With nothing picked, back does nothing.
                if (picker.selectedPositions.isNotEmpty()) {
                    picker.selectedPositions.removeAt(picker.selectedPositions.size - 1)
                    picker.updateSelectedView()
                }
            }
        }
    }
}
