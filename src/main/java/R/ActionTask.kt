package R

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
 * [kind] で処理を切り替える小さなアクション群。
 */
class ActionTask(
    @JvmField val receiver: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Handles kinds 2, 4 and 5, and every kind that invoke does not compute itself (anything other
     * than 0, 1 and 3).
     */
    @Throws(InstanceCreationException::class)
    fun perform() {
        val argument = this.argument
        val receiver = this.receiver
        when (kind) {
            2 -> {
                val single = receiver as SingleInstanceFactory
                // Creates only while no value is stored, so once a value is set later calls leave
                // it as it is.
                if (single.value == null) {
                    val context = argument as InstanceContext
                    var created = single.value
                    if (created == null) {
                        val definition = single.definition
                        context.logger.debug("| (+) '$definition'")
                        try {
                            // When the caller supplies no parameters, the factory receives an
                            // empty ParametersHolder.
                            val parametersHolder = context.parameters ?: ParametersHolder()
                            created = definition.factory.invoke(context.scope, parametersHolder)
                        } catch (e5: Exception) {
                            // 反射呼び出しより手前のスタックだけを残す
                            val frames = e5.stackTrace.takeWhile { !it.className.startsWith("sun.reflect") }
                            val criteria = "$e5\n\t" + frames.joinToString("\n\t")
                            val message = "* Instance creation error : could not create instance for '$definition': $criteria"
                            context.logger.log(Level.ERROR)
                            // Any factory exception is rethrown with the original as its cause,
                            // and the value stays null.
                            throw InstanceCreationException("Could not create instance for '$definition'", e5)
                        }
                    } else if (created == null) {
                        throw IllegalStateException("Single instance created couldn't return value")
                    }
                    single.value = created
                }
            }

            4 -> {
                val detailCommentActions = receiver as DetailCommentActions
                val url = detailCommentActions.activity.url
                // Event page URLs (http or https) open the event comment composer, and all other
                // URLs open the BBS composer.
                val isEvent = RegexUtil.matches("https?://mixi\\.jp/view_event\\.pl.*", "compile(...)", url, "input", url)
                val activity = detailCommentActions.activity
                if (isEvent) {
                    // The argument must be a Ref.ObjectRef holding a String, or the cast throws.
                    CommentLauncher(activity, 0).composeEventComment((argument as Ref.ObjectRef<*>).element as String)
                } else {
                    CommentLauncher(activity, 0).composeBbsComment((argument as Ref.ObjectRef<*>).element as String)
                }
            }

            5 -> {
                val commentId = receiver as String
                // An empty comment id shows a toast and loads nothing.
                if (commentId.length == 0) {
                    Toast.makeText((argument as DetailCommentActions).activity, "通報対象のコメントが見つかりませんでした", 0).show()
                } else {
                    val detailCommentActions2 = argument as DetailCommentActions
                    // The community id comes from the comm_id query parameter of the current page
                    // URL.
                    val communityId = TkUtil.getParamsFromUrl(detailCommentActions2.activity.url).get("comm_id") as String?
                    val detailActivity = detailCommentActions2.activity
                    if (communityId == null) {
                        Toast.makeText(detailActivity, "通報対象のコミュニティが見つかりませんでした", 0).show()
                    } else {
                        // For example, community 12 and comment 34 give keys=12%3A34, with the
                        // encoded colon. The current page URL is URL-encoded into from.
                        val urlToken = "https://mixi.jp/support_report.pl?type=bbs_comment&keys=" + communityId + "%3A" + commentId +
                                "&from=" + StringUtil.urlEncode(detailActivity.url)
                        // The view with this id must be a WebView, or the cast throws.
                        val view = detailActivity.findViewById<View>(2131231279)
                        (view as WebView).loadUrl(urlToken)
                    }
                }
            }

            else -> {
                // Returns the selected URLs with RESULT_OK (-1) and action 1, then closes the
                // screen.
                val intent = Intent()
                intent.putExtra("SELECTED_URL_LIST", receiver as Array<String>?)
                intent.putExtra("ACTION", 1)
                val multiSelectActivity: Activity = argument as MultiSelectActivity
                multiSelectActivity.setResult(-1, intent)
                multiSelectActivity.finish()
            }
        }
    }

    /**
     * Kinds 0, 1 and 3 return a value, and all other kinds run perform and return Unit.
     */
    override fun invoke(): Any? {
        val argument = this.argument
        val receiver = this.receiver
        return when (kind) {
            0 -> {
                val context = receiver as Context
                val name = (argument as DataStoreName).name
                // For example, the name settings gives filesDir/datastore/settings.preferences_pb.
                val fileName = name + ".preferences_pb"
                File(context.applicationContext.filesDir, "datastore/" + fileName)
            }
            1 -> {
                val decoderRef = Ref.ObjectRef<ImageDecoder>()
                val imageRequest = receiver as ImageRequest
                var fileDeleteCoroutine: FileDeleteCoroutine = imageRequest.source
                // The source is wrapped only when rewriteFrameDelay is set and the data starts
                // with one of the two headers. Any other data reaches the decoder unchanged.
                if (imageRequest.rewriteFrameDelay) {
                    val bufferedSource = fileDeleteCoroutine.source()
                    if (bufferedSource.rangeEquals(0L, ReloadMode.primaryHeader) || bufferedSource.rangeEquals(0L, ReloadMode.secondaryHeader)) {
                        val pooledSource = ImageSource.buffer(SourceWrapper(fileDeleteCoroutine.source()))
                        val context2 = imageRequest.options.context
                        fileDeleteCoroutine = SourceAdapter(pooledSource, ImageHeaderListenerContext(context2, 0), null)
                    }
                }
                try {
                    val decoderSource = ImageRequest.toDecoderSource(imageRequest, fileDeleteCoroutine)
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
                perform()
                Unit
            }
            3 -> {
                // When the receiver is null or returns null, the activity's default extras are
                // used.
                val function0 = receiver as Function0<*>?
                if (function0 != null) {
                    val creationExtras = function0.invoke() as CreationExtras?
                    if (creationExtras != null) {
                        return creationExtras
                    }
                }
                (argument as ComponentActivity).defaultViewModelCreationExtras
            }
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
