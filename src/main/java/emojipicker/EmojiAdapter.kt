package emojipicker

import E0.k_2
import F0.h_2
import P.A_2
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import e3.i_2
import app.handlers.q_2
import jp.quasatro.util.MyLogger
import jp.quasatro.util.TkUtil
import l0.F_2
import l0.e0_2
import tkmv.R
import tkmv.emoji_picker.EmojiPicker
import u0.n_2
import java.util.HashSet

/**
 * The item count comes from mUrlList only, so a shorter mEmojiNumbers throws on bind.
 */
internal class EmojiAdapter(val picker: EmojiPicker, val mUrlList: Array<String>, val mEmojiNumbers: ShortArray) : F_2() {

    val context: q_2 = picker
    /**
     * Numbers with a load in flight: added on bind and removed on success in EmojiLoadListener. A
     * number bound twice holds one entry, and the first completion clears it.
     */
    val loadingNumbers: HashSet<Short> = HashSet()
    val logger: MyLogger = MyLogger("EmojiAdapter.onBindViewHolder : ")

    val requestManager: i_2 = J1.b_2.z(A_2(12, this))

    public override fun a(): Int {
        return mUrlList.size
    }

    public override fun e(_holder: e0_2, p: Int) {
        val holder = _holder as ViewHolder
        val url = mUrlList[p]
        val emojiNo = mEmojiNumbers[p]

        val imageView = holder.imageView

        // 前回のviewholderでロードしていたイメージ番号を取得
        val lastTag = holder.imageView.tag as? Short
        // このviewholderでロード処理をしようとしているイメージ番号を保持しておく
        holder.imageView.tag = emojiNo
        // Stays hidden until the load succeeds, so a recycled view shows nothing meanwhile.
        imageView.visibility = View.INVISIBLE

        // 開始したものをマーク
        loadingNumbers.add(emojiNo)

        logger.d("開始 emojiNo[" + emojiNo + "] pos(" + p + ")[" + url + "] 残り[" + loadingNumbers.joinToString(",") + "]")

        val glide = requestManager.value as u0.i_2
        val builder = E0.i_2(imageView.context)
        builder.c = url
        builder.d = G0.b_2(imageView)
        builder.M = null
        builder.N = null
        builder.O = null
        builder.K = F0.e_2(h_2(F0.a_2(16), F0.a_2(16)))
        builder.M = null
        builder.N = null
        builder.O = null
        builder.e = EmojiLoadListener(this, imageView, emojiNo, p, url, lastTag, holder)
        val request: k_2 = builder.a()
        (glide as n_2).b(request)
    }

    public override fun f(parent: RecyclerView, viewType: Int): e0_2 {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.emoji_layout, parent, false)

        val util = TkUtil
        val emojiWidth = util.dipToPixel(context, 32)
        // Height is 10% over width and truncated. At 2 px per dip, 32 dip gives 64 px wide and 70
        // px high (70.4).
        val emojiHeight = (util.dipToPixel(context, 32) * 1.1).toInt()
        view.layoutParams = RelativeLayout.LayoutParams(emojiWidth, emojiHeight)

        val emojiPadding = util.dipToPixel(context, 0)
        view.setPadding(emojiPadding, emojiPadding, emojiPadding, emojiPadding)
        val holder = ViewHolder(view)

        // Made once per holder, not per bind. The holder is passed so the click uses whatever it
        // is bound to at that moment.
        val listener = View.OnClickListener {
            picker.onImageClick(holder, it)
        }
        holder.imageView.setOnClickListener(listener)
        holder.button.visibility = View.GONE

        return holder
    }

}
