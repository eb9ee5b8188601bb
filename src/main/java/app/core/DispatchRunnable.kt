/*
 * Appends quoted text to a compose screen's body_input editor, or sends a JSON-RPC post for a
 * diary entry, depending on the opcode. Both quoting branches split text on newlines, prefix each
 * line with "> " and a newline, build the result onto a starting string, then append it after
 * whatever the editor already holds. The else branch hands the JSON body, a secret taken from
 * DiaryParams and a PostResultCallback to the controller's activity.
 */
package app.core

import tkmv.R

import android.view.View
import android.widget.EditText
import app.net2.ApiRequestBuilder
import app.ui.handlers.DetailCommentController
import app.ui.handlers.DiaryParams
import app.ui.handlers.PostResultCallback
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import org.json.JSONObject
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.compose.ComposeActivityForCommunityComment
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * One Runnable serves several unrelated jobs. The opcode picks the branch, and receiver, argument
 * and extra are cast to whatever that branch expects. A mismatched combination fails with
 * ClassCastException when run() executes. 7 and 8 quote a comment into the reply editor; any
 * other opcode takes the else branch (diary like).
 */
class DispatchRunnable(val receiver: Any, val argument: Any, val extra: Any, val opcode: Int) : Runnable {

    /**
     * Locals are declared once up front and reused by both quoting branches; some are shadowed
     * inside them.
     */
    public override fun run() {
        var defaultComment: String
        var commentHtml: String
        var activity: ComposeActivityForCommentReply
        var comment: StringBuilder
        var splits: List<String>
        var list : List<String>
        var i: Int
        var view: View
        var text: EditText
        var splitsArray: Array<String>
        var length: Int

        when (this.opcode) {
            7 -> {
                // The receiver string is the starting text that each quoted line is added onto.
                defaultComment= this.receiver as String
                commentHtml = this.argument as String
                activity = this.extra as ComposeActivityForCommentReply

                val forReplyBody = StringUtil.extractMatchString("<dd>(.*?)</dd>", commentHtml)
                // Break tags become newlines before tags are stripped, so the reply body keeps its
                // line structure for the split below.
                val brPattern = Pattern.compile("(<br />)|(<br>)")
                val brMatcher = brPattern.matcher(forReplyBody)
                val forReplyBodyNoBr = brMatcher.replaceAll("\n")
                val forReplyBodyPlain = StringUtil.unescapeHtmlSpecialChars(StringUtil.stripTags(forReplyBodyNoBr))
                val nlPattern = Pattern.compile("\n")

                val input = forReplyBodyPlain

                // Split the plain text into lines
                val m = nlPattern.matcher(input)
                // This manual split keeps empty pieces, including a trailing one: "a\n\nb\n" gives
                // "a", "", "b", "" (the last from substring(5,5)). Text with no newline becomes a
                // single piece.
                if (!m.find()) {
                    splits = listOf(input.toString())
                } else {
                    val list = ArrayList<String>(10)
                    var index = 0
                    do {
                        list.add(input.subSequence(index,  m.start()).toString())
                        index =  m.end()
                    } while (m.find())
                    list.add(input.subSequence(index, input.length).toString())
                    splits = list
                }

                // This is the outer list; the one built in the else block above is a separate
                // local.
                list= splits

                // Quote every non-empty line
                splitsArray = list.toTypedArray()
                length = splitsArray.size
                var i = 0
                while (i < length) {
                    val string = splitsArray[i]
                    // Empty lines are skipped here, so "a\n\nb\n" adds only "> a\n> b\n" after the
                    // starting text.
                    if (string.length > 0) {
                        comment = StringBuilder().append(defaultComment).append("> ").append(string)
                        comment.append("\n")
                        defaultComment = comment.toString()
                    }
                    i++
                }
                view = activity.findViewById(R.id.body_input)
                text = view as EditText
                // Existing editor text is kept, and the quote is appended after it rather than
                // replacing it.
                comment = StringBuilder().append(text.text.toString()).append(defaultComment)
                text.setText(comment.toString())
            }
            8 -> {
                val body = this.receiver as String
                // Argument order differs from opcode 7: here the receiver is the body to quote and
                // the argument is the starting text.
                var defaultComment = this.argument as String
                var activity = this.extra as ComposeActivityForCommunityComment

                val commentIds= ComposeActivityForCommunityComment.communityIds

                val nlPattern = Pattern.compile("\n")

                val input = body

                // Split the body into lines
                val m = nlPattern.matcher(input)
                if (!m.find()) {
                    splits = listOf(input.toString())
                } else {
                    val list = ArrayList<String>(10)
                    var index = 0
                    do {
                        list.add(input.subSequence(index,  m.start()).toString())
                        index =  m.end()
                    } while (m.find())
                    list.add(input.subSequence(index, input.length).toString())
                    splits = list
                }

                // Quote every line
                splitsArray = splits.toTypedArray()
                length = splitsArray.size
                i = 0

                // Unlike opcode 7, empty lines are quoted too, so "a\n\nb" adds "> a\n> \n> b\n".
                while (i < length) {
                    comment = StringBuilder().append(defaultComment).append("> ").append(splitsArray[i])
                    comment.append("\n")
                    defaultComment = comment.toString()
                    i++
                }

                view = activity.findViewById(R.id.body_input)
                text = view as EditText
                comment = StringBuilder().append(text.text.toString()).append(defaultComment)
                text.setText(comment.toString())
            }

            else -> {
                // Any opcode other than 7 or 8 lands here and needs a DetailCommentController,
                // JSONObject and DiaryParams, in that order.
                val handler: DetailCommentController = this.receiver as DetailCommentController
                val jSONObject: JSONObject = this.argument as JSONObject
                val dip: DiaryParams = this.extra as DiaryParams
                val sb: String = jSONObject.toString()
                // The url field is used as the secret query parameter; the !! below throws
                // NullPointerException when it is null.
                val secret = dip.url as String?
                MyLog.i("json : [${sb}]")
                // runDeferredLoad is called on the activity before the post is sent.
                handler.activity.runDeferredLoad()
                MyLog.d("Diary Iine Start")
                // This is Kotlin's scope function run with a lambda, not a recursive call to
                // Runnable.run; the block executes once, immediately.
                this.run {
                    // The result goes to a PostResultCallback built with the controller and 0; the
                    // two nulls fill the intervening parameters.
                    handler.activity.postJsonRpc(
                        "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=" + secret!!,
                        sb,
                        "\u9001\u4fe1\u4e2d\u3067\u3059...",
                        null,
                        null,
                        PostResultCallback(handler, 0)
                    )
                }
                return
            }
        }
    }
}
