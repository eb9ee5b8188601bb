package tkmv.emoji_picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import emojipicker.setupPicker
import kotlinx.coroutines.launch
import tkmv.R

/**
 * Emoji picker: a grid of the site's emoji images for the numbers given in EMOJI_NUMBERS (a
 * ShortArray). Up to 8 picks are returned, in order, as EMOJI_NUMBERS with RESULT_OK.
 */
class EmojiPicker : AppCompatActivity() {
    val emojiNumberList: Lazy<Any> = lazy { intent.getShortArrayExtra("EMOJI_NUMBERS") ?: ShortArray(0) }
    val urlBaseList: Lazy<Any> = lazy {
        (emojiNumberList.value as ShortArray).map { "https://img.mixi.net/img/emoji/$it.gif" }.toTypedArray()
    }
    val selectedPositions = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.emoji_picker)
        updateSelectedView()
        lifecycleScope.launch { setupPicker() }
    }

    internal fun onImageClick(holder: emojipicker.ViewHolder, v: View) {
        // At most 8 picks are kept; a tap beyond that changes nothing.
        if (selectedPositions.size < 8) {
            selectedPositions.add(holder.bindingAdapterPosition)
            updateSelectedView()
        }
    }

    fun updateSelectedView() {
        val numbers = emojiNumberList.value as ShortArray
        findViewById<TextView>(R.id.emoji_selected_text).text =
            selectedPositions.joinToString(" ") { "[" + numbers[it] + "]" } + " (" + selectedPositions.size + "/8)"
    }

    fun decide() {
        val numbers = emojiNumberList.value as ShortArray
        setResult(Activity.RESULT_OK, Intent().putExtra("EMOJI_NUMBERS", ShortArray(selectedPositions.size) { numbers[selectedPositions[it]] }))
        finish()
    }
}
