// The parts of ActionTask.kt that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.ImageDecoder
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import app.toppage.CommentLauncher
import app.detail.DetailCommentActions
import errors.InstanceCreationException
import files.FileDeleteCoroutine
import app.imageload.ImageHeaderListener
import image.ImageHeaderListenerContext
import image.ImageRequest
import image.ReloadMode
import image.SourceAdapter
import image.SourceWrapper
import injection.InstanceContext
import koin.instance.SingleInstanceFactory
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import logging.Level
import parameter.ParametersHolder
import stream.ImageSource
import text.RegexUtil
import tkmv.ui.MultiSelectActivity
import java.io.File

/**
 * A zero-argument function whose work is chosen by kind. Case 0 builds a file path, 1 decodes an
 * image, 2 fills a single-instance holder, and 3 picks CreationExtras. Receiver and argument are
 * cast to the types that case expects, so a pair that does not match kind fails with
 * ClassCastException.
 */
class ActionTask(@JvmField val receiver: Any?, @JvmField val kind: Int, @JvmField val argument: Any?) : Lambda<Any?>(0), () -> Any? {
    /**
     * Only kind 2 does anything here. It creates the holder's instance the first time, and a
     * holder that already has a value is left as it is.
     */
    fun perform() {
        when (kind) {
            2 -> {
                val single = receiver as SingleInstanceFactory
                if (single.value == null) {
                    val context = argument as InstanceContext
                    var created = single.value
                    if (created == null) {
                        val definition = single.definition
                        context.logger.debug("| (+) '$definition'")
                        try {
                            // When the context has no parameters, an empty ParametersHolder is
                            // passed, so the factory always receives a holder.
                            val parametersHolder = context.parameters ?: ParametersHolder()
                            created = definition.factory.invoke(context.scope, parametersHolder)
                        } catch (e5: Exception) {
                            // 反射呼び出しより手前のスタックだけを残す
                            val frames = e5.stackTrace.takeWhile { !it.className.startsWith("sun.reflect") }
                            // This gives the exception's text followed by each kept frame on its
                            // own tab-indented line. For example, a failure with two frames before
                            // the reflection frames gives three lines.
                            val criteria = "$e5\n\t" + frames.joinToString("\n\t")
                            val message = "* Instance creation error : could not create instance for '$definition': $criteria"
                            context.logger.log(Level.ERROR, message)
                            // The error is logged first and then rethrown with the cause attached.
                            // single.value stays null, so a later call tries the factory again.
                            throw InstanceCreationException("Could not create instance for '$definition'", e5)
                        }
                    } else if (created == null) {
                        throw IllegalStateException("Single instance created couldn't return value")
                    }
                    // The value is stored only after the factory returned without throwing.
                    single.value = created
                }
            }

        }
    }

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val context = receiver as Context
                val name = (argument as DataStoreName).name
                // For example, the name "settings" gives
                // filesDir/datastore/settings.preferences_pb. The application context is used, so
                // the folder is the same whichever Context is passed in.
                val fileName = name + ".preferences_pb"
                File(context.applicationContext.filesDir, "datastore/" + fileName)
            }
            1 -> {
                // decoderRef is handed to the ImageHeaderListener below, and whatever decoder ends
                // up in it is closed in the finally block.
                val decoderRef = Ref.ObjectRef<ImageDecoder>()
                val imageRequest = receiver as ImageRequest
                var fileDeleteCoroutine: FileDeleteCoroutine = imageRequest.source
                if (imageRequest.rewriteFrameDelay) {
                    val bufferedSource = fileDeleteCoroutine.source()
                    // Only a source that starts with one of the two ReloadMode headers is wrapped
                    // again. Any other source goes to the decoder unchanged.
                    if (bufferedSource.rangeEquals(0L, ReloadMode.primaryHeader) || bufferedSource.rangeEquals(0L, ReloadMode.secondaryHeader)) {
                        val pooledSource = ImageSource.buffer(SourceWrapper(fileDeleteCoroutine.source()))
                        val context2 = imageRequest.options.context
                        // The variable is reassigned, so both the decode and the close in finally
                        // use the wrapper.
                        fileDeleteCoroutine = SourceAdapter(pooledSource, ImageHeaderListenerContext(context2, 0), null)
                    }
                }
                try {
                    val decoderSource = ImageRequest.toDecoderSource(imageRequest, fileDeleteCoroutine)
                    // The decoded Drawable is the value of this case. The argument must be a
                    // Ref.BooleanRef, which is shared with the listener.
                    ImageDecoder.decodeDrawable(decoderSource, ImageHeaderListener(decoderRef, imageRequest, argument as Ref.BooleanRef))
                } finally {
                    val imageDecoder = decoderRef.element
                    if (imageDecoder != null) {
                        imageDecoder.close()
                    }
                    fileDeleteCoroutine.close()
                }
            }
            2 -> {
                // Through invoke, kind 2 runs the same creation step and returns Unit.
                perform()
                Unit
            }
            3 -> {
                // A non-null result from the optional producer wins. With no producer, or when it
                // returns null, the activity's default extras are used.
                val function0 = receiver as Function0<*>?
                if (function0 != null) {
                    val creationExtras = function0.invoke() as CreationExtras?
                    if (creationExtras != null) {
                        return creationExtras
                    }
                }
                (argument as ComponentActivity).defaultViewModelCreationExtras
            }
        }
    }
}
