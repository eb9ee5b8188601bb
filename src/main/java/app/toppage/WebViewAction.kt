/*
 * A callable that acts on a single board comment. Kind 0 calls DetailCommentActions.muteComment
 * with false, kind 1 loads the comment user's profile URL in the web_view WebView, and any other
 * kind calls muteComment with true. invoke and execute behave the same, since every branch of
 * invoke calls execute.
 */
package app.toppage

import tkmv.R

import android.webkit.WebView
import app.detail.DetailCommentActions
import tkmv.model.BbsComment

class WebViewAction constructor(
    private val owner: DetailCommentActions,
    private val pageData: BbsComment,
    private val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when(kind) {
            0 -> execute()
            1 -> execute()
            else -> execute()
        }
    }

    fun execute() {
        when (kind) {
            0 -> DetailCommentActions.muteComment(
                owner,
                false,
                pageData
            )

            1 -> {
                val activity = owner.activity
                // Throws if the comment's user has no profile URL.
                activity.findViewById<WebView>(R.id.web_view).loadUrl(pageData.user.profileUrl!!)
            }

            else -> DetailCommentActions.muteComment(
                owner,
                true,
                pageData
            )
        }
    }

}
