/*
 * Handles a dialog's button or item click by switching on kind, a number fixed when the listener
 * is built. Each branch casts owner to the one type it expects, so a kind paired with the wrong
 * owner fails with ClassCastException at click time. The branches set a preference and reload,
 * save a diary draft to a file, post a profile image, close an activity, reset design settings,
 * restart the app, or run per-item actions. Every branch returns after its work, and only kind 6,
 * kind 8 and the default branch read which.
 */
package app.viewer

import tkmv.R

import app.compose.profileImageCoroutine
import app.dialog.AlertBuilder
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.ui.handlers.ListDialogBuilder
import app.webview.AppUtilityHandler
import app.activity.AppSettings
import app.activity.ViewerPrefs
import app.settings.KeyValuePair
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import tkmv.compose.ComposeActivityForDiary
import tkmv.compose.ComposeActivityForProfileImage
import tkmv.compose.PhotoCommentActivity
import tkmv.config.DesignConfig
import tkmv.emoji_picker.EmojiPicker
import tkmv.model.Theme
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import java.io.File
import java.util.ArrayList

class DialogClickListener(val kind: Int, val owner: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                // This is the positive button of the confirmation built by MultiClickListener kind
                // 0. The flag is written with apply(), which persists in the background, and
                // debugMode is set in memory; the owner's viewer then reloads the cached top page.
                val owner = this.owner as MenuLongClickListener
                val context = MyContext.getContext()
                val edit =
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                edit.putBoolean("ShowHomeNormalIineCommentAsText", true)
                edit.apply()
                ViewerPrefs.debugMode = true

                owner.viewer.reloadCachedToppage()
                return
            }

            1 -> {
                val owner = this.owner as ComposeActivityForDiary
                val fileNameWithDate =
                    IOUtil.getFilenameWithDate("日記_%s.txt")
                val editText = owner.findViewById<View>(R.id.title_input) as EditText
                val editText2 = owner.findViewById<View>(R.id.body_input) as EditText
                // The title and the body each sit on their own indented line between blank ones.
                // trimIndent drops the first and last blank lines and the shared indent, so title
                // "A" with body "B" saves as "A\nB". If the body has later lines that start at
                // column 0, the shared indent becomes zero and the leading spaces stay in the
                // file.
                val sb = StringBuilder()
                sb.append("\n             ")
                sb.append(editText.text)
                sb.append("\n             ")
                sb.append(editText2.text)
                sb.append("\n             ")
                val saveResultFileName =
                    IOUtil.dumpFileToInternalStorageAppFilesDirectory(fileNameWithDate, sb.toString().trimIndent())
                // A null name from the dump means the write failed; otherwise the saved file name
                // is shown in the toast.
                if (saveResultFileName != null) {
                    Toast.makeText(owner, "保存しました (" + saveResultFileName + ")", 0)
                        .show()
                    return
                }
                Toast.makeText(owner, "保存に失敗しました", 0).show()
                return
            }

            2 -> {
                val owner = this.owner as ComposeActivityForProfileImage
                owner.getProgressDialog().show(owner, "Sending...")
                val selectedValue = owner.getSelectedSpinnerValue("self")
                MyLog.i("input text : visibility[$selectedValue]")
                MyLog.i("Profile image post start")
                val sb2 = StringBuilder()
                // The privacy value is the raw spinner selection for "self", appended as is to the
                // query.
                sb2.append("https://api.mixi-platform.com/2/people/images/@me/@self?privacy=")
                sb2.append(selectedValue)
                val sb3 = sb2.toString()
                MyLog.i("post url : [$sb3]")
                val mixiApiClient = MixiApiClient(
                    sb3,
                    HttpMethod.Post,
                    AppUtilityHandler(11),
                    owner.config,
                )
                val file = File(owner.filesDir.getAbsolutePath() + "/photo1.jpg")
                val builder = mixiApiClient.getRequest()
                // The JPEG at filesDir/photo1.jpg is set as the body on the client's request
                // builder before the coroutine starts, so profileImageCoroutine sends a POST that
                // already carries the image. The launch runs in the activity's lifecycleScope and
                // is cancelled if the activity is destroyed.
                builder.body = file.asRequestBody("image/jpeg".toMediaType())
                owner.lifecycleScope.launch { profileImageCoroutine(mixiApiClient, owner) }

                return
            }

            3 -> {
                val owner = this.owner as PhotoCommentActivity
                // The activity closes with result code 104 rather than RESULT_OK, so the caller
                // can tell this exit apart.
                owner.setResult(104)
                owner.finish()
                return
            }

            4 -> {
                val target = owner as DesignConfig
                val edit =
                    MyContext.getContext().getSharedPreferences("TkViewer", 0).edit()
                // Each KeyValuePair in prefEntries names one key in the "TkViewer" preference
                // file; only those keys are removed and any others stay. commit() writes
                // synchronously, so the removals are finished before the theme is reapplied, the
                // views are refreshed and the key spinner is refilled.
                val it = target.prefEntries.iterator()
                while (it.hasNext()) {
                    edit.remove((it.next() as KeyValuePair).label)
                }
                edit.commit()
                Theme.applyTheme(target, AppSettings.getThemeStyle())
                target.reflectSettingsToView()
                target.populatePrefSpinner(target.findViewById<View>(R.id.designConfig_SpinnerKey) as Spinner)
                return
            }

            5 -> {
                val context2 = owner as Context
                val broadcast = PendingIntent.getActivity(
                    context2,
                    0,
                    Intent(context2, TkMixiViewer::class.java),
                    67108864
                )
                val alarmManager = context2.getSystemService("alarm") as AlarmManager
                // Type 1 is RTC, so the main screen opens about 1000 ms later. The alarm must be set
                // before signal 9 (SIGKILL) ends this process, since nothing after it runs.
                alarmManager.set(1, System.currentTimeMillis() + 1000, broadcast)
                Process.sendSignal(
                    Process.myPid(),
                    9
                )
                return
            }

            6 -> {
                val target = owner as AlertBuilder
                // Button clicks arrive with negative which values, such as
                // DialogInterface.BUTTON_POSITIVE, so the range check lets only list items
                // through. The index is checked against actions, and an item whose action is null
                // still reaches onItemSelected with its label from items.
                if (which >= 0 && which < target.actions.size) {
                    (target.actions.get(which) as (() -> Unit)?)?.invoke()
                    target.onItemSelected?.invoke(which, target.items.get(which))
                }
                return
            }

            7 -> {
                val target = owner as EmojiPicker
                target.finish()
                return
            }

            8 -> {
                // owner serves as a list of actions indexed like the dialog's items; any index
                // outside it, including negative button codes, does nothing.
                val arrayList = owner as ArrayList<() -> Unit>
                if (which >= 0 && which < arrayList.size) {
                    (arrayList.get(which)).invoke()
                }
                return
            }

            else -> {
                // This is the default for any other kind and follows the same index rule as kind
                // 8, applied to the builder's listeners.
                val dialogBuilder = owner as ListDialogBuilder
                if (which >= 0 && which < dialogBuilder.listeners.size) {
                    @Suppress("UNCHECKED_CAST")
                    (dialogBuilder.listeners.get(which) as () -> Unit).invoke()
                }
                return
            }
        }
    }
}
