package app.core

import tkmv.R

import A3.t0_2
import androidx.fragment.app.e0_2
import androidx.fragment.app.j0_2
import android.graphics.Rect
import android.view.View
import android.webkit.ValueCallback
import android.widget.EditText
import com.amazon.device.ads.DtbOmSdkSessionManager
import concurrency.CompletionForwarder
import concurrency.ExecutorHolder
import diary.LikeHandler
import diary.LikeResultCallback
import emoji.DefaultFontLoader
import fontconfig.FontConfigFactory
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import listutil.ListFactory
import loading.LoadCallback
import org.json.JSONObject
import ref.ValueRef
import session.ViewPurpose
import tasks.Task
import tasks.TaskSource
import textutil.SplitHelper
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.compose.ComposeActivityForCommunityComment
import viewstate.ViewStates
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.regex.Pattern

/**
 * One Runnable serves several unrelated jobs. The opcode picks the branch, and receiver, argument
 * and extra are cast to whatever that branch expects. A mismatched combination fails with
 * ClassCastException when run() executes. Any opcode other than 0 to 8 takes the else branch.
 */
class DispatchRunnable(val receiver: Any, val argument: Any, val extra: Any, val opcode: Int) : Runnable {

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
            0 -> {
                val fontLoader: DefaultFontLoader = this.receiver as DefaultFontLoader
                val callback: LoadCallback = this.argument as LoadCallback
                val arg: ThreadPoolExecutor = this.extra as ThreadPoolExecutor
                // A null config is turned into an exception, so it goes through the same failure
                // path as any error thrown while loading.
                try {
                    val config: FontConfig? = FontConfigFactory.create(fontLoader.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader: FontMetadataLoader = config.loader as FontMetadataLoader
                    // The executor is assigned under the loader's own lock, and this happens
                    // before load() is called.
                    synchronized(metadataLoader.lock) { metadataLoader.executor = arg }
                    config.loader.load(ExecutorLoadCallback(callback, arg))
                    return
                } catch (th: Throwable) {
                    callback.onFailed(th)
                    arg.shutdown()
                    return
                }
            }
            1 -> {
                val list2: MutableList<j0_2> = this.receiver as MutableList<j0_2>
                val operation: j0_2 = this.argument as j0_2
                val controller: androidx.fragment.app.j_2 = this.extra as androidx.fragment.app.j_2
                // The operation is removed before its state is applied. A second run for the same
                // operation finds it gone and does nothing.
                if (list2.contains(operation)) {
                    list2.remove(operation)
                    val view2: View = operation.c_3.F
                    ViewStates.applyState(operation.a, view2)
                    return
                }
                return
            }
            2 -> {
                val impl: e0_2 = this.receiver as e0_2
                val view3: View = this.argument as View
                val rect: Rect = this.extra as Rect
                e0_2.g(view3, rect)
                return
            }
            3 -> {
                val controller: androidx.fragment.app.j_2 = this.receiver as androidx.fragment.app.j_2
                val view: View = this.argument as View
                val animationInfo: androidx.fragment.app.f_2 = this.extra as androidx.fragment.app.f_2
                // The view transition is ended before animationInfo.b() runs.
                controller.a.endViewTransition(view)
                animationInfo.b()
                return
            }
            4 -> {
                val adView: com.amazon.aps.ads.util.adview.g_2 = this.receiver as com.amazon.aps.ads.util.adview.g_2
                val js: String = this.argument as String
                val webView: ValueCallback<*> = this.extra as ValueCallback<*>
                com.amazon.aps.ads.util.adview.g_2.a(adView, js, webView)
                return
            }
            5 -> {
                val instance: DtbOmSdkSessionManager = this.receiver as DtbOmSdkSessionManager
                val wv: View = this.argument as View
                val webView: ViewPurpose = this.extra as ViewPurpose
                DtbOmSdkSessionManager.c(instance, wv, webView)
                return
            }
            6 -> {
                val callable: Callable<*> = this.receiver as Callable<*>
                val executor: Executor = this.argument as Executor
                val source: TaskSource = this.extra as TaskSource
                val executorService: ExecutorService = ExecutorHolder.executor
                // If call() throws, or returns something that is not a Task, the exception goes to
                // the source's task instead of escaping run().
                try {
                    val task: Task = callable.call() as Task
                    val listener = CompletionForwarder(2, source)
                    task.addListener(executor, listener)
                } catch (exception: Exception) {
                    source.task.setError(exception)
                }
                return
            }
            7 -> {
                defaultComment= this.receiver as String
                commentHtml = this.argument as String
                activity = this.extra as ComposeActivityForCommentReply

                // Non-greedy match, so only the first <dd>...</dd> body is taken.
                val forReplyBody = StringUtil.extractMatchString("<dd>(.*?)</dd>", commentHtml)
                // Line breaks are turned into newlines before tags are stripped. Stripping first
                // would lose them.
                val brPattern = Pattern.compile("(<br />)|(<br>)")
                val brMatcher = brPattern.matcher(forReplyBody)
                val forReplyBodyNoBr = brMatcher.replaceAll("\n")
                val forReplyBodyPlain = StringUtil.unescapeHtmlSpecialChars(StringUtil.stripTags(forReplyBodyNoBr))
                val nlPattern = Pattern.compile("\n")

                val input = forReplyBodyPlain

                // Split the plain text into lines
                SplitHelper.checkLimit(0)
                val m = nlPattern.matcher(input)
                // This manual split keeps empty pieces, including a trailing one, unlike
                // String.split. For example, "a\n\nb\n" gives ["a", "", "b", ""]. Input with no
                // newline gives a one-element list.
                if (!m.find()) {
                    splits = ListFactory.single(input.toString()) as List<String>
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

                list= splits

                // Quote every non-empty line
                splitsArray = list.toTypedArray()
                length = splitsArray.size
                var i = 0
                while (i < length) {
                    val string = splitsArray[i]
                    // Empty lines are skipped. With an empty prefix, "a\n\nb" becomes "> a\n>
                    // b\n". Quoted lines are added after the initial defaultComment text.
                    if (string.length > 0) {
                        comment = StringBuilder().append(defaultComment).append("> ").append(string)
                        comment.append("\n")
                        defaultComment = comment.toString()
                    }
                    i++
                }
                view = activity.findViewById(R.id.body_input)
                text = view as EditText
                // The quote is appended to what the editor already holds, not put in its place.
                comment = StringBuilder().append(text.text.toString()).append(defaultComment)
                text.setText(comment.toString())
            }
            8 -> {
                val body = this.receiver as String
                var defaultComment = this.argument as String
                var activity = this.extra as ComposeActivityForCommunityComment

                val commentIds= ComposeActivityForCommunityComment.communityIds

                val nlPattern = Pattern.compile("\n")

                val input = body

                // Split the body into lines
                SplitHelper.checkLimit(0)
                val m = nlPattern.matcher(input)
                if (!m.find()) {
                    splits = ListFactory.single(input.toString()) as List<String>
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

                // Unlike opcode 7, empty lines are quoted too. "a\n\nb" becomes "> a\n> \n> b\n".
                // A trailing newline in body adds a final "> \n".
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
                val handler : LikeHandler = this.receiver as LikeHandler
                val jSONObject: JSONObject = this.argument as JSONObject
                val dip: ValueRef = this.extra as ValueRef
                val sb: String = jSONObject.toString()
                // dip.url must be non-null. Otherwise the !! below throws, after showProgress has
                // already run.
                val secret = dip.url as String?
                MyLog.i("json : [${sb}]")
                handler.activity.showProgress()
                MyLog.d("Diary Iine Start")
                this.run {
                    // The JSON text is sent as the request body, and the secret is sent in the
                    // query string.
                    handler.activity.postRequest(
                        "https://mixi.jp/system/rpc.json?auth_type=postkey&secret=" + secret!!,
                        sb,
                        "\u9001\u4fe1\u4e2d\u3067\u3059...",
                        null,
                        null,
                        LikeResultCallback(handler, 0)
                    )
                }
                return
            }
        }
    }
}
