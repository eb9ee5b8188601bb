/*
 * Fills each cell of the picker's grid from two arrays, taking a URL and an emoji number at the
 * same index. Each bind hides the cell's ImageView, tags it with the number, and adds the number
 * to loadingNumbers. It then queues a 16x16 Coil request, whose EmojiLoadListener shows the view
 * and clears the mark. The ImageLoader is created lazily on the first bind and reused after that.
 * Clicks on a cell go to the picker's onImageClick.
 */
package emojipicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import jp.quasatro.util.MyLogger
import jp.quasatro.util.TkUtil
import tkmv.R
import tkmv.emoji_picker.EmojiPicker
import java.util.HashSet

internal class EmojiAdapter(val picker: EmojiPicker, val mUrlList: Array<String>, val mEmojiNumbers: ShortArray) : RecyclerView.Adapter<ViewHolder>() {

    val context: AppCompatActivity = picker
    /**
     * EmojiLoadListener removes numbers from this set on success. Because it is a set, two
     * positions with the same number share one entry, and the first success clears it.
     */
    val loadingNumbers: HashSet<Short> = HashSet()
    val logger: MyLogger = MyLogger("EmojiAdapter.onBindViewHolder : ")

    val requestManager: Lazy<ImageLoader> = lazy { ImageLoader(context) }

    override fun getItemCount(): Int {
        // Only mUrlList is counted, but mEmojiNumbers is read at the same index, so it must be at
        // least as long.
        return mUrlList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, p: Int) {
        val url = mUrlList[p]
        val emojiNo = mEmojiNumbers[p]

        val imageView = holder.imageView

        // 前回のviewholderでロードしていたイメージ番号を取得
        val lastTag = holder.imageView.tag as? Short
        // このviewholderでロード処理をしようとしているイメージ番号を保持しておく
        holder.imageView.tag = emojiNo
        // The view stays hidden until EmojiLoadListener.onSuccess shows it, so a failed load
        // leaves the cell blank.
        imageView.visibility = View.INVISIBLE

        // 開始したものをマーク
        loadingNumbers.add(emojiNo)

        logger.d("開始 emojiNo[" + emojiNo + "] pos(" + p + ")[" + url + "] 残り[" + loadingNumbers.joinToString(",") + "]")

        val glide = requestManager.value
        // 16 x 16 px, with the listener tracking completion.
        val request = ImageRequest.Builder(imageView.context)
            .data(url)
            .target(imageView)
            .size(16, 16)
            .listener(EmojiLoadListener(this, imageView, emojiNo, p, url, lastTag, holder))
            .build()
        glide.enqueue(request)
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.emoji_layout, parent, false)

        val util = TkUtil
        val emojiWidth = util.dipToPixel(context, 32)
        // The height is 10% more than the width. For example, a 32 dp width of 64 px gives (64 *
        // 1.1).toInt() = 70 px.
        val emojiHeight = (util.dipToPixel(context, 32) * 1.1).toInt()
        view.layoutParams = RelativeLayout.LayoutParams(emojiWidth, emojiHeight)

        val emojiPadding = util.dipToPixel(context, 0)
        view.setPadding(emojiPadding, emojiPadding, emojiPadding, emojiPadding)
        val holder = ViewHolder(view)

        val listener = View.OnClickListener {
            picker.onImageClick(holder, it)
        }
        holder.imageView.setOnClickListener(listener)
        holder.button.visibility = View.GONE

        return holder
    }

}
