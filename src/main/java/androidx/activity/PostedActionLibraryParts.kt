// The parts of PostedAction.kt that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import actions.MenuActionListener
import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.X_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.M_2
import com.amazon.aps.ads.activity.ApsInterstitialActivity
import com.socdm.d.adgeneration.utils.LogUtils
import com.socdm.d.adgeneration.utils.Viewability
import com.socdm.d.adgeneration.utils.e_2
import compat.RecreateLifecycleCallbacks
import compat.RecreateReflection
import entries.InstallationStatus
import events.EventStore
import app.fetch.FileWithContentType
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.fetch.RequestMethod
import installations.InstallationCallback
import installations.InstallationCoordinator
import java.io.File
import java.lang.reflect.Method
import jp.quasatro.ui.MyResizableTouchListener
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyLog
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import app.viewer.util.InstallationStore
import support.PostedAction
import tasks.TaskRunner
import text.BodyTextConverter
import tkmv.compose.ComposeActivityForDiary
import tkmv.compose.ComposeActivityForVoice
import app.tracking.MixiUtils
import app.compose.DiaryLoginResultHandler
import app.webview.AppUtilityHandler

/**
 * A Runnable whose work is chosen by a. Each case casts b to the type it needs, so a and b must be
 * constructed as a matching pair.
 */
class PostedAction(val a: Int, val b: Any) : Runnable {
    override fun run() {
        when (a) {
            0 -> {
                (b as p_2).invalidateMenu()
            }
            // The stored runnable runs at most once, because its field is cleared right after it
            // runs.
            1 -> {
                val pr = b as o_2
                val runnable = pr.b
                if (runnable != null) {
                    runnable.run()
                    pr.b = null
                }
            }
            2 -> {
                q_2.a(b as q_2)
            }
            4 -> {
                val activity = b as Activity
                // Nothing happens for an activity that is already finishing.
                if (activity.isFinishing) {
                    return
                }
                val sdkInt = Build.VERSION.SDK_INT
                if (sdkInt >= 28) {
                    RecreateReflection.activityClass
                    activity.recreate()
                } else {
                    val ac = RecreateReflection.activityClass
                    val isApi26Or27 = sdkInt == 26 || sdkInt == 27
                    val relaunchMethod = RecreateReflection.invokeMethod
                    if (!recreateInPlace(activity, sdkInt, isApi26Or27, relaunchMethod)) {
                        activity.recreate()
                    }
                }
            }
            5 -> {
                val list = b as ArrayList<*>
                X_2.a(4, list)
            }
            6 -> {
                val fragment = b as androidx.fragment.app.x_2
                fragment.P.f.b(fragment.d)
                fragment.d = null
            }
            7 -> {
                val obj = b as M_2
                if (obj.b == 0) {
                    obj.c = true
                    obj.f.f(Lifecycle.Event.ON_PAUSE)
                }
                if (obj.a == 0 && obj.c) {
                    obj.f.f(Lifecycle.Event.ON_STOP)
                    obj.d = true
                }
            }
            8 -> {
                val self = b as ApsInterstitialActivity
                val progressSignalView = self.findViewById<View>(R.id.interstitialSignalProgress)

                progressSignalView.visibility = View.VISIBLE
            }
            9 -> {
                val runner = b as TaskRunner
                // A MenuActionListener of kind 8 is registered on the runner's event store, which
                // must be an EventStore.
                val listener = MenuActionListener(8, runner)
                (runner.eventStore as EventStore).register(listener)
            }
            10 -> {
                val self = b as InstallationCoordinator
                // The read-modify-write runs under both the in-process LOCK and the store's lock,
                // so concurrent callers cannot both generate an id.
                val installation = synchronized(InstallationCoordinator.LOCK) {
                    val app = self.store
                    app.ensureInit()
                    val lock = InstallationStore.acquireLock(app.context)
                    try {
                        var entry = self.installationHolder.readInstallation()
                        val status = entry.status
                        // Only entries that are NOT_GENERATED or ATTEMPT_MIGRATION get a new id
                        // and become UNREGISTERED. That change is written back before the locks
                        // are released, and any other entry is returned unchanged.
                        if (status == InstallationStatus.NOT_GENERATED || status == InstallationStatus.ATTEMPT_MIGRATION) {
                            val id = self.generateId(entry)
                            val holder = self.installationHolder
                            val builder = entry.toBuilder()
                            builder.id = id
                            builder.setStatus(InstallationStatus.UNREGISTERED)
                            entry = builder.build()
                            holder.writeInstallation(entry)
                        }
                        entry
                    } finally {
                        // acquireLock may return null, so the lock is released only when one was
                        // obtained.
                        lock?.releaseLock()
                    }
                }
                // Publishing and the follow-up InstallationCallback run after both locks are
                // released.
                self.publish(installation)
                self.executor.execute(InstallationCallback(self))
            }
            11 -> {
                val obj = b as e_2

                LogUtils.d("Viewability worker ThreadId:" + Thread.currentThread().id)

                // The checks below run in order, and the first one that fails sets the message.
                var message: String? = ""
                if (obj.b == null) {
                    message = "Viewability handler == null"
                } else if (Viewability.b(obj.d) == null) {
                    message = "Viewability handler == null"
                } else {
                    val reference = Viewability.a(obj.d)
                    if (reference == null) {
                        message = "Viewability handler == null"
                    } else if (reference.get() == null) {
                        message = "Viewability view == null"
                    }
                }

                // message still refers to the initial "" literal only when no check replaced it.
                // The identity test therefore means every check passed, and only then is the post
                // made. Otherwise the message is logged.
                if (message === "") {
                    obj.b!!.post(obj.c)
                } else {
                    LogUtils.d(message!!)
                }
            }
        }
    }

    // Relaunches the activity through the reflected thread hooks; returns false when the caller has to fall back to recreate().
    private fun recreateInPlace(activity: Activity, sdkInt: Int, isApi26Or27: Boolean, relaunchMethod: Method?): Boolean {
        // The in-place path needs at least one reflected hook, and on API 26 or 27 it also needs
        // the relaunch method. For example, API 26 with a null relaunchMethod returns false
        // straight away.
        if ((isApi26Or27 == false || relaunchMethod != null) && (RecreateReflection.primaryHook != null || RecreateReflection.secondaryHook != null)) {
            try {
                // A missing token or thread returns false, so the caller falls back to recreate().
                val token = RecreateReflection.tokenField.get(activity) ?: return false
                val thread = RecreateReflection.threadField.get(activity) ?: return false
                val application = activity.application
                val callbacks = RecreateLifecycleCallbacks(activity)
                // The callbacks are registered before the relaunch. The second post in finally
                // goes to the same handler whether or not the relaunch threw.
                application.registerActivityLifecycleCallbacks(callbacks)

                val handler = RecreateReflection.handler

                try {
                    handler.post(PostedAction(callbacks, token, 1))
                    try {
                        if (sdkInt == 26 || sdkInt == 27) {
                            // These nine positional arguments are passed as they stand, with the
                            // token first.
                            val args = arrayOf(token, null, null, 0, false, null, null, false, false)
                            relaunchMethod!!.invoke(thread, *args)
                        } else {
                            activity.recreate()
                        }
                    } finally {
                        handler.post(PostedAction(application, callbacks, 2))
                    }
                    // true is returned only when nothing threw. Any Throwable is swallowed and
                    // ends in false, which makes the caller recreate.
                    return true
                } catch (ignored: Throwable) {
                }
            } catch (ignored: Throwable) {
            }
        }
        return false
    }
}
