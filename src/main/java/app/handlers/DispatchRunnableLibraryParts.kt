// The parts of DispatchRunnable.kt that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import app.io.TaskHolder
import app.ui.handlers.FeedAdapter
import app.viewer.MainActivityBase
import android.app.job.JobParameters
import android.content.Context
import android.database.SQLException
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.j0_2
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView
import app.connection.MixiAuthHelper
import app.callbacks.ActionCallback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.socdm.adgeneration.ADGConsts
import com.socdm.adgeneration.b_2
import com.socdm.d.adgeneration.utils.LogUtils
import com.socdm.d.adgeneration.wipe.ADGWipe
import compat.HandlerFactory
import components.DeferredResult
import components.LazyValueSet
import events.EventPriority
import executors.PriorityThreadFactory
import executors.ResultFuture
import fonts.TypefaceCallback
import java.io.File
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import jp.quasatro.util.MyLog
import kotlin.math.max
import providers.ResultHolder
import scheduling.ScheduleRequest
import strictmode.PolicyViolation
import tkmv.compose.ComposeActivityForVoiceReply
import tkmv.model.ListItem
import tkmv.ui.DetailActivity
import transport.EventTransport
import transport.UploadRuntime
import uploads.UploadSender

/**
 * Runs one of several unrelated jobs selected by kind, casting target and argument to what that
 * kind expects. Kinds with no branch, such as 3 and 0xA, do nothing.
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0x0 -> {
                val queue = target as SerialTaskQueue
                val task = argument as Runnable
                try {
                    task.run()
                } finally {
                    // Because the finally block always runs, the queue still moves on to its next
                    // task when this one throws.
                    queue.scheduleNext()
                }
            }

            0x1 -> {
                val callback = target as TypefaceCallback
                val newTypeface = argument as Typeface
                callback.deliverTypeface(newTypeface)
            }

            0x2 -> {
                val transitionInfo = target as androidx.fragment.app.g_2
                val operation = argument as j0_2
                transitionInfo.b()
                // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is
                // enabled for the FragmentManager tag.
                if (Log.isLoggable("FragmentManager", 0x2)) {
                    Log.v("FragmentManager", "Transition for operation $operation has completed")
                }
            }

            0x4 -> {
                val violationMessage = target as String
                val violation = argument as PolicyViolation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $violationMessage", violation)
                // The violation is rethrown out of run(), so it reaches the running thread's
                // uncaught-exception handling.
                throw violation
            }

            0x5 -> {
                val installer = target as ProfileInstallerInitializer
                val ctx = argument as Context
                // From API 28 (0x1C) an async handler is made through HandlerFactory. Older
                // versions get a plain Handler on the main looper.
                val handler = if (Build.VERSION.SDK_INT >= 0x1C) HandlerFactory.createAsync(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                val rng = Random()
                // max(0x3E8, 1) is 1000, so nextInt gives 0 to 999. The delay therefore runs from
                // 5000 to 5999 ms; for example, a draw of 250 gives 5250 ms.
                val per = 0x1388 + rng.nextInt(max(0x3E8, 0x1))
                handler.postDelayed(ContextRunnable(ctx, 0x1), per.toLong())
            }

            0x6 -> {
                val bannerView = target as com.amazon.aps.ads.util.adview.g_2
                val msg = argument as String?
                com.amazon.aps.ads.util.adview.g_2.b(bannerView, msg)
            }

            0x7 -> {
                val svc = target as JobInfoSchedulerService
                val jobParams = argument as JobParameters?
                svc.jobFinished(jobParams, false)
            }

            0x8 -> {
                val deferred = target as DeferredResult
                val holder = argument as ResultHolder
                // Kind 8 accepts a provider only once: a second run finds provider no longer
                // EMPTY_PROVIDER and throws.
                if (deferred.provider !== DeferredResult.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Under the lock, the pending handler is taken and cleared and the provider is
                // stored. handle(holder) is called after the lock is released, so the handler runs
                // without holding deferred.
                synchronized(deferred) {
                    val pending = deferred.handler
                    deferred.handler = null
                    deferred.provider = holder
                    pending
                }.handle(holder)
            }

            0x9 -> {
                val valueSet = target as LazyValueSet
                val holder = argument as ResultHolder
                synchronized(valueSet) {
                    val l = valueSet.values
                    // While values is null, the holder is queued unresolved in pendingProviders.
                    // Once values exists, holder.get() is called and its result added. Both paths
                    // hold valueSet's lock, so each holder is either queued or resolved.
                    if (l == null) {
                        valueSet.pendingProviders.add(holder)
                        return
                    }
                    l.add(holder.get())
                    return
                }
            }

            0xB -> {
                val factory = target as PriorityThreadFactory
                val exe = argument as Runnable
                // The priority and optional StrictMode policy are set on the current thread before
                // the task runs. They therefore apply to the task and stay on the thread after it
                // returns.
                Process.setThreadPriority(factory.threadPriority)
                val pol = factory.threadPolicy
                if (pol != null) {
                    StrictMode.setThreadPolicy(pol)
                }
                exe.run()
            }

            0xC -> {
                val call = target as Callable<*>
                val sched = argument as ScheduleRequest
                try {
                    // Kind 0xC completes sched.future with either the callable's result or its
                    // Exception. A Throwable that is not an Exception escapes uncaught.
                    val result = call.call()
                    val future = sched.future as ResultFuture
                    future.setResult(result)
                } catch (err: Exception) {
                    val future = sched.future as ResultFuture
                    future.setFailure(err)
                }
            }

            0xD -> {
                val sender = target as UploadSender
                val gate = argument as CountDownLatch
                try {
                    val tr = sender.transport
                    val pri = EventPriority.HIGHEST
                    // Kind 0xD forces an upload at HIGHEST priority only when the transport is an
                    // EventTransport. Any other transport logs a warning, and only if the tag
                    // allows level 5 (WARN).
                    if (tr is EventTransport) {
                        val ev = tr.transportContext.withPriority(pri)
                        UploadRuntime.getInstance().uploader.upload(ev, 0x1)
                    } else {
                        val tag = "TRuntime." + "ForcedSender"
                        if (Log.isLoggable(tag, 0x5)) {
                            Log.w(tag, "Expected instance of `TransportImpl`, got `$tr`.")
                        }
                    }
                } catch (ex: SQLException) {
                    // a failed forced send is ignored; the latch is still released
                }
                // countDown runs after either path and after a caught SQLException, so a thread
                // waiting on gate is released. Any other exception type skips the countDown.
                gate.countDown()
            }

            0xE -> {
                val wipe = target as ADGWipe
                val code = argument as ADGConsts.ADGErrorCode
                // Kind 0xE sets wipe.d to GONE, logs the error code's name, and passes the code to
                // wipe.e when that is not null.
                wipe.d.visibility = View.GONE
                LogUtils.d("onFailedToReceiveAd (code:" + code.name + ")")
                val listener = wipe.e
                listener?.onFailedToReceiveAd(code)
            }

        }
    }
}
