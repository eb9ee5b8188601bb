/*
 * Carries out one of three screen actions picked by kind, casting receiver and argument to
 * different types for each kind. Kind 4 expects a DetailCommentActions receiver and a
 * Ref.ObjectRef holding a String, kind 5 a String comment id and a DetailCommentActions, and any
 * other kind a String array and a MultiSelectActivity. invoke delegates to perform, and a
 * mismatched type throws ClassCastException.
 */
package R

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import app.toppage.CommentLauncher
import app.detail.DetailCommentActions
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import tkmv.ui.MultiSelectActivity

/**
 * [kind] で処理を切り替える小さなアクション群。
 */
class ActionTask(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Handles kinds 4 (reply to a comment), 5 (report a comment) and any other kind (return the
     * selected URLs).
     */
    fun perform() {
        val argument = this.argument
        val receiver = this.receiver
        when (kind) {
            4 -> {
                val detailCommentActions = receiver as DetailCommentActions
                val url = detailCommentActions.activity.currentUrl
                // matches needs the whole URL to fit, so an http or https event-view page with any
                // query string goes to the event composer and every other page to the BBS
                // composer.
                val isEvent = Regex("https?://mixi\\.jp/view_event\\.pl.*").matches(url)
                val activity = detailCommentActions.activity
                if (isEvent) {
                    // The Ref's element is read when perform runs, so the launcher gets the String
                    // held at that moment, not at construction.
                    CommentLauncher(activity).composeEventComment((argument as Ref.ObjectRef<*>).element as String)
                } else {
                    CommentLauncher(activity).composeBbsComment((argument as Ref.ObjectRef<*>).element as String)
                }
            }

            5 -> {
                val commentId = receiver as String
                if (commentId.length == 0) {
                    Toast.makeText((argument as DetailCommentActions).activity, "通報対象のコメントが見つかりませんでした", 0).show()
                } else {
                    val detailCommentActions2 = argument as DetailCommentActions
                    // A URL without a comm_id query parameter yields null and ends in a toast
                    // instead of a report.
                    val communityId = TkUtil.getParamsFromUrl(detailCommentActions2.activity.currentUrl).get("comm_id") as String?
                    val detailActivity = detailCommentActions2.activity
                    if (communityId == null) {
                        Toast.makeText(detailActivity, "通報対象のコミュニティが見つかりませんでした", 0).show()
                    } else {
                        // An encoded colon joins the community and comment ids, so comm_id 12 and
                        // comment 34 give keys=12%3A34, and the current page URL is encoded into
                        // the from parameter.
                        val urlToken = "https://mixi.jp/support_report.pl?type=bbs_comment&keys=" + communityId + "%3A" + commentId +
                                "&from=" + StringUtil.urlEncode(detailActivity.currentUrl)
                        val view = detailActivity.findViewById<View>(tkmv.R.id.web_view)
                        (view as WebView).loadUrl(urlToken)
                    }
                }
            }

            else -> {
                val intent = Intent()
                intent.putExtra("SELECTED_URL_LIST", receiver as Array<String>?)
                intent.putExtra("ACTION", 1)
                val multiSelectActivity: Activity = argument as MultiSelectActivity
                // -1 is Activity.RESULT_OK, and finish hands the intent back to the calling
                // activity.
                multiSelectActivity.setResult(-1, intent)
                multiSelectActivity.finish()
            }
        }
    }

    /**
     * Every kind runs perform and returns Unit.
     */
    override fun invoke(): Any? {
        val argument = this.argument
        val receiver = this.receiver
        return when (kind) {
            4 -> {
                perform()
                Unit
            }
            5 -> {
                perform()
                Unit
            }
            else -> {
                perform()
                Unit
            }
        }
    }
}
