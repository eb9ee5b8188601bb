// The parts of DispatchRunnable.kt that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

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
 * Runs one of seven unrelated jobs chosen by opcode, casting receiver, argument and extra to the
 * types that opcode expects. A mismatched opcode and argument set fails with ClassCastException
 * only when run() executes. An opcode outside 0..6 falls through the when and does nothing.
 */
class DispatchRunnable(val receiver: Any, val argument: Any, val extra: Any, val opcode: Int) : Runnable {
    public override fun run() {
        when (this.opcode) {
            0 -> {
                val fontLoader: DefaultFontLoader = this.receiver as DefaultFontLoader
                val callback: LoadCallback = this.argument as LoadCallback
                val arg: ThreadPoolExecutor = this.extra as ThreadPoolExecutor
                try {
                    // A null config is turned into a thrown exception so that it reaches the same
                    // catch as any other failure: the callback is told, and the pool is shut down.
                    val config: FontConfig? = FontConfigFactory.create(fontLoader.context)
                    if (config == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val metadataLoader: FontMetadataLoader = config.loader as FontMetadataLoader
                    // The pool is stored under the loader's own lock and before load() is called,
                    // so the write is ordered with any other code that takes that lock.
                    synchronized(metadataLoader.lock) { metadataLoader.executor = arg }
                    // Results reach the caller's callback through ExecutorLoadCallback, which is
                    // handed the same pool.
                    config.loader.load(ExecutorLoadCallback(callback, arg))
                    return
                } catch (th: Throwable) {
                    // Any failure, including one from load() itself, is reported to the callback
                    // first. Only then is the pool shut down, so it takes no further tasks after
                    // the error.
                    callback.onFailed(th)
                    arg.shutdown()
                    return
                }
            }
            1 -> {
                val list2: MutableList<j0_2> = this.receiver as MutableList<j0_2>
                val operation: j0_2 = this.argument as j0_2
                val controller: androidx.fragment.app.j_2 = this.extra as androidx.fragment.app.j_2
                // Opcode 1 acts on an operation only while it is still in the list. Removing it
                // before applying the state means a second run of the same runnable finds it gone
                // and returns without doing anything.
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
                // endViewTransition releases the view from the transition held on controller.a,
                // and only after that is animationInfo.b() called.
                controller.a.endViewTransition(view)
                animationInfo.b()
                return
            }
            4 -> {
                val adView: com.amazon.aps.ads.util.adview.g_2 = this.receiver as com.amazon.aps.ads.util.adview.g_2
                val js: String = this.argument as String
                val webView: ValueCallback<*> = this.extra as ValueCallback<*>
                // Opcodes 4 and 5 pass their three values unchanged to a static method of the
                // receiver's class. That work therefore runs on whichever thread runs this
                // runnable.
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
                try {
                    // The callable runs on the current thread and must return a Task. That task's
                    // completion is then forwarded to source through CompletionForwarder, on the
                    // given executor.
                    val task: Task = callable.call() as Task
                    val listener = CompletionForwarder(2, source)
                    task.addListener(executor, listener)
                } catch (exception: Exception) {
                    // Any Exception from call() becomes the error of source's task instead of
                    // escaping run(). This includes the ClassCastException thrown when the result
                    // is not a Task. Errors are not caught.
                    source.task.setError(exception)
                }
                return
            }
        }
    }
}
