/*
 * Handles the result of one emoji image request queued by EmojiAdapter. On error it only logs the
 * throwable. On success it shows the ImageView and removes the emoji number from the adapter's
 * loadingNumbers. It also logs when the number was already gone, or when the holder has since been
 * tagged with another emoji.
 */
package emojipicker

import android.view.View
import android.widget.ImageView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

internal class EmojiLoadListener(val adapter: EmojiAdapter,
                                 val imageView: ImageView,
                                 val emojiNo: Short,
                                 val position: Int,
                                 val url: String,
                                 val lastTag: Short?,
                                 val holder: ViewHolder) : ImageRequest.Listener {
    override fun onError(request: ImageRequest, result: ErrorResult) {
        val e = result.throwable
        adapter.logger.e(e)
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        // The view is made visible before any check, even when the holder has been rebound to
        // another emoji.
        imageView.visibility = View.VISIBLE

        // 完了した場合の処理
        if (!adapter.loadingNumbers.contains(emojiNo)) {
            adapter.logger.d("<- 含まれていないものが完了した emojiNo[" + emojiNo + "] pos(" + position + ") url[" + url + "]")
        }
        else {
            // マーク済みを削除
            adapter.loadingNumbers.remove(emojiNo)

            adapter.logger.d("完了<- last[" + lastTag + "] emojiNo[" + emojiNo + "] pos(" + position + ")[" + holder.imageView.tag + "] url[" + url + "] loading[" + adapter.loadingNumbers.size + "] 残り[" + adapter.loadingNumbers.joinToString(",") + "]")
            // Each bind rewrites the tag, so a mismatch means the cell was reused for another
            // emoji before this load finished. It is only logged.
            if (holder.imageView.tag as Short != emojiNo) {
                // 最新のviewholderで出力されていない場合があるので、確認する
                // 対処：リソース開放などはせず、単にここでは skip のログだけ残す（処理自体は継続していく）
                adapter.logger.d(" skip, emojiNo[" + emojiNo + "] pos(" + position + ")[" + url + "]")
            }
        }
    }
}
