package eventshare

import K3.a_2
import K3.g_2
import K3.p_2
import compose.QuoteComposer
import detailmenu.DetailActivityHolder
import jp.quasatro.util.TkUtil
import tkmv.ui.DetailActivity
import java.io.Serializable
import java.security.cert.Certificate
import java.security.cert.X509Certificate

/**
 * kind 0, 1: 証明書リストの取得
 * kind 2: 引用テキストを作成して渡す
 * それ以外: テキストの共有
 */
class ShareOrOpenTask : () -> Any? {

    val kind: Int

    val owner: Any?
    val payload: Any?
    val extra: Any?

    constructor(owner: g_2?, payload: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
        this.extra = extra
    }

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
     * Kinds 0 and 1 return the certificate list; every other kind runs its action and returns
     * Unit.
     */
    override fun invoke(): Any? {
        return when(kind) {
            0,
            1 -> loadCertificates()

            else -> {
                onOptionsItemSelected()
                Unit
            }
        }
    }

    fun loadCertificates(): List<*> {
        when(kind) {
            0 -> {
                val owner = this.owner as g_2
                @Suppress("UNCHECKED_CAST")
                var mCertsOrg = this.payload as List<Certificate>
                // With no b on the owner, the payload list is returned unchanged. Every entry must
                // be an X509Certificate or the cast below throws.
                if (owner.b != null) {
                    mCertsOrg = owner.b!!.c(this.extra as String, mCertsOrg)
                }

                return mCertsOrg.map {
                    it as X509Certificate
                }
            }
            else -> {
                val owner = this.owner as g_2
                // Kind 1 requires owner.b to be set; the !! throws otherwise.
                val cleaner = owner.b!!
                val task = this.payload as p_2

                val conn = task.a()
                return cleaner.c((this.extra as a_2).i.d, conn)
            }
        }
    }

    fun onOptionsItemSelected() {
        when(kind) {
            2 -> {
                val extra = this.extra as String
                // 末尾の空行は除外する
                val lines = extra.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                @Suppress("UNCHECKED_CAST")
                val sb = this.owner as r3.t_2<Any?>
                lines.forEach {
                    // Each line gets a "> " prefix and a newline and is appended to what sb.a
                    // already holds. For example, "a\nb\n\n" splits to a, b and two empty strings.
                    // The empty ones are dropped, which adds "> a\n> b\n". Blank lines in the
                    // middle are kept as "> ".
                    sb.a = (sb.a as String?) + "> " + it + "\n"
                }
                val owner = this.payload as DetailActivityHolder
                // matches() must cover the whole URL, so any http or https view_event.pl address
                // with a query goes to quoteToEvent.
                if ("https?://mixi\\.jp/view_event\\.pl.*".toRegex().matches(owner.activity.url)) {
                    QuoteComposer(owner.activity, 0).quoteToEvent(sb.a as String)
                }
                else {
                    QuoteComposer(owner.activity, 0).quote(sb.a as String)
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
