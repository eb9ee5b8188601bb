// The parts of ActionCallback.kt that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import A3.D_2
import B3.c_2
import I3.d_2
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.viewer.MainActivityBase
import app.viewer.util.ViewerUtils
import app.detail.AdDialogHelper
import app.compose.CommunityCommentResultHandler
import app.fetch.FetchResult
import app.fetch.FetchResultType
import app.fetch.RequestMethod
import java.util.concurrent.CancellationException
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import kotlin.jvm.internal.Lambda
import org.jsoup.Jsoup
import photos.PhotoUploadListAdapter
import q.i_2
import rows.MyRowAdapter
import app.ui.handlers.PageLoadCallback
import rows.ReloadMode
import settings.SettingsFragment
import text.BodyTextConverter
import tkmv.R
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.compose.ComposeActivityForCommunityComment
import tkmv.compose.ComposeActivityForVoiceReply
import tkmv.compose.PhotoCommentActivity
import tkmv.compose.PhotoUploadActivity
import tkmv.parser.MZ3ParserUtil
import tkmv.ui.DetailActivity
import tkmv.ui.MultiSelectActivity
import tkmv.ui.MyRecyclerView
import tkmv.ui.TopicViewerBaseActivity

/**
 * Modes 0, 1 and 2 all reach dispatchError, while any other mode ignores its argument. invoke
 * always returns Unit, so the value of the call carries no result.
 */
class ActionCallback(@JvmField val target: Any?, @JvmField val mode: Int, @JvmField val payload: Any?) : Lambda<Any>(1), (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (mode) {
            // The argument must be a Throwable or null; anything else makes this cast throw
            // ClassCastException for these modes.
            0, 1, 2 -> dispatchError(p1 as Throwable?)
        }
        return Unit
    }

    /**
     * Mode 0 settles the continuation held in target, and mode 1 unposts a Runnable. Every other
     * mode, 2 included, hands payload on to target. No mode returns anything.
     */
    fun dispatchError(err: Throwable?) {
        when (mode) {
            0 -> {
                // 完了結果を待ち受け側のfutureに反映し、成功したら参照を解放する
                val continuation = target as i_2
                if (err != null) {
                    // Cancellation is tested before the general error branch. So a
                    // CancellationException cancels the future with interruption allowed, instead
                    // of being passed on as an ordinary error.
                    if (err is CancellationException) {
                        continuation.d = true
                        val future = continuation.b
                        if (future != null && future.b.cancel(true)) {
                            // The three references are cleared together. A later call then finds
                            // the future null and leaves the fields as they are.
                            continuation.a = null
                            continuation.b = null
                            continuation.c = null
                        }
                    } else {
                        // Any other Throwable, checked or not, comes here, and the error itself is
                        // handed to the future.
                        continuation.d = true
                        val future = continuation.b
                        if (future != null && future.b.j(err)) {
                            continuation.a = null
                            continuation.b = null
                            continuation.c = null
                        }
                    }
                } else {
                    // The payload is read only when no error came in, so it may be of another type
                    // on error paths.
                    val error = (payload as D_2).g()
                    // In all three branches the flag is set before the future is touched. It stays
                    // set even when the call returns false and the references are kept.
                    continuation.d = true
                    val future = continuation.b
                    if (future != null && future.b.i(error)) {
                        continuation.a = null
                        continuation.b = null
                        continuation.c = null
                    }
                }
            }

            // Only the Runnable given as payload is removed. Other queued callbacks stay.
            1 -> (target as c_2).c_3.removeCallbacks(payload as Runnable)
            else -> (target as d_2).e(payload)
        }
    }

}
