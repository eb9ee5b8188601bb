/*
 * Base activity for the post-compose screens. It saves drafts and the last submitted title and
 * body to app files, manages up to three photo attachments through photoState, and fetches groups
 * and their members from the group API to show in dialogs. It sends multipart posts and loads the
 * server's response into the web view preview. The activity registers itself as the body's
 * TextWatcher so the action bar title shows a character count, and it pairs BACK key down and up
 * events so that closing always goes through confirmClose. Subclasses supply isInputEmpty,
 * getDraftKey and submitPost, and may override onParserReady.
 */
package app.compose

import tkmv.R

import app.activity.ApiException
import app.activity.AppSettings
import app.activity.TextZoomSettings
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import callback.MenuActionListener
import emoji.BodyTextConverter
import app.fetch.BaseRequest
import app.fetch.FetchResult
import app.fetch.FileWithContentType
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.fetch.MixiRequest
import app.fetch.RequestClient
import app.fetch.RequestMethod
import html.HtmlViewUtil
import icon.IconType
import app.image.EmojiImageGetter
import app.keymap.AppSetupUtils
import app.keymap.IconLoader
import kotlinx.coroutines.launch
import tkmv.model.ParseTarget
import tkmv.model.TextTag
import tkmv.model.Theme
import service.DetailParserProvider
import service.DetailParserProviderImpl
import app.tracking.MixiUtils
import permissions.dispatcher.ktx.constructPermissionsRequest
import app.viewer.ComponentResolver
import provider.IntentFactory

import app.viewer.DialogClickListener2
import app.webview.AppUtilityHandler
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import jp.quasatro.util.IOUtil
import jp.quasatro.util.IconAlertDialogUtil
import jp.quasatro.util.IconAlertDialogUtil.IconItem
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.ProgressDialogSupport
import jp.quasatro.util.StorageUtil
import jp.quasatro.util.TkConfig
import jp.quasatro.util.TkUtil
import tkmv.parser.MZ3DetailParser
import tkmv.parser.MixiGraphAPIParser

abstract class BasePostActivity : BaseActivity(), TextWatcher {

    /**
     * Stored by onCreateOptionsMenu; until then it is null and the MENU key does nothing.
     */
    var optionsMenu: Menu? = null

    /**
     * Cache of the groups offered by selectGroup; null or empty makes selectGroup fetch the list
     * instead of showing a dialog.
     */
    var groupList: ArrayList<TextTag>? = null

    /**
     * Set on a BACK key-down and cleared on every BACK key-up, so a key-up only closes the screen
     * when this activity saw the matching press.
     */
    var backPressed = false

    /**
     * Built on first access under a lock; adConfig casts the value to IntentFactory, so any other
     * type fails at that cast.
     */
    @JvmField
    val serviceLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ComponentResolver(this, 5))

    /** The app's intent factory (detail screens opened from the group dialogs). */
    val adConfig: IntentFactory
        get() = serviceLazy.value as IntentFactory

    /**
     * Created lazily and cast to DetailParserProvider where it is used; showGroupMembers reads it
     * only to force this creation before parsing.
     */
    val parserProvider: Lazy<Any?> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DetailParserProviderImpl() }

    /**
     * Lazy, so the progress helper only exists once a request or error path first touches it.
     */
    @JvmField
    val progressDialog = lazy { ProgressDialogSupport() }

    @JvmField
    var enabled: Boolean = true

    /**
     * Base text of the action bar title; onTextChanged rebuilds the title from it on every body
     * edit, so it must be set before the body changes.
     */
    var baseTitle: CharSequence = ""

    /**
     * Indexed by the privacy spinner's selected position in getSelectedSpinnerValue, so it must
     * hold the items in the same order as the spinner's adapter.
     */
    val spinnerItems = ArrayList<TextTag>()

    /**
     * Appended to the group endpoint path in fetchGroup; memberTitle becomes the title of the
     * member dialog.
     */
    var groupId = ""
    var memberTitle = ""

    /**
     * Shared photo state: the three selected flags, the upload part names and the camera output
     * file, read by postRequest and by save and restore.
     */
    @JvmField
    val photoState = PhotoCaptureHelper(this, null)

    var selectedIndex = -1

    /**
     * Registered as a field initializer, so the registration happens during construction, before
     * the activity is started, as the activity result API requires.
     */
    @JvmField
    val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), MenuActionListener(21, this)
    )

    val actionListener = SimejiIntentClickListener(this, 0)

    /** The cancel buttons of the compose screens close the screen as BACK does. */
    val cancelListener = View.OnClickListener { confirmClose() }

    /**
     * Evaluated on the first read of config, which every request built in this class passes to its
     * client.
     */
    val configLazy = lazy { StoragePermissionCallback2(this, 0).invoke() }
    val config: RequestClient get() = configLazy.value as RequestClient

    /**
     * Decides whether confirmClose closes at once without asking.
     */
    abstract fun isInputEmpty(): Boolean

    /**
     * Prefix of the draft file names and part of the last-submit file names, so each compose
     * screen keeps separate files.
     */
    abstract fun getDraftKey(): String

    /**
     * Writes the current title and body under "last_submit_" plus the draft key;
     * onPrepareOptionsMenu shows the restore item only if one of these files exists. For example,
     * a draft key "diary" gives "last_submit_diarytitle.txt" and "last_submit_diarybody.txt".
     */
    fun saveLastSubmit() {
        val key = "last_submit_" + getDraftKey()

        // A layout without the title field simply writes no title file, and the same holds for the
        // body below.
        findViewById<EditText>(R.id.title_input)?.let { editText ->
            val titlePath = key + "title.txt"
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                applicationContext,
                titlePath,
                editText.text.toString()
            )
        }

        findViewById<EditText>(R.id.body_input)?.let { editText ->
            val bodyPath = key + "body.txt"
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                applicationContext,
                bodyPath,
                editText.text.toString()
            )
        }
    }

    /**
     * Writes to key plus "draft_title.txt" and "draft_body.txt", names kept apart from the
     * last-submit files, so saving a draft never overwrites the restorable submitted text.
     */
    fun saveDraft() {
        val key = getDraftKey()

        findViewById<EditText>(R.id.title_input)?.let { editText ->
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                applicationContext,
                key + "draft_title.txt",
                editText.text.toString()
            )
        }

        findViewById<EditText>(R.id.body_input)?.let { editText ->
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                applicationContext,
                key + "draft_body.txt",
                editText.text.toString()
            )
        }
    }

    /**
     * Renders quoted HTML into the given TextView with emoji turned into images, appends the
     * optional plain footer and applies theme colors, text size and padding. A null html leaves
     * the view untouched, styling included.
     */
    fun showSourceText(view: TextView, html: String?, footer: String?) {
        if (html != null) {
            // Carrier emoji are converted first, and the result is then passed through the
            // API-emoji-to-image conversion.
            val convertedHtml = BodyTextConverter.convertApiEmojiToImages(BodyTextConverter.convertCarrierEmoji(html))
            val imageGetter: EmojiImageGetter = PhotoUploadTextView(this, view)
            // Emoji images are capped at one and a half times the medium text size; for example,
            // 16 gives a maximum width of 24.
            imageGetter.maxWidth = (TextZoomSettings.textSizeMedium * 1.5).toInt()
            HtmlViewUtil.setHtmlText(view, convertedHtml, imageGetter)
            if (footer != null) {
                view.append(footer)
            }
            view.setBackgroundColor(Theme.mainViewListBgColor)
            view.setTextColor(Theme.bodyTextColorValue)
            view.textSize = TextZoomSettings.textSizeMedium
            // Ten dip converted to pixels for this display, used for all four sides.
            val dipToPixel = TkUtil.dipToPixel(this, 10)
            view.setPadding(dipToPixel, dipToPixel, dipToPixel, dipToPixel)
        }
    }

    /**
     * Runs the action at once unless converting carrier emoji changed the body's length. In that
     * case the confirmation dialog is shown first, unless the stored preference turns it off.
     */
    fun confirmCarrierEmoji(bodyText: String, runnable: Runnable) {
        val converted = BodyTextConverter.convertCarrierEmoji(bodyText)
        // Only a change in length counts as carrier emoji being present; a conversion that keeps
        // the length is treated as no change.
        if (bodyText.length != converted.length) {
            // The preference defaults to true, so the dialog appears until the user switches it
            // off.
            if (!PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
                    .getBoolean("PostCarrierEmojiConfirmDialog", true)
            ) {
                runnable.run()
            } else {
                val message = ("\n                    \u672c\u6587\u306e\u7d75\u6587\u5b57\u306f\u6295\u7a3f\u3059\u308b\u3068\u300cmixi\u306e\u7d75\u6587\u5b57\u300d\u306b\u5909\u63db\u3055\u308c\u308b\u305f\u3081\u898b\u305f\u76ee\u304c\u5909\u308f\u308b\u5834\u5408\u304c\u3042\u308a\u307e\u3059\u3002\n                    (\u4e00\u90e8\u306e\u7279\u6b8a\u306a\u7d75\u6587\u5b57\u306f\u8868\u793a\u3055\u308c\u306a\u3044\u5834\u5408\u304c\u3042\u308a\u307e\u3059)\n                    \u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f\n                    (\u3053\u306e\u753b\u9762\u306f\u8a2d\u5b9a\u3067\u30aa\u30d5\u306b\u3067\u304d\u307e\u3059)\n                    \n                    ----\n                    "
                        + bodyText + "\n                    ").trimIndent()
                // The action runs only from the positive button; the neutral button passes a null
                // listener, so it just dismisses the dialog.
                AlertDialog.Builder(this).setTitle("\u7d75\u6587\u5b57\u78ba\u8a8d").setMessage(message)
                    .setPositiveButton("OK", DialogChoiceListener(runnable, 0))
                    .setNeutralButton("\u30ad\u30e3\u30f3\u30bb\u30eb", null).show()
            }
        } else {
            runnable.run()
        }
    }

    /**
     * Requires a web_view in the layout, since the WebView is used without a null check; it turns
     * off JavaScript and zoom controls and installs a custom client.
     */
    fun setupWebView() {
        val webView = findViewById<WebView>(R.id.web_view)

        webView.apply {
            settings.javaScriptEnabled = false
            settings.builtInZoomControls = false
            setWebViewClient(com.socdm.adgeneration.AdWebViewClient(this@BasePostActivity, 1))
        }
    }

    /**
     * Shows the given HTML in the preview web view. On an emulator, or when debug mode is on, the
     * HTML is also written to "00_write_view.html".
     */
    fun loadPreview(html: String) {
        if (TkUtil.isEmulator()) {

            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                applicationContext,
                "00_write_view.html",
                html
            )
        }
        if (TkConfig.getDebugMode()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                "00_write_view.html",
                html
            )
        }
        // A layout without web_view makes the call on the null view throw a NullPointerException,
        // which is logged so the screen carries on without a preview.
        try {
            val webView = findViewById<WebView>(R.id.web_view)
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null)
        } catch (e: NullPointerException) {
            MyLog.e(e)
        }
    }

    /**
     * Hook called by loadComposeResponse with the parser after it has converted the response and
     * before the preview is loaded.
     */
    open fun onParserReady(parser: MZ3DetailParser) {
    }

    /**
     * Reads the saved server response named in the result bundle, converts it with a parser
     * created for the LOCATION URL, and then shows it as the preview.
     */
    fun loadComposeResponse(result: Bundle) {
        val locationUrl = result.getString("LOCATION")
        // The parser is created before the checks below, so it is built even when the method then
        // returns early.
        val parser = (parserProvider.value as DetailParserProvider)
            .createParser(this, ParseTarget.ForComposeActivity, locationUrl)

        // A missing file name or an unreadable file ends the method quietly, with no hook call and
        // no preview.
        val responseFileName = result.getString("RESPONSE_FILE_FOR_COMPOSE_ACTIVITY") ?: return
        val html = IOUtil.loadInternalStorageAppFileToString(
            applicationContext,
            responseFileName
        ) ?: return

        val threadHtml = parser.convertResponseHtmlToViewHtml(html)
        // Runs after the conversion, so an override sees the parser in its converted state, and
        // before the preview loads.
        onParserReady(parser)
        loadPreview(threadHtml)
    }

    abstract fun submitPost()

    /**
     * The progress dialog is closed before the toast, so a failed request never leaves it on
     * screen.
     */
    fun showError(error: ApiException) {
        dismissProgress()
        MyLog.e(error)
        Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Touching the lazy value creates the helper if no request has created it yet, and then closes
     * it.
     */
    fun dismissProgress() {
        progressDialog.value.close()
    }

    fun getProgressDialog(): ProgressDialogSupport {
        return progressDialog.value
    }

    /**
     * A true isInputEmpty() saves the draft and finishes at once with result 0 (RESULT_CANCELED); only
     * a false result reaches the confirmation dialog below.
     */
    fun confirmClose() {
        if (isInputEmpty()) {
            saveDraft()
            setResult(0)
            finish()
            return
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("\u78ba\u8a8d")
        builder.setMessage("\u3053\u306e\u753b\u9762\u3092\u9589\u3058\u3066\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f")
        builder.setPositiveButton("OK", ChoiceDialogClickListener(this, 0))
        builder.setNeutralButton("\u30ad\u30e3\u30f3\u30bb\u30eb", null)
        builder.show()
    }

    fun setupBodyTextWatcher() {
        findViewById<EditText>(R.id.body_input)?.addTextChangedListener(this)
    }

    /**
     * Handles a failed fetch: it closes progress, shows the given text or the generic network
     * error string, and keeps the response headers and body in files for later inspection.
     */
    fun onRequestError(
        result: FetchResult,
        errorText: String?
    ) {
        dismissProgress()
        val text = errorText ?: getString(R.string.error_network)
        MyLog.e(text)
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        // Both dumps use the IOUtil overload without a Context, unlike saveDraft.
        IOUtil.apply {
            dumpFileToInternalStorageAppFilesDirectory(
                "last_error_header.html",
                result.headersText
            )
            dumpFileToInternalStorageAppFilesDirectory("last_error_body.html", result.responseText)
        }
    }

    /**
     * Each of the three slots pairs an add button with an image. The buttons get
     * SimejiIntentClickListener with slot numbers 1 to 3, and the images get
     * ImageCancelConfirmClickListener with indexes 0 to 2. Any view missing from the layout is
     * skipped.
     */
    fun setupPhotoClicks() {
        val photo1Button = findViewById<Button>(R.id.button_photo1)
        val photo1Image = findViewById<ImageView>(R.id.photo1)
        if (photo1Button != null) {
            photo1Button.setOnClickListener(SimejiIntentClickListener(this, 1))
        }
        if (photo1Image != null) {
            photo1Image.setOnClickListener(ImageCancelConfirmClickListener(this, photo1Image, 0))
        }

        val photo2Button = findViewById<Button>(R.id.button_photo2)
        val photo2Image = findViewById<ImageView>(R.id.photo2)
        if (photo2Button != null) {
            photo2Button.setOnClickListener(SimejiIntentClickListener(this, 2))
        }
        if (photo2Image != null) {
            photo2Image.setOnClickListener(ImageCancelConfirmClickListener(this, photo2Image, 1))
        }

        val photo3Button = findViewById<Button>(R.id.button_photo3)
        val photo3Image = findViewById<ImageView>(R.id.photo3)
        if (photo3Button != null) {
            photo3Button.setOnClickListener(SimejiIntentClickListener(this, 3))
        }
        if (photo3Image != null) {
            photo3Image.setOnClickListener(ImageCancelConfirmClickListener(this, photo3Image, 2))
        }
    }

    /**
     * Loads the members of groupId; the request is built and launched only if the progress
     * dialog's show call returns true.
     */
    fun fetchGroup() {
        if (!getProgressDialog().show(this, "Sending...")) {
            return
        }
        // The group id is appended to the path as it stands; an empty groupId yields the same path
        // as the group-list request, followed by a slash.
        val endpoint = "https://api.mixi-platform.com/2/groups/@me/" + groupId
        val request = MixiApiClient(endpoint, HttpMethod.Get, AppUtilityHandler(11), config)
        // One group's members: shown by FetchGroupsCoroutine (handler mode 0, showGroupMembers).
        lifecycleScope.launch { FetchGroupsCoroutine(request, this@BasePostActivity).fetch() }
    }

    /**
     * With no cached groups, this starts loading the list and returns; the dialog is only shown on
     * a later call, once groupList has been filled.
     */
    fun selectGroup() {
        val groups = groupList
        if (groups == null || groups.size == 0) {
            // Unlike fetchGroup, the return value of show is ignored here, so the request is sent
            // either way.
            getProgressDialog().show(this, "Sending...")
            val request = MixiApiClient(
                "https://api.mixi-platform.com/2/groups/@me",
                HttpMethod.Get,
                AppUtilityHandler(11),
                config
            )
            // The group list: parsed by LoadGroupsCoroutine (handler mode 1, parseGroupApi).
            lifecycleScope.launch { LoadGroupsCoroutine(request, this@BasePostActivity).load() }
            return
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("\u30b0\u30eb\u30fc\u30d7\u3092\u9078\u629e\u3057\u3066\u4e0b\u3055\u3044")
        // Labels are filled in list order, so the dialog position given to the listener is an
        // index into groupList.
        val items = Array<CharSequence>(groupList!!.size) { "" }
        val iterator = groupList!!.iterator()
        var i2 = 0
        while (iterator.hasNext()) {
            items[i2] = iterator.next().text
            i2++
        }
        builder.setItems(items, ChoiceDialogClickListener(this, 2))
        // Not cancelable, so BACK does not dismiss the dialog; only choosing an entry closes it.
        builder.setCancelable(false)
        builder.create().show()
    }

    /**
     * Builds a POST to the given action with the fields in requestTag and any selected photos as a
     * multipart body, then hands the result to responseCallback through a coroutine tied to this
     * activity's lifecycle.
     */
    fun postRequest(
        action: String,
        requestTag: HashMap<String, String>,
        requestMethod: RequestMethod,
        responseCallback: (FetchResult) -> Unit
    ) {
        MyLog.i("post url : [$action]")
        // RequestMethod.YES selects MixiApiClient with UTF-8; any other value selects MixiRequest
        // with EUC_JP encoding.
        val request: BaseRequest = if (requestMethod == RequestMethod.YES) {
            MixiApiClient(action, HttpMethod.Post, AppUtilityHandler(11), config)
        } else {
            MixiRequest(action, HttpMethod.Post, AppUtilityHandler(11), config)
        }

        // ファイルをセット
        val files = HashMap<String, FileWithContentType>()
        // Photos are read from the files directory as photo1.jpg to photo3.jpg, the same names
        // loadSavedImage restores. Only selected slots are added, each under its part name from
        // photoState, so with no photos the map is empty.
        val photoContext = photoState.activity
        if (photoState.photo1Selected) {
            val path = photoContext.filesDir.absolutePath + "/photo1.jpg"
            val file = File(path)
            files[photoState.photoName1] = FileWithContentType(file, "image/jpeg")
        }
        if (photoState.photo2Selected) {
            val path = photoContext.filesDir.absolutePath + "/photo2.jpg"
            val file = File(path)
            files[photoState.photoName2] = FileWithContentType(file, "image/jpeg")
        }
        if (photoState.photo3Selected) {
            val path = photoContext.filesDir.absolutePath + "/photo3.jpg"
            val file = File(path)
            files[photoState.photoName3] = FileWithContentType(file, "image/jpeg")
        }

        val encoding = if (requestMethod == RequestMethod.YES) "UTF-8" else "EUC_JP"
        // The body must be set before launching, since the coroutine only forwards the request
        // that has already been prepared.
        request.getRequest().setMultipartBody(requestTag, files, encoding)

        lifecycleScope.launch { ForwardCoroutine(request, responseCallback).forward() }
    }

    /**
     * Falls back to defaultValue when the position is negative or at or past the end of spinnerItems.
     */
    fun getSelectedSpinnerValue(defaultValue: String?): String? {
        // The cast is non-null, so every layout using this needs a spinner_privacy_info Spinner.
        val spinner = findViewById<View>(R.id.spinner_privacy_info) as Spinner
        val selectedItemPosition = spinner.selectedItemPosition
        val items = spinnerItems
        return if (selectedItemPosition >= 0 && selectedItemPosition < items.size) items[selectedItemPosition].tag else defaultValue
    }

    /**
     * Close and restore both ask for confirmation first. Send clicks the first submit button
     * found, and the user-agent item writes the agent text into the body.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_close -> {
                confirmClose()
                true
            }

            R.id.menu_restore -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("\u5fa9\u5143\u78ba\u8a8d")
                builder.setMessage("\u524d\u56de\u306e\u6295\u7a3f\u5185\u5bb9\u3092\u5fa9\u5143\u3057\u307e\u3059\u304b\uff1f\n\u203b\u5fa9\u5143\u3059\u308b\u3068\u73fe\u5728\u5165\u529b\u3057\u3066\u3044\u308b\u5185\u5bb9\u306f\u6d88\u53bb\u3055\u308c\u307e\u3059")
                builder.setPositiveButton("OK", ChoiceDialogClickListener(this, 1))
                builder.setNeutralButton("\u30ad\u30e3\u30f3\u30bb\u30eb", null)
                builder.show()
                true
            }

            // Tries three button ids in turn, so any compose layout's submit button is reused and
            // its click handler does the sending. If none exists, the item is still consumed and
            // nothing happens.
            R.id.send -> {
                var submitButton = findViewById<Button>(R.id.btn_compose_ok)
                if (submitButton == null) {
                    submitButton = findViewById<Button>(R.id.btn_ok)
                    if (submitButton == null) {
                        submitButton = findViewById<Button>(R.id.post_button)
                        if (submitButton == null) {
                            return true
                        }
                    }
                }

                submitButton.performClick()
                true
            }

            R.id.menu_user_agent -> {
                findViewById<EditText>(R.id.body_input)?.apply {
                    // After trimIndent, this appends the user-agent text followed by one line
                    // break.
                    append(("\n    " + buildUserAgent() + "\n    \n    ").trimIndent())
                }
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Final so that optionsMenu is always stored for the MENU key handling in onKeyUp.
     */
    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.post_menu, menu)
        optionsMenu = menu

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Recomputed before each display. The restore item is shown only while a last-submit title or
     * body file exists, and the user-agent item's title shows the current agent string.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val refreshIcon = if (Theme.isLightTheme()) R.drawable.ic_menu_more_light else R.drawable.ic_menu_more_dark
        menu.findItem(R.id.menu_more).setIcon(refreshIcon)
        menu.findItem(R.id.menu_close).setIcon(IconLoader.createIcon(this, IconType.BACK, 32, -6250336))
        menu.findItem(R.id.send).setIcon(IconLoader.createIcon(this, IconType.PENCIL, 32, -6250336))

        val key = "last_submit_" + getDraftKey()
        // saveLastSubmit writes through IOUtil, so the files are looked for in its directory.
        val titleFile =
            File(StorageUtil.getInternalStorageAppFilesDirectoryAsFile(this), key + "title.txt")
        val bodyFile =
            File(StorageUtil.getInternalStorageAppFilesDirectoryAsFile(this), key + "body.txt")
        // One of the two files is enough: for example, a post with only a body still offers
        // restore.
        if (!titleFile.exists() && !bodyFile.exists()) {
            menu.findItem(R.id.menu_restore).setVisible(false)
        } else {
            menu.findItem(R.id.menu_restore).setVisible(true).setIcon(
                IconLoader.createIcon(this, IconType.BACK_IN_TIME, 32, -6250336)
            )
        }

        menu.findItem(R.id.menu_user_agent).setTitle(buildUserAgent()).setIcon(R.drawable.ic_alert)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * BACK is consumed on key-down and only recorded; the close happens on key-up.
     */
    final override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            backPressed = true
            true
        }

        else -> super.onKeyDown(keyCode, event)
    }

    /**
     * Final so that BACK and MENU are handled the same way on every compose screen.
     */
    final override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_BACK -> {
            // A release without a press seen here only resets the flag, so it never opens the
            // close confirmation.
            if (backPressed) {
                confirmClose()
            }
            backPressed = false
            true
        }

        // The menu key is consumed and runs the action of item R.id.menu_more instead of opening the
        // overflow menu, and does nothing before onCreateOptionsMenu has stored the menu.
        KeyEvent.KEYCODE_MENU -> {
            val menu = optionsMenu
            if (menu != null) {
                menu.performIdentifierAction(R.id.menu_more, 0)
            }
            true
        }

        else -> super.onKeyUp(keyCode, event)
    }

    /**
     * App configuration and orientation are applied before super.onCreate, so the base class
     * starts with them already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppSetupUtils.initAppConfig(this)

        requestedOrientation = AppSettings.screenOrientation

        super.onCreate(savedInstanceState)
    }

    /**
     * Reads back the keys written by onSaveInstanceState: the camera file path, the three photo
     * flags with their saved images, the title and body text, and the body selection.
     */
    final override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        MyLog.ii("onRestoreInstanceState")

        // 写真選択状態
        MyLog.ii("restore")
        // The path is absent when no camera file existed at save time, and then photoFile is left
        // as it is.
        val imageFilePath = savedInstanceState.getString("ImageFileForTakePicture")
        if (imageFilePath != null) {
            photoState.photoFile = File(imageFilePath)
        }
        photoState.photo1Selected = savedInstanceState.getBoolean("ENABLE_PHOTO1")
        if (photoState.photo1Selected) {
            photoState.loadSavedImage(R.id.photo1, R.id.button_photo1, "photo1.jpg")
        }
        photoState.photo2Selected = savedInstanceState.getBoolean("ENABLE_PHOTO2")
        if (photoState.photo2Selected) {
            photoState.loadSavedImage(R.id.photo2, R.id.button_photo2, "photo2.jpg")
        }
        photoState.photo3Selected = savedInstanceState.getBoolean("ENABLE_PHOTO3")
        if (photoState.photo3Selected) {
            photoState.loadSavedImage(R.id.photo3, R.id.button_photo3, "photo3.jpg")
        }
        // Run after all three flags are restored, because each slot's visibility depends on the
        // earlier slots' flags.
        updatePhotoViews()

        // テキストビュー
        findViewById<EditText>(R.id.title_input)?.let { editText ->
            savedInstanceState.getString("TITLE_EDIT_TEXT")?.let { text ->
                editText.setText(text)
            }
        }
        findViewById<EditText>(R.id.body_input)?.let { editText ->
            savedInstanceState.getString("BODY_EDIT_TEXT")?.let { text ->
                editText.setText(text)
            }
        }
        // The -1 defaults skip the selection when it was not saved. The body text is set just
        // before, so saved offsets fall within it.
        findViewById<EditText>(R.id.body_input)?.let { editText ->
            val start = savedInstanceState.getInt("BODY_EDIT_SELECTION_START", -1)
            val end = savedInstanceState.getInt("BODY_EDIT_SELECTION_END", -1)
            if (start >= 0 && end >= 0) {
                editText.setSelection(start, end)
            }
        }
    }

    /**
     * Final so the saved keys always match what onRestoreInstanceState reads.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        MyLog.ii("")

        // 写真選択状態
        MyLog.ii("save")
        val imageFile = photoState.photoFile
        if (imageFile != null) {
            outState.putString("ImageFileForTakePicture", imageFile.absolutePath)
        }
        outState.putBoolean("ENABLE_PHOTO1", photoState.photo1Selected)
        outState.putBoolean("ENABLE_PHOTO2", photoState.photo2Selected)
        outState.putBoolean("ENABLE_PHOTO3", photoState.photo3Selected)

        // テキストビュー
        findViewById<EditText>(R.id.title_input)?.let { editText ->
            outState.putString("TITLE_EDIT_TEXT", editText.text.toString())
        }
        findViewById<EditText>(R.id.body_input)?.let { editText ->
            outState.putString("BODY_EDIT_TEXT", editText.text.toString())
        }
        // Both ends of the selection are saved, so a ranged selection survives recreation, not
        // just the cursor.
        findViewById<EditText>(R.id.body_input)?.let { editText ->
            outState.putInt("BODY_EDIT_SELECTION_START", editText.selectionStart)
            outState.putInt("BODY_EDIT_SELECTION_END", editText.selectionEnd)
        }
    }

    /**
     * Shows each selected photo's image in place of its button, and offers the next slot's button
     * only when the earlier slots are filled. For example, with only photo 1 selected: image 1 is
     * shown, button 2 is shown, and button 3 is hidden.
     */
    fun updatePhotoViews() {
        val photo1Button = findViewById<Button>(R.id.button_photo1)
        val photo1Image = findViewById<ImageView>(R.id.photo1)
        val photo2Button = findViewById<Button>(R.id.button_photo2)
        val photo2Image = findViewById<ImageView>(R.id.photo2)
        val photo3Button = findViewById<Button>(R.id.button_photo3)
        val photo3Image = findViewById<ImageView>(R.id.photo3)

        if (photo1Image != null && photo1Button != null) {
            // The values 0 and 8 are View.VISIBLE and View.GONE.
            val visibility = if (photoState.photo1Selected) 0 else 8
            photo1Image.visibility = visibility
            photo1Button.visibility = if (photoState.photo1Selected) 8 else 0
        }
        if (photo2Image != null && photo2Button != null) {
            if (photoState.photo2Selected) {
                photo2Image.visibility = 0
                photo2Button.visibility = 8
            } else {
                // An unselected slot 2 shows its button only if slot 1 is filled; otherwise both
                // views are hidden.
                if (photoState.photo1Selected) {
                    photo2Image.visibility = 8
                    photo2Button.visibility = 0
                } else {
                    photo2Image.visibility = 8
                    photo2Button.visibility = 8
                }
            }
        }
        if (photo3Image != null && photo3Button != null) {
            if (photoState.photo3Selected) {
                photo3Image.visibility = 0
                photo3Button.visibility = 8
            } else {
                // This branch only runs when photo 3 is not selected, so the count reaches 2 only
                // when photos 1 and 2 are both selected.
                if ((if (photoState.photo1Selected) 1 else 0) + (if (photoState.photo2Selected) 1 else 0) + (if (photoState.photo3Selected) 1 else 0) >= 2) {
                    photo3Image.visibility = 8
                    photo3Button.visibility = 0
                } else {
                    photo3Image.visibility = 8
                    photo3Button.visibility = 8
                }
            }
        }
    }

    /**
     * Returns a one-line description of the app version and device. It is shown as a menu title
     * and can be appended to the body.
     */
    fun buildUserAgent(): String {
        var packageInfo: PackageInfo? = null
        try {
            // If the package lookup fails, the stack trace is printed and the placeholder values
            // below are used.
            packageInfo = packageManager.getPackageInfo(packageName, 128)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        var versionCode = "?"
        var versionName = "x.x.x"
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode.toString()
            versionName = packageInfo.versionName
        }

        // The result has the form "<app name>
        // v<versionName>/r<versionCode>/<manufacturer>/<model>/<release>/GPU[ON]", with OFF when
        // GPU rendering is disabled in the settings.
        return "" + getString(R.string.app_name) + " v" + versionName + "/r" + versionCode + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/GPU[" + (if (AppSettings.isUseGpuRendering()) "ON" else "OFF") + ']'
    }

    /**
     * Sets each found button to a 14 dip text size (unit 1 is TypedValue.COMPLEX_UNIT_DIP); ids
     * that find no Button are skipped.
     */
    fun setTextSizes(viewIds: IntArray) {
        for (viewId in viewIds) {
            val button = findViewById<Button>(viewId)
            if (button != null) {
                button.setTextSize(1, 14.0f)
            }
        }
    }

    /**
     * Reads the body field instead of the changed sequence, so the title always reflects the full
     * body text. It needs an action bar, since supportActionBar is force-unwrapped.
     */
    final override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        val editText = findViewById<EditText>(R.id.body_input)
        if (editText != null) {
            val text = editText.text.toString()
            // Empty text restores the plain baseTitle without a count.
            if (text.length == 0) {
                val actionBar = supportActionBar
                actionBar!!.title = baseTitle
            } else {
                val actionBar = supportActionBar
                // The count is the string's UTF-16 length, so an emoji made of a surrogate pair
                // counts as 2. For example, "abc" gives "[3" followed by the fixed label, then "]
                // " and baseTitle.
                actionBar!!.title = "[" + text.length + "\u6587\u5b57] " + baseTitle
            }
        }
    }

    final override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    final override fun afterTextChanged(s: Editable) {
    }

    /**
     * Opens a themed popup at the anchor with two items for the given photo slot: choosing an
     * existing picture (action 0) or taking one with the camera (action 1).
     */
    fun showPhotoChooser(
        anchor: View,
        photoIndex: Int
    ) {
        val photoPopup = MixiUtils.wrapWithThemedContext(anchor)

        MixiUtils.addItemWithIcon(
            photoPopup,
            photoState.activity,
            "\u5199\u771f\u3092\u9078\u629e\u3059\u308b",
            IconType.PICTURE,
            -15028010,
            PickImageClickListener(photoPopup, photoState, photoIndex, 0)
        )

        MixiUtils.addItemWithIcon(
            photoPopup,
            photoState.activity,
            "\u5199\u771f\u3092\u64ae\u5f71\u3059\u308b",
            IconType.CAMERA,
            -15028010,
            PickImageClickListener(photoPopup, photoState, photoIndex, 1)
        )

        // The mode is set before build, and build runs before show.
        photoPopup.mode = 5
        photoPopup.build()

        photoPopup.show()
    }

    /**
     * On API levels below 33, the chooser only opens through the requiresPermission callback after
     * the storage permission is granted. Rationale, denial and never-ask-again each go to their
     * own handler.
     */
    fun requestPhotoPermission(anchor: View, photoIndex: Int) {
        // Android 13 以降は権限要求なしで選択画面を出す
        if (Build.VERSION.SDK_INT >= 33) {
            showPhotoChooser(anchor, photoIndex)
        } else {
            val permissions = arrayOf(StorageUtil.getRequestingPermission())

            // The request is only built here; nothing is asked until launch is called.
            val requester = constructPermissionsRequest(
                *permissions,
                onShowRationale = { request -> PermissionResultHandler(this, 2).invoke(request) },
                onPermissionDenied = { StoragePermissionCallback2(this, 1).invoke() },
                onNeverAskAgain = { StoragePermissionCallback2(this, 2).invoke() },
                requiresPermission = { DeferredViewAction(this, anchor, photoIndex).invoke() }
            )

            requester.launch()
        }
    }

    /**
     * Parses the member JSON and lists the members in an icon dialog titled memberTitle, with a
     * final group-edit entry. In debug mode, the raw response is also saved to a file.
     */
    fun showGroupMembers(response: String) {
        MyLog.i("グループメンバー取得")
        MyLog.d("member:$response")

        // テスト用保存
        if (TkConfig.getDebugMode()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                "60_groups_me_member.json",
                response
            )
        }

        // プロバイダを初期化してから解析する
        parserProvider.value as DetailParserProvider
        val members = MixiGraphAPIParser.parseGroupMemberApi(response)

        val builder = AlertDialog.Builder(this)
        builder.setTitle(memberTitle)

        // One entry per parsed member, in parse order, with icon 0.
        val items = ArrayList<IconItem>()
        members.forEach { group ->
            items.add(IconItem(group.title, 0))
        }
        MyLog.i(" groups:" + members.size)
        // The edit entry comes after all members, so its position equals members.size; the
        // listener gets the member list to tell it apart from the member positions.
        items.add(
            IconItem(
                "\u30b0\u30eb\u30fc\u30d7\u7de8\u96c6",
                MixiUtils.mapIconResIdToVariant(R.drawable.menu_config, AppSettings.iconSet, false)

            )
        )

        val adapter = IconAlertDialogUtil.createAdapter(this, items)
        val listener = DialogClickListener2(members, 3, this)
        builder.setAdapter(adapter, listener)

        val dialog = builder.create()
        dialog.show()
    }

    companion object {
        const val NONE_FLAG = 0

        /**
         * Only a non-empty BODY value is applied; the cursor is then put at the end of the text.
         */
        @JvmStatic
        fun restoreBody(editText: EditText, result: Bundle?) {
            val body = result?.getString("BODY")
            if (body != null && body.length > 0) {
                editText.setText(body)
                // A length filter can shorten the text as it is set. For example, with a maximum
                // length of 10 and a 15-character body, only 10 characters remain and position 15
                // is out of range, so the exception is logged and the cursor stays where setText
                // left it.
                try {
                    editText.setSelection(body.length)
                } catch (e: IndexOutOfBoundsException) {
                    MyLog.w(e)
                }
            }
        }

        /**
         * Replaces all existing input filters with a single length limit.
         */
        @JvmStatic
        fun setMaxLength(editText: EditText, maxLength: Int) {
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }

        @JvmStatic
        fun allowEmoji(editText: EditText) {
            // The true argument makes the EditText create its extras bundle if none exists yet.
            val extras = editText.getInputExtras(true)
            if (extras != null) {
                extras.putBoolean("allowEmoji", true)
            }
        }
    }
}
