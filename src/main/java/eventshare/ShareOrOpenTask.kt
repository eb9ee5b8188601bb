package eventshare

import app.detail.DetailCommentActions
import app.toppage.CommentLauncher
import jp.quasatro.util.TkUtil
import tkmv.ui.DetailActivity
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * kind 2: 引用テキストを作成して渡す
 * それ以外: テキストの共有
 */
class ShareOrOpenTask : () -> Any? {

    val kind: Int

    val owner: Any?
    val payload: Any?
    val extra: Any?

    /**
     * Here the text goes into extra and the Serializable into owner.
     */
    constructor(text: String?, owner: Serializable?, payload: Any?, kind: Int) {
        this.kind = kind
        this.extra = text
        this.owner = owner
        this.payload = payload
    }

    /**
     * Every kind runs its action and returns Unit.
     */
    override fun invoke(): Any? {
        onOptionsItemSelected()
        return Unit
    }

    fun onOptionsItemSelected() {
        when(kind) {
            2 -> {
                val extra = this.extra as String
                // 末尾の空行は除外する
                val lines = extra.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                @Suppress("UNCHECKED_CAST")
                val sb = this.owner as Ref.ObjectRef<Any?>
                lines.forEach {
                    // Each line gets a "> " prefix and a newline and is appended to what sb.element
                    // already holds. For example, "a\nb\n\n" splits to a, b and two empty strings.
                    // The empty ones are dropped, which adds "> a\n> b\n". Blank lines in the
                    // middle are kept as "> ".
                    sb.element = (sb.element as String?) + "> " + it + "\n"
                }
                val owner = this.payload as DetailCommentActions
                // matches() must cover the whole URL, so any http or https view_event.pl address
                // with a query goes to quoteToEvent.
                if ("https?://mixi\\.jp/view_event\\.pl.*".toRegex().matches(owner.activity.currentUrl)) {
                    CommentLauncher(owner.activity).composeEventComment(sb.element as String)
                }
                else {
                    CommentLauncher(owner.activity).composeBbsComment(sb.element as String)
                }
            }
            else -> {
                val title = this.extra as String?
                val owner = this.owner as String
                // A null or empty title, or one equal to the shared text, is passed as "".
                val sc = if (title.isNullOrEmpty() || title == owner) {
                    ""
                }
                else {
                    title
                }

                TkUtil.doShareAsText(this.payload as DetailActivity, owner, sc)
            }
        }
    }
}
