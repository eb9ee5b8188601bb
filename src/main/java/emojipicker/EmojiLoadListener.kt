package emojipicker

import E0.j_2
import E0.s_2
import android.view.View
import android.widget.ImageView

internal class EmojiLoadListener(val adapter: EmojiAdapter,
                                 val imageView: ImageView,
                                 val emojiNo: Short,
                                 val position: Int,
                                 val url: String,
                                 val lastTag: Short?,
                                 val holder: ViewHolder) : j_2 {
    /**
     * A failure is only logged. The image stays INVISIBLE and emojiNo stays in loadingNumbers.
     */
    public override fun a(target: E0.f_2) {
        val e = target.c
        adapter.logger.e(e)
    }

    public override fun b(resource: s_2) {
        imageView.visibility = View.VISIBLE

        // 完了した場合の処理
        if (!adapter.loadingNumbers.contains(emojiNo)) {
            adapter.logger.d("<- 含まれていないものが完了した emojiNo[" + emojiNo + "] pos(" + position + ") url[" + url + "]")
        }
        else {
            // マーク済みを削除
            adapter.loadingNumbers.remove(emojiNo)

            adapter.logger.d("完了<- last[" + lastTag + "] emojiNo[" + emojiNo + "] pos(" + position + ")[" + holder.imageView.tag + "] url[" + url + "] loading[" + adapter.loadingNumbers.size + "] 残り[" + adapter.loadingNumbers.joinToString(",") + "]")
            // The tag holds the emoji number from the latest bind. If the holder was rebound
            // meanwhile, the view already belongs to another emoji, and this is only logged.
            if (holder.imageView.tag as Short != emojiNo) {
                // 最新のviewholderで出力されていない場合があるので、確認する
                // 対処：リソース開放などはせず、単にここでは skip のログだけ残す（処理自体は継続していく）
                adapter.logger.d(" skip, emojiNo[" + emojiNo + "] pos(" + position + ")[" + url + "]")
            }
        }
    }
}
