// The parts of MessageRepository.kt that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import android.content.Context
import android.os.Bundle

import android.util.Log

import app.analytics.AnalyticsListener
import app.base.BaseActivity
import app.exec.SerialExecutor

import app.handlers.TaskExecutor
import app.jobs.DrainJob
import app.jobs.RecordJob
import app.markers.ActivityBindings

import app.queue.TaskQueue
import app.records.DrainRunnable
import app.records.RecordRunnable
import app.settings.AppSettings
import app.tasks.BackgroundTask
import app.tasks.Handler
import app.tasks.ResultHandler
import app.tasks.TaskImpl
import app.taskutil.TaskUtils
import app.toppage.DeletingProgressAction
import app.ui.InstallationBuilder
import app.viewer.MainActivityBase
import app.viewer.util.InstallationState
import app.viewer.util.InstallationStatus
import app.viewer.util.InstallationStore

import app.webview.CrashController

import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
// kind selects which role this instance plays and how primary/secondary are interpreted
class MessageRepository : SettingsListener, Handler, ResultHandler {
    val kind: Int
    var primary: Any?
    var secondary: Any?
    constructor(kind: Int) : this(null, null, kind) {
        // Kinds 9, 13 and 15 fill primary and secondary themselves. For any other kind, both stay
        // null.
        if (kind == 9) {
            primary = AtomicInteger()
            secondary = AtomicInteger()
        } else if (kind == 13) {
            val queue = TaskQueue(0)
            primary = queue
            secondary = AppUtilityHandler(2, queue)
        } else if (kind == 15) {
            val queue = TaskQueue(1)
            primary = queue
            secondary = AppUtilityHandler(3, queue)

    constructor(kind: Int, secondary: Any?) : this(null, secondary, kind)
    constructor(secondary: Any?, kind: Int, primary: Any?) : this(primary, secondary, kind)
    constructor(primary: Any?, secondary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary

    override fun log(source: String, severity: Int, e: Throwable?, data: ByteArray?, map: Map<*, *>?) {
        (secondary as ReportSender).handleResponse(true, severity, e, data)

    override fun handleSettings(settingsDataObject: Any?): TaskImpl<*>? {
        val task: TaskImpl<*>?
        when (kind) {
            6 -> {
                // With no settings, the task completes with null and cached reports stay unsent.
                if (settingsDataObject as AppSettings? == null) {
                    Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
                    task = TaskUtils.resultOf(null)

                    // These calls go through the owner of the SettingsCallback held in secondary.
                    // That owner's secondary must be a CrashController.
                    CrashController.prepareReports(((secondary as SettingsCallback).owner as MessageRepository).secondary as CrashController)
                    (((secondary as SettingsCallback).owner as MessageRepository).secondary as CrashController).reportManager.sendReports(null, primary as Executor)
                    (((secondary as SettingsCallback).owner as MessageRepository).secondary as CrashController).reportsHandled.complete(null)
                    task = TaskUtils.resultOf(null)

            else -> {
                val baseString = settingsDataObject as Boolean?
                task = (secondary as CrashController).pendingTask.onSuccess(SettingsCallback(this, 3, baseString))

        return task

    fun drain() {
        when (kind) {
            // Kind 14 expects a SerialExecutor in secondary; every other kind expects a
            // TaskExecutor.
            14 -> (secondary as SerialExecutor).enqueue(DrainRunnable(this))
            else -> (secondary as TaskExecutor).execute(DrainJob(this))

    }

        (primary as MainActivityBase).lifecycleScope.launch {
            deleteMessages(this@MessageRepository, selectedUrls)

        }
    }

        get() = (secondary as Lazy<*>).value as ProgressDialogSupport
    fun dispatchRecord(object_: JSONObject, set: HashSet<Any>, time: Long) {
        when (kind) {
            // dispatchRecord and dispatchRecordLater differ only in this last argument, 0 here and
            // 1 in the later variant.
            14 -> (secondary as SerialExecutor).enqueue(RecordRunnable(this, set, object_, time, 0))
            else -> (secondary as TaskExecutor).execute(RecordJob(this, set, object_, time, 0))
        }
    }
    fun dispatchRecordLater(object_: JSONObject, set: HashSet<Any>, time: Long) {
        when (kind) {
            14 -> (secondary as SerialExecutor).enqueue(RecordRunnable(this, set, object_, time, 1))
            else -> (secondary as TaskExecutor).execute(RecordJob(this, set, object_, time, 1))
        }
    }
    @Throws(Exception::class)
    override fun continueWith(task: BackgroundTask<*>): Any? {
        return (primary as Callable<*>).call()
    }
    constructor(requestBuilder: ApiRequestBuilder, kind: Int) : this(
        requestBuilder,
        if (kind != 18) HashMap<Any, Any>() else ConcurrentHashMap<Any, Any>(),
        kind
    )

     * Only kind 21 stores a lazy ProgressDialogSupport. Other kinds store activity.logger, which
     * the progressDialog getter cannot cast.

    constructor(activity: MainActivityBase, kind: Int) : this(activity, if (kind != 21) activity.logger else lazy { ProgressDialogSupport() }, kind)
    constructor(activity: BaseActivity) : this(activity, lazy { ProgressDialogSupport() }, 19)
    constructor(context: Context) : this(context, null, 4)
    fun onAnalyticsEvent(id: Int, bundle: Bundle) {
        val locale: Locale = Locale.US
        val message: String = "Analytics listener received message. ID: " + id + ", Extras: " + bundle
        // Level 2 is Log.VERBOSE, so the message is logged only when verbose logging is enabled
        // for this tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null)
        }
        val name: String? = bundle.getString("name")
        if (name != null) {
            var params: Bundle? = null
            val rawParams: Bundle? = bundle.getBundle("params")
            if (rawParams == null) {
                // A missing params bundle is replaced by an empty one, so the event is still
                // delivered.
                params = Bundle()
            } else {
                params = rawParams
            }
            val listener: AnalyticsListener?
            if ("clx" == params.getString("_o")) {
                listener = primary as AnalyticsListener?
            } else {
                listener = secondary as AnalyticsListener?
            }
            if (listener != null) {
                listener.onEvent(name, params)
            }
        }
    }
    fun writeInstallation(state: InstallationState) {
        try {
            val object_: JSONObject = JSONObject()
            object_.put("Fid", state.fid)
            object_.put("Status", state.status.ordinal)
            object_.put("AuthToken", state.authToken)
            object_.put("RefreshToken", state.refreshToken)
            object_.put("TokenCreationEpochInSecs", state.tokenCreationEpochInSecs)
            object_.put("ExpiresInSecs", state.expiresInSecs)
            object_.put("FisError", state.fisError)
            val store: InstallationStore = secondary as InstallationStore
            store.ensureActive()
            val file: File = File.createTempFile("PersistedInstallation", "tmp", store.context.filesDir)
            val fileOutputStream: FileOutputStream = FileOutputStream(file)
            fileOutputStream.write(object_.toString().toByteArray(charset("UTF-8")))
            fileOutputStream.close()
            // The JSON is written to a temp file in the same directory and then renamed, so
            // readers see either the previous file or the complete new one, never a partial write.
            // If any step throws, the JSON or IO error is swallowed and the old file stays in
            // place.
            if (!file.renameTo(installationFile)) {
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (e: JSONException) {
        }
        catch (e: IOException) {
        }
    }
    fun createMarker() {
        try {
            val bindings: ActivityBindings = secondary as ActivityBindings
            val markerName: String = primary as String
            File(bindings.rootDir as File, markerName).createNewFile()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: " + primary as String?, e)
        }
    }
    val installationFile: File
        get() {
            // Double-checked lazy init: primary caches the File, and the second check under the
            // lock keeps two threads from building it twice.
            if (primary as File? == null) {
                synchronized(this) {
                    if (primary as File? == null) {
                        val store: InstallationStore = secondary as InstallationStore
                        store.ensureActive()
                        val filesDir: File = store.context.filesDir
                        // The name depends on persistenceKey(), so instances with different keys
                        // never share one file.
                        val fileName: String = "PersistedInstallation." + (secondary as InstallationStore).persistenceKey() + ".json"
                        primary = File(filesDir, fileName)
                    }
                }
            }
            return primary as File
        }
    fun readInstallation(): InstallationState {
        val outputStream = ByteArrayOutputStream()
        var object_: JSONObject
        val buffer: ByteArray = ByteArray(16384)
        try {
            FileInputStream(installationFile).use { fileInputStream ->
                while (true) {
                    val n = fileInputStream.read(buffer, 0, 16384)
                    if (n < 0) {
                        object_ = JSONObject(outputStream.toString())
                        break
                    } else {
                        outputStream.write(buffer, 0, n)
                    }
                }
            }
        } catch (exception: IOException) {
            // A missing file or bad JSON becomes an empty object, so every field below falls back
            // to its default: null strings, status 0 and zero times.
            object_ = JSONObject()
        } catch (e: JSONException) {
            object_ = JSONObject()
        }
        val fid: String? = object_.optString("Fid", null)
        val statusOrdinal: Int = object_.optInt("Status", 0)
        val authToken: String? = object_.optString("AuthToken", null)
        val refreshToken: String? = object_.optString("RefreshToken", null)
        val tokenCreationEpochInSecs: Long = object_.optLong("TokenCreationEpochInSecs", 0L)
        val expiresInSecs: Long = object_.optLong("ExpiresInSecs", 0L)
        val fisError: String? = object_.optString("FisError", null)
        val initFlag: Int = InstallationState.initFlag
        val builder: InstallationBuilder = InstallationBuilder()
        builder.tokenCreationEpochInSecs = 0
        // This status is replaced two lines below; only the final setStatus call takes effect.
        builder.setStatus(InstallationStatus.ATTEMPT_MIGRATION)
        builder.expiresInSecs = 0
        builder.fid = fid
        // Status is stored as an enum ordinal, so reordering InstallationStatus changes how
        // existing files are read. A missing or unreadable file yields ordinal 0, and an ordinal
        // outside values() throws here.
        builder.setStatus(InstallationStatus.values()[statusOrdinal])
        builder.authToken = authToken
        builder.refreshToken = refreshToken
        builder.tokenCreationEpochInSecs = tokenCreationEpochInSecs
        builder.expiresInSecs = expiresInSecs
        builder.fisError = fisError
        return builder.build()
    }

                withContext(Dispatchers.Main, DeletingProgressAction(repo))
            }

            }

            }

            request.prepare()

            } else {

            }

        }
        fun acquireProcessLock(context: Context): MessageRepository? {
            var byteBuffer: FileChannel? = null
            var byteBuffer2: FileLock? = null
            try {
                val file: File = File(context.filesDir, "generatefid.lock")
                byteBuffer = RandomAccessFile(file, "rw").channel
                // lock() blocks until no other process holds the lock on this file.
                // OverlappingFileLockException means this process already holds it.
                byteBuffer2 = byteBuffer.lock()
                // A kind 11 instance holds the channel in primary and the lock in secondary, the
                // layout releaseProcessLock expects.
                return MessageRepository(byteBuffer, byteBuffer2, 11)
            } catch (e: IOException) {
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
            }
            catch (e2: Error) {
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e2)
            }
            catch (e3: OverlappingFileLockException) {
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e3)
            }
            // This point is reached only on failure. Whatever part was opened is released and
            // closed here, and the caller gets null.
            if (byteBuffer2 != null) {
                try {
                    byteBuffer2.release()
                } catch (ignored: IOException) { }
            }
            if (byteBuffer != null) {
                try {
                    byteBuffer.close()
                } catch (ignored: IOException) { }
            }
            return null
        }
    }
    /**
     * The lock is released before its channel is closed. Failures are logged and ignored, so the
     * lock may still be held.
     */
    fun releaseProcessLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }
}
