/*
 * Adds a given comment to the end of the reply screen's body input. In mode 0 it instead passes
 * the comment to an ActionCallback through MixiAuthHelper's auth dialog.
 */
package app.compose

import android.view.View
import android.widget.EditText
import app.callbacks.ActionCallback
import app.connection.MixiAuthHelper
import tkmv.R
import tkmv.compose.ComposeActivityForCommentReply

/**
 * コメント返信画面でコメントを追記するRunnable実装。
 */
class AppendCommentTask(
    /** 親Activityを指す。 */
    private val activity: ComposeActivityForCommentReply,
    /** 追記対象のコメントを指す。 */
    private val defaultComment: String,
    /** 自身が担う処理を表す。 */
    private val mode: Int) : Runnable {

    /**
     * コメントを追記する。
     */
    override fun run() {
        // In mode 0, the edit is left to the callback given to showAuthDialog; any other mode
        // value writes the text at once.
        when (mode) {
            /** 認証を経由する場合 */
            0 -> {
                /** MixiAuthHelperインスタンスを生成する。 */
                val mah = MixiAuthHelper(activity, false)

                /** ActionCallbackを渡して処理を開始する。 */
                mah.showAuthDialog(ActionCallback(activity, 5, defaultComment))

            }
            /** 上記以外なら */
            else -> {
                /** コメントを差し込み、表示させる。 */
                val text = activity.findViewById<View>(R.id.body_input) as EditText
                // The comment is added after the existing text, not in place of it: "ab" plus "cd"
                // gives "abcd".
                text.setText(text.text.toString() + defaultComment)

            }
        }
    }
}
