package emojipicker

import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import tkmv.R

/**
 * One emoji cell of the picker grid (layout emoji_layout).
 */
internal class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.emoji_image)
    val button: Button = view.findViewById(R.id.emoji_button)
}
