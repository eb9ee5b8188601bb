/*
 * Sends comment-related actions from the detail screen. It posts JSON-RPC requests to a URL
 * carrying the page's secret, and it opens the reply composer with the page context written to a
 * file. Muting a community member builds a JSON-RPC 2 request from the comment author's profile
 * id. Both posting paths call runDeferredLoad first and then post through the activity, with a
 * response callback attached.
 */
package app.detail

import tkmv.R

import app.toppage.DeleteResponseCallback
import app.toppage.MuteResponseCallback
import app.tracking.MixiUtils
import android.content.Intent
import android.view.View
import android.webkit.WebView
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkUtil
import org.json.JSONException
import org.json.JSONObject
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.model.BbsComment
import tkmv.parser.MZ3ParserUtil
import tkmv.parser.MixiJsonRPCWrapper
import tkmv.ui.DetailActivity
import java.text.ParseException
import java.text.SimpleDateFormat

class DetailCommentActions(@JvmField val activity: DetailActivity, @Suppress("UNUSED_PARAMETER") kind: Int) {

    ///////////////////////////////////////////////////////////////////////////
    // JSON-RPC関連
    ///////////////////////////////////////////////////////////////////////////

    fun postJsonRpc(sendingString: String, secret: String) {
        MyLog.i("json : [$sendingString]")
        // runDeferredLoad runs before anything is sent, the same order muteComment follows.
        activity.runDeferredLoad()
        MyLog.dd("start")
        // The secret is placed into the query string as given, without URL encoding.
        val url = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=$secret"
        activity.postJsonRpc(url, sendingString, "送信中です...", null, null, DeleteResponseCallback(this, 2))
    }

    fun openReplyCompose(author: String?, defaultComment: String, location: String?) {
        // A null author cancels the reply entirely. An empty author still opens the composer, only
        // without a TITLE extra.
        if (author == null) {
            return
        }
        MixiUtils.logSelectItemEvent("/create/diary_comment")
        val activity = this.activity
        val intent = Intent(activity, ComposeActivityForCommentReply::class.java)
        intent.putExtra("LOCATION", activity.currentUrl)

        val filename = "response_text_for_compose_activity_intent.html"
        // The full response text is dumped to a fixed file in app-private storage, and only the
        // file name goes into the intent. Each reply overwrites the previous dump.
        IOUtil.dumpFileToInternalStorageAppFilesDirectory(activity.applicationContext, filename, activity.responseText)
        intent.putExtra("RESPONSE_FILE_FOR_COMPOSE_ACTIVITY", filename)

        intent.putExtra("BODY", defaultComment)
        intent.putExtra("RECIPIENT_ID", location)
        intent.putExtra("TYPE", 4)

        if (!author.isEmpty()) {
            intent.putExtra("TITLE", author + "さんに返信")
        }

        val webView = activity.findViewById<View>(R.id.web_view) as WebView
        // The WebView's current vertical scroll offset is passed along to the compose activity.
        intent.putExtra("SCROLL_Y", webView.scrollY)
        activity.mySettings.launch(intent, null)
    }

    companion object {

        @JvmStatic
        @Throws(ParseException::class)
        fun toUnixTimeString(postedAt: String): String {
            // Only strings containing "/" are parsed, as yyyy/MM/dd HH:mm:ss in the default time
            // zone. Anything else is returned unchanged. Integer division truncates the
            // milliseconds, so a Date.time of 1000000000500 becomes "1000000000".
            var postedAt = postedAt

            // "/" 区切りの時刻文字列を UNIX時刻に変換する
            if (postedAt.contains("/")) {
                val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                // A string that contains "/" but does not match the pattern throws ParseException
                // to the caller.
                val d = sdf.parse(postedAt)!!
                postedAt = "" + d.time / 1000
            }
            return postedAt
        }

        // ミュートのON/OFF
        @JvmStatic
        fun muteComment(actions: DetailCommentActions, createMute: Boolean, comment: BbsComment?) {
            // A missing comment is logged and ignored, before runDeferredLoad or any request
            // happens.
            if (comment == null) {
                MyLog.ee("comment is null")
                return
            }

            val activity = actions.activity

            activity.runDeferredLoad()

            MyLog.dd(if (createMute) "ミュート開始" else "ミュート解除開始")

            // 応答から secret を手に入れる
            val wrapper = MixiJsonRPCWrapper(activity.responseText ?: "")
            val secret = wrapper.authKeyOrRpcPostKey
            // With no secret there is no valid URL to post to, so the raw JSON text is shown with
            // the error.
            if (secret.isEmpty()) {
                MyLog.ee("invalid html")
                activity.showErrorWithDetail(
                    "パラメータ取得に失敗しました。[コミュニティ メンバーミュート]",
                    wrapper.originalJsonText
                )
                return
            }
            val url = "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=$secret"
            // The request carries the current page as Referer and asks that no cached response be
            // used.
            val headers = hashMapOf("Referer" to activity.currentUrl, "Cache-Control" to "no-cache")
            val params = TkUtil.getParamsFromUrl(comment.user.profileUrl)
            // If the profile URL has no id parameter, memberId is null, and org.json's put then leaves
            // mute_member_id out of params.
            val memberId = params["id"]
            val method =
                if (createMute) "jp.mixi.community.member.mute.createEntry" else "jp.mixi.community.member.mute.deleteEntry"
            val json = MZ3ParserUtil.createJsonRPC2(method, "0")
            try {
                val paramsObj = JSONObject()
                paramsObj.put("mute_member_id", memberId)
                json.put("params", paramsObj)
                MyLog.d("json[" + json.toString(4) + "]")
            } catch (e: JSONException) {
                MyLog.e(e.message, e)
                activity.showError("JSON生成失敗")
                return
            }

            val sendingString = json.toString()
            // MuteResponseCallback receives createMute so the reply can be handled as either a
            // mute or an unmute.
            activity.postJsonRpc(url, sendingString, "送信中です...", headers, null, MuteResponseCallback(actions, createMute))
        }
    }
}
