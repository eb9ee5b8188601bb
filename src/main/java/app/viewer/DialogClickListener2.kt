/*
 * Turns a dialog button or list choice into one of many screen actions. The integer picked at
 * construction chooses a branch of onClick, which casts target and payload to the types that
 * branch expects and then acts on the selected index. Several branches open a confirmation dialog
 * whose positive button is a new instance of this class with a follow-up id: 3 leads to 4, 17 to
 * 18 and 21 to 22. Each such pair must agree on which object sits in target and which in payload.
 * Any id outside 0–22 reaches the final branch, which enables gestures and then performs one.
 */
package app.viewer

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.PostedAction
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.compose.AppendCommentTask
import app.compose.BasePostActivity
import app.activity.AppSettings
import app.activity.ViewerPrefs
import app.core.DispatchRunnable
import app.detail.AdDialogHelper
import app.design.BackgroundImageTask
import app.settings.HomePreferences
import app.settings.ImageGenerationTask
import app.settings.ShowDialogCoroutine
import app.toppage.DeleteImageAction
import app.ui.handlers.CommentMenuClickListener
import app.ui.handlers.DetailCommentController
import app.ui.handlers.ResponseHandler
import app.ui.handlers.ShortcutIconCallback
import app.ui.handlers.ShortcutItem
import app.ui.handlers.ShortcutViewHolder
import app.ui.handlers.ViewIntents
import app.ui.handlers.VoiceCommentHelper
import app.tracking.MixiUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.StringUtil
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tkmv.R
import tkmv.compose.AlbumPhotoPicker
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.compose.ComposeActivityForDiary
import tkmv.compose.ComposeActivityForNewAlbum
import tkmv.config.ConfigActivity
import tkmv.config.DesignConfig
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.TextTag
import tkmv.model.Theme
import tkmv.model.ViewMode
import tkmv.parser.data.PageInfo
import tkmv.ui.DetailActivity
import tkmv.ui.GestureActivity

/**
 * Click handler shared by many dialogs; [actionId] selects which action runs
 * with the [target] and [payload] given at construction.
 */
class DialogClickListener2 : DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick. Values 0 through 22 each have their own branch, and every
     * other value reaches the else branch.
     */
    val actionId: Int
    /**
     * Its runtime type depends on actionId, and so does the type of payload. A mismatched object
     * makes the cast in onClick throw ClassCastException.
     */
    val target: Any?
    val payload: Any?

    constructor(target: ShortcutViewHolder, payload: ArrayList<*>) {
        this.actionId = 16
        this.target = target
        this.payload = payload
    }

    /**
     * The argument order is payload, id, target, unlike the field order. For example,
     * DialogClickListener2(activity, 4, friend.url) stores the activity as payload and the URL as
     * target, which is exactly how branch 4 reads them.
     */
    constructor(payload: Any?, actionId: Int, target: Any?) {
        this.actionId = actionId
        this.payload = payload
        this.target = target
    }

    /**
     * which is the tapped index for list dialogs or a negative button constant for button presses.
     * Branches 0, 3, 7, 10, 17, 19 and 21 check the index against their list first.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (actionId) {
            0 -> {
                val listScreen = target as MainActivityBase
                val groups = payload as ArrayList<*>
                if (which in groups.indices) {
                    val group = groups[which] as TextTag
                    // The group's tag replaces the @friends path segment, so a tag such as @xyz
                    // turns the request path into /2/people/@me/@xyz. The sort and field
                    // parameters stay the same.
                    val url = "https://api.mixi-platform.com/2/people/@me/@friends?sortBy=lastLogin&sortOrder=ascending&fields=thumbnailUrl%2CprofileUrl%2ClastLogin%2Cname".replace("@friends", group.tag)
                    listScreen.doDownloadByThread(ListItem(ElementKind.CATEGORY, ElementGroup.Friends, "マイミク一覧", url, R.drawable.ic_fmenu_online, ViewMode.ViewWithMainView))
                }
            }
            1 -> {
                val handler = target as ContextMenuHelper
                val item = payload as ListItem
                // The item URL is URL-encoded so that its own query characters stay inside the
                // from parameter.
                handler.activity.openDetailView("https://mixi.jp/support_report.pl?from=" + StringUtil.urlEncode(item.url), null)
            }
            2 -> {
                val gestureActivity = target as AlbumPhotoPicker
                val item = payload as ListItem
                // Index 0 builds a photo tag from linkText, and index 1 builds the same tag with a
                // :l suffix. Index 2 and any other value return the raw URL.
                val replacement = when (which) {
                    0 -> "<photo src=\"v2:" + item.linkText + "\">"
                    1 -> "<photo src=\"v2:" + item.linkText + ":l\">"
                    2 -> item.url
                    else -> item.url
                }
                // The chosen text goes back to the caller under replace_key before the picker
                // closes.
                gestureActivity.setResult(Activity.RESULT_OK, Intent().putExtra("replace_key", replacement))
                gestureActivity.finish()
            }
            3 -> {
                val activity = target as BasePostActivity
                val friendsList = payload as ArrayList<*>
                // Any index outside the list, such as a button constant, skips the confirmation
                // and opens the friend-group page instead.
                if (which >= 0 && which < friendsList.size) {
                    val friend = friendsList[which] as ListItem
                    // Confirming runs branch 4, with the activity as payload and the friend URL as
                    // target.
                    AlertDialog.Builder(activity)
                            .setMessage(friend.title + "さんのページを開きますか？")
                            .setPositiveButton("開く", DialogClickListener2(activity, 4, friend.url))
                            .setNegativeButton("キャンセル", null)
                            .show()
                } else {
                    // The detail screen receives its page through the LOCATION extra, as in
                    // branches 4 and 22.
                    val intent = activity.adConfig.createDetailIntent(activity)
                    intent.putExtra("LOCATION", "https://mixi.jp/list_friend_group.pl")
                    activity.startActivity(intent)
                }
            }
            4 -> {
                val activity = payload as BasePostActivity
                val pageUrl = target as String
                val intent = activity.adConfig.createDetailIntent(activity)
                intent.putExtra("LOCATION", pageUrl)
                activity.startActivity(intent)
            }
            5 -> {
                val replyText = payload as String
                val screen = target as ComposeActivityForCommentReply
                // The first link text inside a dt element becomes the quoted user name.
                val userName = StringUtil.extractMatchString("<dt><a.*?>(.*?)</a", replyText)
                // trimIndent drops the blank first and last lines and the shared indentation. This
                // leaves a "> name" quote line between two line breaks.
                val composedText = """
                    
                    > ${userName}さん
                    
                    """.trimIndent()
                // Index 0 appends the quote. Index 1 passes both the quote and the raw reply text,
                // with code 7, to a runnable on the UI thread. Other values do nothing.
                when (which) {
                    0 -> {
                        screen.runOnUiThread(AppendCommentTask(screen, composedText, 1))
                    }
                    1 -> {
                        screen.runOnUiThread(DispatchRunnable(composedText, replyText, screen, 7))
                    }
                }
            }
            6 -> {
                val listScreen = payload as ComposeActivityForDiary
                val content = target as String
                // The text goes to the emoji check together with a PostedAction built from code 13
                // and the screen.
                listScreen.confirmCarrierEmoji(content, PostedAction(13, listScreen))
            }
            7 -> {
                val files = payload as Array<File>
                val screen = target as ComposeActivityForDiary
                // Only a listed file is read. The text before the first newline becomes the title
                // and the text after it becomes the body.
                if (which >= 0 && which < files.size) {
                    try {
                        val file = files[which]
                        val fis = FileInputStream(file)
                        // The buffer is sized from available() and filled by a single read call
                        // before being decoded as UTF-8.
                        val buffer = ByteArray(fis.available())
                        fis.read(buffer)
                        val fullText = String(buffer, Charsets.UTF_8)
                        fis.close()
                        val title = StringUtil.extractMatchString("(.*?)\n", fullText)
                        val body = StringUtil.extractMatchString(".*?\n(.*?)$", fullText)
                        screen.findViewById<EditText>(R.id.title_input).setText(title)
                        screen.findViewById<EditText>(R.id.body_input).setText(body)
                    } catch (e: FileNotFoundException) {
                        MyLog.e(e)
                        Toast.makeText(screen, "ファイルが読み込めませんでした。(FileNotFound)", Toast.LENGTH_SHORT).show()
                    } catch (e: IOException) {
                        MyLog.e(e)
                        Toast.makeText(screen, "ファイルが読み込めませんでした。(IOError)", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            8 -> {
                val activity = payload as ComposeActivityForNewAlbum
                val editText = target as EditText
                activity.albumName = editText.text.toString()
                // The length must be 2 to 10 characters. For example, a 1-character or
                // 11-character entry shows a toast and reopens the access-key dialog.
                if (activity.albumName.length < 2 || activity.albumName.length > 10) {
                    Toast.makeText(activity.applicationContext, "2文字以上10文字以内で合言葉を入力してください", Toast.LENGTH_SHORT).show()
                    activity.showAccessKeyDialog()
                }
            }
            9 -> {
                val context = payload as Activity
                val launcher = target as ActivityResultLauncher<Intent>
                // The event is logged first. The settings screen then opens through the launcher,
                // so its result returns to the callback the caller registered.
                MixiUtils.logSelectItemEvent("/config/detail?from=ComposeActivity")
                launcher.launch(Intent(context, ConfigActivity::class.java))
            }
            10 -> {
                val fragment = target as HomePreferences
                val values = payload as Array<CharSequence>
                if (which >= 0 && which < values.size) {
                    val value = values[which]
                    // The chosen value is removed from the cache and the config is saved. The
                    // toast then reports it as shown again.
                    ViewerPrefs.valueCache.remove(value)
                    AppSettings.saveConfig()
                    Toast.makeText(fragment.requireContext(), value.toString() + "を表示に戻しました", Toast.LENGTH_SHORT).show()
                }
            }
            11 -> {
                val screen = payload as DesignConfig
                val imageUri = target as Uri
                // Index 0 gives 25, index 1 gives 64 and index 2 gives 102. Anything else falls
                // back to 64.
                val colorMode = when (which) {
                    0 -> 25
                    1 -> 64
                    2 -> 102
                    else -> 64
                }
                val task = BackgroundImageTask(screen, imageUri, colorMode)
                val scope = screen.lifecycleScope
                // The task runs in the screen's lifecycle scope, so it is cancelled along with the
                // screen.
                scope.launch { ImageGenerationTask(task).execute() }
            }
            12 -> {
                val listener = target as DesignConfig
                val colorInput = payload as EditText
                val hexString = colorInput.text.toString()
                // Only # followed by exactly six hex digits passes. #1a2B3c is accepted, while
                // #abc or 1a2b3c show a toast and reopen the input dialog.
                if (hexString != null && Regex("^[#][a-fA-F0-9]{6}$").matches(hexString)) {
                    val spinner = listener.findViewById<Spinner>(R.id.designConfig_SpinnerKey)
                    val selectedPrefName = spinner.selectedItem as String
                    // The spinner's displayed name is mapped to the preference key that receives
                    // the color.
                    val prefKey = listener.findPreferenceKey(selectedPrefName)
                    val sharedPrefs = MyContext.getContext().getSharedPreferences("TkViewer", Context.MODE_PRIVATE)
                    val editor = sharedPrefs.edit()
                    editor.putString(prefKey, hexString)
                    // commit finishes writing before the theme is reapplied and the spinner and
                    // views are refreshed.
                    editor.commit()
                    Theme.applyTheme(listener, AppSettings.getThemeStyle())
                    listener.populatePrefSpinner(spinner)
                    listener.reflectSettingsToView()
                } else {
                    Toast.makeText(listener.applicationContext, "#XXXXXX 形式で入力してください", Toast.LENGTH_SHORT).show()
                    val scope = listener.lifecycleScope
                    scope.launch { ShowDialogCoroutine(listener).execute() }
                }
            }
            13 -> {
                val helper = payload as AdDialogHelper
                val content = target as String
                val listScreen = helper.activity
                // Index 0 starts a diary with the text, index 1 starts a voice post and index 2
                // sends a plain-text share intent. If the share cannot start, for example because
                // no app handles it, the error is only logged.
                when (which) {
                    0 -> listScreen.startWriteDiary(content)
                    1 -> listScreen.startWriteVoice(content)
                    2 -> {
                        try {
                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_TEXT, content)
                            listScreen.startActivity(intent)
                        } catch (e: Exception) {
                            MyLog.e(e)
                        }
                    }
                }
            }
            14 -> {
                val helper = payload as AdDialogHelper
                val item = target as ListItem
                val listScreen = helper.activity
                // A new helper built with code 2 is handed to the delete call. The networking flag
                // is set right after the coroutine is launched.
                val deleteHelper = AdDialogHelper(listScreen, 2)
                // linkText supplies the image id at the end of the image API path.
                val imageApiUrl = "https://api.mixi-platform.com/2/people/images/@me/@self/" + item.linkText
                val scope = deleteHelper.activity.lifecycleScope
                scope.launch { DeleteImageAction(deleteHelper, imageApiUrl).execute() }
                listScreen.isMNetworking = true
            }
            15 -> {
                val context = target as Context
                try {
                    MixiUtils.logSelectItemEvent("/check_update")
                    // The page URL uses the package name the context reports.
                    val marketUri = Uri.parse("https://market.android.com/details?id=" + context.packageName)
                    context.startActivity(Intent(Intent.ACTION_VIEW, marketUri))
                } catch (e: Exception) {
                    MyLog.e(e)
                }
            }
            16 -> {
                val holder = target as ShortcutViewHolder
                val items = payload as ArrayList<*>
                // The index is used directly. The chosen shortcut is stored on the view before the
                // icon picker opens, and a lambda that finishes the view is passed to
                // showIconPicker.
                val selectedShortcut = items[which] as ShortcutItem
                val view = holder.view
                view.selectedItem = selectedShortcut
                ViewIntents.showIconPicker(view, ShortcutIconCallback(view)) { view.finish() }
            }
            17 -> {
                val activity = target as DetailActivity
                val pages = payload as ArrayList<*>
                if (which in pages.indices) {
                    val page = pages[which] as PageInfo
                    // A page whose name contains 全て first gets a warning that a large page may
                    // load slowly. Confirming runs branch 18, and any other page loads at once.
                    if (page.name.contains("全て")) {
                        AlertDialog.Builder(activity)
                                .setIcon(R.drawable.info)
                                .setMessage("「全てを表示」は書き込み数が多い場合、表示が遅くなる場合があります。開きますか？")
                                .setPositiveButton("開く", DialogClickListener2(activity, 18, page))
                                .setNegativeButton("キャンセル", null)
                                .show()
                    } else {
                        activity.downloadOtherPage(page.url)
                    }
                }
            }
            18 -> {
                val activity = payload as DetailActivity
                val page = target as PageInfo
                activity.downloadOtherPage(page.url)
            }
            19 -> {
                val handler = target as DetailCommentController
                val usersArray = payload as JSONArray
                // The range 0..<length() keeps which inside the array. An entry missing nickname
                // or id throws JSONException, which is logged, and no dialog appears.
                if (which in 0..<usersArray.length()) {
                    try {
                        val user = usersArray.getJSONObject(which)
                        val userName = user.getString("nickname")
                        val pageUrl = "https://mixi.jp/show_friend.pl?id=" + user.getString("id")
                        AlertDialog.Builder(handler.activity)
                                .setMessage(userName + "さんのページを開きますか？")
                                .setPositiveButton("開く", CommentMenuClickListener(handler, pageUrl))
                                .setNegativeButton("キャンセル", null)
                                .show()
                    } catch (e: JSONException) {
                        MyLog.e(e)
                    }
                }
            }
            20 -> {
                val dialog = payload as VoiceCommentHelper
                // This local shadows the payload field. It holds the JSON-RPC body, which is sent
                // as a string.
                val payload = target as JSONObject
                val payloadString = payload.toString()
                MyLog.i("json : [$payloadString]")
                // runDeferredLoad runs before the RPC post. The post's response goes to a
                // ResponseHandler built with code 4.
                dialog.activity.runDeferredLoad()
                MyLog.d("Voice Delete Start")
                val handler = ResponseHandler(dialog, 4)
                dialog.activity.postJsonRpc("https://mixi.jp/system/rpc.json", payloadString, "削除中です...", null, null, handler)
            }
            21 -> {
                val usersArray = payload as JSONArray
                val voiceHelper = target as VoiceCommentHelper
                if (which in 0..<usersArray.length()) {
                    try {
                        val user = usersArray.getJSONObject(which)
                        // Unlike branch 19, the name comes from display_name. Confirming runs
                        // branch 22 with the helper as payload.
                        val userName = user.getString("display_name")
                        val pageUrl = "https://mixi.jp/show_friend.pl?id=" + user.getString("id")
                        AlertDialog.Builder(voiceHelper.activity)
                                .setMessage(userName + "さんのページを開きますか？")
                                .setPositiveButton("開く", DialogClickListener2(voiceHelper, 22, pageUrl))
                                .setNegativeButton("キャンセル", null)
                                .show()
                    } catch (e: JSONException) {
                        MyLog.e(e)
                    }
                }
            }
            22 -> {
                val voiceHelper = payload as VoiceCommentHelper
                val pageUrl = target as String
                val activity = voiceHelper.activity
                val intent = activity.adConfig.createDetailIntent(activity)
                intent.putExtra("LOCATION", pageUrl)
                // The detail screen opens through the activity's launcher rather than
                // startActivity, unlike branches 3 and 4.
                activity.detailLauncher.launch(intent)
            }
            else -> {
                // Reached for any id without its own branch. Gestures are enabled in the default
                // preferences with apply, which saves asynchronously, and then the query is
                // performed.
                val listScreen = payload as GestureActivity
                val query = target as String
                val context = MyContext.getContext()
                val pref = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = pref.edit()
                editor.putBoolean("EnableGesture", true)
                editor.apply()
                listScreen.performGesture(query)
            }
        }
    }
}
