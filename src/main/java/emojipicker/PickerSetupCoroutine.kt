/*
 * Sets up the EmojiPicker screen after a short delay. It builds an eight-column grid backed by an
 * EmojiAdapter made from the picker's URL and number arrays. It then attaches ButtonClick
 * listeners with codes 0, 1 and 2 to the cancel, decide and back buttons.
 */
package emojipicker

import android.widget.Button
import android.widget.ImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import tkmv.R
import tkmv.emoji_picker.EmojiPicker

suspend fun EmojiPicker.setupPicker() {
    delay(100)
        val recyclerView = this.findViewById<RecyclerView>(android.R.id.list)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(this, 8)
        // Both values must already hold an Array<String> and a ShortArray, or these casts throw.
        // EmojiAdapter pairs them by index.
        val urlBaseList = this.urlBaseList.value as Array<String>
        val emojiNumberList = this.emojiNumberList.value as ShortArray
        val adapter = EmojiAdapter(this, urlBaseList, emojiNumberList)
        recyclerView.adapter = adapter

        val cancelButton = this.findViewById<Button>(R.id.cancel_button)
        cancelButton.setOnClickListener(ButtonClick(this, 0))

        val decideButton = this.findViewById<Button>(R.id.decide_button)
        decideButton.setOnClickListener(ButtonClick(this, 1))

        // 戻るボタンのリスナー
        val backButton = this.findViewById<ImageButton>(R.id.back_button)
        backButton.setOnClickListener(ButtonClick(this, 2))
}
