/*
 * Hosts a WebView screen that shows one page. The page is either fetched and turned into view HTML
 * by a parser, then loaded as local data, or loaded straight from its URL. onCreate reads the
 * target URL, title, initial comment number and an optional response file from the intent, sets up
 * the WebView, search bar, toolbar and ads, and posts DetailRunnable steps to the handler that
 * start the first load. currentUrl, responseText, originalTitle and communityTopic are shared by
 * rendering, read-count storage, menu preparation, compose routing and reload, so currentUrl must
 * be set before a parser is built or counts are stored. The many thin public aliases and @JvmField
 * fields let helper classes reach these steps. Saved state keeps the URL, title, a response-file
 * name, scroll offsets and, below a size limit, the WebView state; onRestoreInstanceState rebuilds
 * the page from them.
 */
package tkmv.ui

import tkmv.R

import app.detail.DetailClickListener
import app.detail.DetailCommentActions
import app.detail.SearchClickListener
import app.detail.SearchController
import app.detail.SearchKeyListener
import ads.AdSettings
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebHistoryItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import common.AppUtil
import app.toppage.CommentLauncher
import app.toppage.ToolbarButtonBinder2
import layouts.DetailViews
import app.ui.handlers.DetailResultListener
import app.ui.handlers.LongClickHandler
import app.ui.handlers.VoiceCommentHelper
import app.ui.handlers.DownloadConfirmListener
import app.ui.handlers.DownloadStartListener
import app.ui.handlers.DetailJsBridge
import app.ui.handlers.ViewBindingFactory
import app.ui.handlers.DetailRunnable
import app.ui.handlers.DetailWebViewClient
import app.ui.handlers.DetailDialogListener
import app.ui.handlers.DetailCommentController
import app.ui.handlers.detailLoadCoroutine
import app.ui.handlers.detailActionCoroutine
import app.ui.handlers.CancelableKeyListener
import app.ui.handlers.UrlListClickListener
import app.ui.handlers.RenderPageCoroutine
import app.ui.handlers.ReloadMode
import app.ui.handlers.PageMode
import app.ui.handlers.PageLoadCallback
import app.ui.handlers.PageActionCoroutine
import app.ui.handlers.SaveResponseCoroutine
import app.ui.handlers.DefaultValueProvider
import app.ui.handlers.ShareOrCopyClickListener
import app.ui.handlers.SpaceKeyScrollListener
import app.ui.handlers.WebViewLongClickListener
import app.compose.DialogChoiceListener
import app.handlers.DispatchRunnable
import app.ui.handlers.LinkMenuHandler
import provider.IntentFactory
import contract.LazyHolder
import service.DetailParserProvider
import service.DetailParserProviderImpl
import app.viewer.AdBannerController
import feature.BookmarkDialog
import org.koin.android.ext.android.inject
import app.ui.handlers.DetailActionRunnable
import app.viewer.DialogClickListener2
import helper.HelperConnection
import app.fetch.RequestMethod
import app.fetch.MixiApiClient
import app.fetch.HttpMethod
import app.fetch.BaseRequest
import app.fetch.RequestClient
import app.fetch.MixiRequest
import icon.IconType
import java.util.ArrayList
import java.util.HashMap
import jp.quasatro.util.IOUtil
import jp.quasatro.util.IconAlertDialogUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.MyLogger
import jp.quasatro.util.ProgressDialogSupport
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkConfig
import jp.quasatro.util.TkUtil
import jp.quasatro.util.TkWebViewUtil
import jp.quasatro.util.WebViewCookieUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login.LoginHelper
import tkmv.model.CommentFinder
import model.MenuIconSetting
import tkmv.model.ParseTarget
import result.SimpleResultCallback
import app.webview.AppUtilityHandler
import app.toppage.DebugModeAction
import app.activity.AppSettings
import app.activity.BitmapCache
import app.activity.ReadHistory
import app.activity.ApiException
import app.activity.MixiUrl
import settings.ZoomSetting
import app.keymap.IconLoader
import themeutil.ThemeHelper
import app.keymap.AppSetupUtils
import tkmv.compose.ComposeActivityForCommunityComment
import tkmv.core.ui.MyGestureOverlayView
import tkmv.parser.MZ3DetailCommunityParser
import tkmv.parser.MZ3DetailParserUtil
import tkmv.parser.MZ3ListParser
import tkmv.parser.MZ3ParserUtil
import tkmv.parser.PagerUtil
import tkmv.parser.UrlController
import urlcheck.UrlChecker
import app.viewer.util.ViewerUtils

class DetailActivity : GestureActivity() {
    /**
     * Kept from onCreateOptionsMenu so that updateOpenBrowserMenuTitle and key code 82 in onKeyUp
     * can reach menu items; it stays null until the menu is first created, and both of those uses
     * then do nothing.
     */
    var optionsMenu: Menu? = null

    /**
     * With backKeyDownTime and backLongPressed, tracks one press of key code 4 across the repeated
     * onKeyDown calls and the final onKeyUp; onKeyUp clears this flag on every release.
     */
    @JvmField
    var backKeyDown: Boolean = false
    /**
     * Wall-clock milliseconds of the first onKeyDown for key code 4, measured against
     * ViewConfiguration.getLongPressTimeout on the repeats that follow.
     */
    @JvmField
    var backKeyDownTime: Long = 0
    /**
     * Set once a held key code 4 passes the long-press timeout and the history dialog opens;
     * onKeyUp then skips myGoBack for that press.
     */
    @JvmField
    var backLongPressed: Boolean = false

    /**
     * Issued in onCreate by AppSettings.issueActivityId; menu_exit passes it to setKillActivityId,
     * and onResume finishes this screen when it is at or below the stored "KillActivityId" within
     * a few seconds.
     */
    @JvmField
    var activityId: Long = 0
    /**
     * Raised in onCreate when ThemeHelper.pendingNotice exists and cleared at the next
     * onWindowFocusChanged, so the notice check runs at most once per raise.
     */
    var pendingAdRefresh: Boolean = false
    @JvmField
    var currentRequest: BaseRequest? = null
    @JvmField
    var originalTitle: String? = null
    /**
     * Written by convertResponseToViewHtml only when the parser is an MZ3DetailCommunityParser;
     * otherwise it keeps its last value. storeReadCounts reads its bbs, event or enquete part.
     */
    var communityTopic: CommentFinder? = null
    /**
     * Created and bound in onCreate, unbound and nulled in onDestroy; openWithHelper logs and
     * returns while it is null.
     */
    var connectionHelper: HelperConnection? = null
    @JvmField
    var scrollRestorePending: Boolean = false
    @JvmField
    var restoreScrollX: Int = 0
    @JvmField
    var restoreScrollY: Int = 0
    @JvmField
    var fileUploadCallback: ValueCallback<*>? = null

    /**
     * Resolved through Koin on first access; the intentFactory getter casts the injected
     * LazyHolder to IntentFactory, so a binding of another type fails at that cast.
     */
    private val intentFactoryLazy = inject<LazyHolder>()
    private val loggerLazy = lazy(DefaultValueProvider.loggerProvider)
    private val parserFactoryLazy = lazy<DetailParserProvider> { DetailParserProviderImpl() }
    /**
     * The same ViewBindingFactory class backs several lazies here, told apart by the selector: 0
     * for binding, 1 for diaryReplyState, 2 for the JS bridge, 3 for the request listener and 6
     * for bbsReplyState. Each getter casts the value, so pairing a selector with the wrong cast
     * throws ClassCastException on first use.
     */
    private val bindingLazy = lazy(ViewBindingFactory(this, 0))
    private val adDelegateLazy = lazy { AdBannerController() }

    /**
     * DetailRunnable steps are posted here from onCreate and postUpdate, and a DispatchRunnable
     * from onDestroy, so they run on the looper this handler is bound to.
     */
    @JvmField
    val handler: Handler = LinkMenuHandler(this)
    /**
     * Shown by startDownload for the later ReloadMode values and by doDownloadOtherPage;
     * closeProgressDialog is the one place that closes it.
     */
    @JvmField
    val progressDialog = ProgressDialogSupport()

    /**
     * The page this screen is about, as opposed to whatever the WebView has navigated to. It
     * starts empty, onCreate sets it from the extras or data URI, and it drives parser choice,
     * read counts, compose routing, reload fallback and the menu-title test.
     */
    @JvmField
    var currentUrl: String = ""
    /**
     * -1 means no comment anchor was asked for; myLoadRenderedHtmlWithInitialPos only adds the
     * comment jump for values of 0 or more.
     */
    @JvmField
    var initCommentNo: Int = -1
    /**
     * null means the page must be loaded by URL; any other value is rendered locally through the
     * parser. When the intent has extras, onCreate replaces the initial value with the file
     * contents or null.
     */
    @JvmField
    var responseText: String? = ""
    @JvmField
    var pageType: PageMode = PageMode.INVALID
    /**
     * A vertical offset waiting for restoreSavedPosition, which turns it into a scroll reservation
     * and resets it to -1; negative values mean nothing is pending.
     */
    @JvmField
    var restorePosition: Int = -1
    /**
     * Duration in milliseconds set with each scroll reservation: 300 after a re-render or
     * restoreSavedPosition, and 500 after restoring saved state.
     */
    @JvmField
    var scrollAnimDuration: Int = 300

    private val searchHelperLazy = lazy(DefaultValueProvider.searchControllerProvider)
    /**
     * The DetailJsBridge exposed to page script under the name "tkmv"; the menu_compose action
     * also drives it through DetailActionRunnable.
     */
    private val jsInterfaceLazy = lazy(ViewBindingFactory(this, 2))
    private val diaryReplyStateLazy = lazy(ViewBindingFactory(this, 1))
    private val bbsReplyStateLazy = lazy(ViewBindingFactory(this, 6))

    /**
     * Starts true and is set to false by myGoBack after a WebView back step; nothing else in this
     * class reads or resets it.
     */
    @JvmField
    var isBackNavigating: Boolean = true

    /**
     * Every launcher is registered as a property initializer, so registration happens while the
     * activity is constructed, which AndroidX requires before the activity reaches STARTED.
     * DetailResultListener's selector, from 0 to 9, picks how each result is handled.
     */
    @JvmField
    val helperLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), SimpleResultCallback(3))
    @JvmField
    val composeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 1))
    @JvmField
    val detailLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 2))
    @JvmField
    val homeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 3))
    @JvmField
    val imageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 4))
    @JvmField
    val historyDialogLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 5))
    @JvmField
    val shareLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 6))
    @JvmField
    val historyLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 7))
    @JvmField
    val mySettings: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 8))
    @JvmField
    val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 9))
    @JvmField
    val fileChooserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DetailResultListener(this, 0))

    /**
     * The RequestClient handed to every MixiRequest or MixiApiClient built by startDownload and
     * doDownloadOtherPage, so their results reach the same listener object.
     */
    private val requestListenerLazy = lazy(ViewBindingFactory(this, 3))

    /**
     * The getters below cast their lazy values on every access; the cast cost is repeated, but the
     * object is created only once.
     */
    val intentFactory: IntentFactory
        get() = intentFactoryLazy.value as IntentFactory

    val binding: DetailViews
        get() = bindingLazy.value as DetailViews

    val diaryReplyState: DetailCommentController
        get() = diaryReplyStateLazy.value as DetailCommentController

    val adDelegate: AdBannerController
        get() = adDelegateLazy.value

    val bbsReplyState: VoiceCommentHelper
        get() = bbsReplyStateLazy.value as VoiceCommentHelper

    // The helpers in app.ui.handlers and app.detail call the activity by these names.
    val adConfig: IntentFactory
        get() = intentFactory

    val activityHelper: AdBannerController
        get() = adDelegate

    /**
     * commentState, commentController and diaryCommentPoster all return the same
     * DetailCommentController instance, so state set through one name is seen through the others.
     */
    val commentState: DetailCommentController
        get() = diaryReplyState

    val commentController: DetailCommentController
        get() = diaryReplyState

    /**
     * pageState, voiceHelper and voicePoster likewise share one VoiceCommentHelper, whose
     * defaultComment and replyReferer onCommentPosted reads.
     */
    val pageState: VoiceCommentHelper
        get() = bbsReplyState

    val voiceHelper: VoiceCommentHelper
        get() = bbsReplyState

    fun diaryCommentPoster(): DetailCommentController = diaryReplyState

    fun voicePoster(): VoiceCommentHelper = bbsReplyState

    /**
     * getCurrentUrl and getHref return the currentUrl field, not the WebView's address; use
     * getCurrentViewUrl for what is on screen.
     */
    fun getCurrentUrl(): String = currentUrl

    fun getHref(): String = currentUrl

    val mMixiPageTitle: String?
        get() = originalTitle

    fun getCurrentRequest(): BaseRequest? = currentRequest

    val requestClient: RequestClient
        get() = requestListenerLazy.value as RequestClient

    fun loadInitialPage(commentNo: Int) = loadInitialPageFromResponseTextOrUrl(commentNo)

    fun loadUrlWithType(url: String, type: ReloadMode) = startDownload(url, type)

    fun downloadOtherPage(url: String) = doDownloadOtherPage(url)

    fun convertToViewHtml(text: String?): String? = convertResponseToViewHtml(text)

    fun reloadPage() = reload()

    fun closeProgress() = closeProgressDialog()

    /**
     * finishLoading and closeProgress only close the progress dialog; the action-bar spinner shown
     * by startDownload for the first two ReloadMode values needs
     * setSupportProgressBarVisibility(false).
     */
    fun finishLoading() = closeProgressDialog()

    fun goBackOrFinish() = myGoBack()

    fun openTopPage() = backToTopPage()

    fun openInDetailView() = openInInternalBrowser()

    fun shareUrl() = openInExternalBrowser()

    fun restoreScrollPosition() = restoreSavedPosition()

    fun finishIfRequested(resultCode: Int): Boolean = finishIfExitResult(resultCode)

    /**
     * All four error entry points share reportError, so each one also dumps debug files and asks
     * about sending the debug log.
     */
    fun showErrorDialog(title: String, via: String?) = reportError(title, via)

    fun showErrorReport(title: String, via: String?) = reportError(title, via)

    fun showErrorWithDetail(title: String, via: String?) = reportError(title, via)

    @JvmOverloads
    fun showError(title: String, via: String? = null) = reportError(title, via)

    /**
     * Both names log the text at error level before showing a short toast, even when the text is
     * not an error.
     */
    fun showMessage(msg: String) = showErrorToast(msg)

    fun showToast(msg: String) = showErrorToast(msg)

    fun showHttpError(error: ApiException, headersText: String, responseText: String) =
        onRequestError(error, headersText, responseText)

    fun updateTitle(title: String?) = setActionBarTitle(title)

    fun updateOpenInBrowserMenuTitle() = updateOpenBrowserMenuTitle()

    fun showImageSaveDialog(url: String?) = confirmSaveImage(url)

    fun showPageSelector(type: PagerUtil.GET_PAGES_TYPE) = showPageSelectDialog(type)

    fun computeFlingDistance(pixels: Int): Double = calcFlingVelocity(pixels)

    fun confirmThenRun(action: Runnable, title: String?, force: Boolean) = confirmAndRun(action, title, force)

    /**
     * postJsonRpc and postJson are the same call; both send a JSON-RPC body through execPost.
     */
    fun postJsonRpc(
        action: String,
        param: String,
        saveToFilename: String?,
        headers: HashMap<String, String>?,
        boundary: String?,
        callback: PageLoadCallback?
    ) = execPost(action, param, saveToFilename, headers, boundary, callback)

    fun postJson(
        action: String,
        param: String,
        saveToFilename: String?,
        headers: HashMap<String, String>?,
        boundary: String?,
        callback: PageLoadCallback?
    ) = execPost(action, param, saveToFilename, headers, boundary, callback)

    /**
     * Both names post the same DetailRunnable step (selector 3) rather than running it at once, so
     * it runs after the current handler message finishes.
     */
    fun runDeferredLoad() = postUpdate()

    fun onBeforeRequest() = postUpdate()

    fun startVoiceReply(body: String?) = composeVoice(body)

    fun openVoiceComment(body: String?) = composeVoice(body)

    /**
     * The bridge's main action routes by page type through composeForPage; the default action
     * skips that routing and goes straight to composeCommunityComment.
     */
    fun handleBridgeAction() = composeForPage()

    fun handleDefaultBridgeAction() = composeCommunityComment()

    /**
     * Set by DetailWebViewClient for each link: whether the app renders that URL itself.
     */
    var supportedUrlMode: Boolean = false

    /**
     * Opens the URL in a browser app; the result comes back through shareLauncher, which closes
     * this screen when it shows an off-site page.
     */
    fun sendToExternalBrowser(url: String) {
        try {
            // startActivity-style launches throw ActivityNotFoundException when no app handles
            // ACTION_VIEW; the catch logs that and leaves the screen open.
            shareLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
        } catch (e: Exception) {
            getLogger().ee(e)
        }
    }

    /**
     * A fetch that did not succeed: the progress indicators are closed and the failure shown.
     */
    fun sendComment() {
        // Both indicators are closed, the progress dialog and the action-bar spinner, because a
        // fetch may have shown either one depending on its ReloadMode.
        closeProgressDialog()
        setSupportProgressBarVisibility(false)
        showErrorToast("読み込みに失敗しました")
    }

    companion object {

        @JvmStatic
        fun loadRenderedHtml(initCommentNo: Int, html: String?, url: String, activity: DetailActivity) =
            myLoadRenderedHtmlWithInitialPos(initCommentNo, html, url, activity)

        @JvmStatic
        fun applyReloadedHtml(activity: DetailActivity, text: String?): Boolean = renderResponseText(activity, text)

        @JvmStatic
        fun isDataUrl(url: String?): Boolean {
            // A prefix test only: a URL starting "data:text/html;charset=utf-8," counts, while
            // "data:image/png" and null do not. myGoBack, reload and getCurrentViewUrl use it to
            // spot locally loaded HTML.
            return url != null && url.startsWith("data:text/html")
        }

        @JvmStatic
        fun myLoadRenderedHtmlWithInitialPos(initCommentNo: Int, html: String?, url: String, activity: DetailActivity) {
            // A null page changes nothing: the WebView, the title and the read counts all stay as
            // they were.
            if (html == null) {
                return
            }
            var commentNo: Int = initCommentNo
            var viewHtml: String = html
            activity.getLogger().dd("myLoadRenderedHtmlWithInitialPos[" + html.length + "][" + commentNo + "][" + url + "]")
            if (commentNo >= 0) {
                // fall back to an earlier comment anchor (up to 30 steps) when the requested one is missing
                var tries = 0
                // Example: when commentNo 12 is asked for and the HTML holds only the anchor
                // name="comment10", the loop steps 12 to 11 to 10 and stops after two tries. With
                // no anchor at all it stops at 1, or after 30 steps (100 becomes 70). A start of 0
                // or 1 never moves.
                while (tries < 30 && !html.contains("name=\"comment" + commentNo + "\"") && commentNo > 1) {
                    commentNo--
                    tries++
                }
                activity.getLogger().dd(" actual commentNo[" + commentNo + "]")
                activity.getLogger().dd("set hash jump to no[" + commentNo + "]")
                // The assignment to commentJumpToHash is appended before the comment_jump_js
                // script, so in document order the variable is set before that script runs.
                val withHash: String = html + "<script language=\"javascript\">\ncommentJumpToHash = \"#comment" + commentNo +
                    "\";\n</script>\n"
                val builder = StringBuilder()
                MZ3DetailParserUtil.loadRawResourceJs(activity, builder, R.raw.comment_jump_js)
                viewHtml = withHash + builder
            } else {
                // Fragments are used only when no comment number was asked for; a URL ending
                // "#comment5" gives the hash "#comment5". A URL without a fragment loads the HTML
                // unchanged.
                val fragment: String? = Uri.parse(url).fragment
                if (fragment != null) {
                    activity.getLogger().dd("set hash jump[" + fragment + "]")
                    // the fragment is placed inside a JavaScript string literal
                    val safeFragment: String = fragment.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("<", "\\u003c").replace("\n", "\\n").replace("\r", "\\r")
                    val withHash: String = html + "<script language=\"javascript\">\ncommentJumpToHash = \"#" + safeFragment +
                        "\";\n</script>\n"
                    val builder = StringBuilder()
                    MZ3DetailParserUtil.loadRawResourceJs(activity, builder, R.raw.comment_jump_js)
                    viewHtml = withHash + builder
                }
            }
            // The final HTML, jump scripts included, is dumped before loading, so the debug file
            // matches what the WebView receives.
            activity.dumpDebugHtml(viewHtml)
            // The bridge is added before the load so that page script can reach "tkmv" from its
            // first run.
            activity.myEnableWebViewJavascriptInterface(true)
            try {
                // The history URL given is about:blank. myGoBack finishes the screen when the
                // WebView's URL starts with about:blank, and showHistoryDialog shows originalTitle
                // for such entries.
                activity.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL("", viewHtml, "text/html", "UTF-8", "about:blank")
            } catch (e: NullPointerException) {
                activity.getLogger().ee(e)
            }
            val title: CharSequence = activity.title
            activity.getLogger().dd("current title : " + title)
            // The title is set from the response only when nothing set one earlier, such as the
            // TITLE extra; the text comes from activity.responseText, not from the converted HTML.
            if (title.length == 0) {
                activity.getLogger().dd("set title by response text.")
                activity.setActionBarTitle(MZ3ParserUtil.getTitleWithoutMixi(activity.responseText))
            }
            // Counts come from responseText and currentUrl, so both must already describe this
            // page.
            storeReadCounts(activity, activity.responseText)
        }

        @JvmStatic
        fun renderResponseText(activity: DetailActivity, text: String?): Boolean {
            // responseText is replaced first because convertResponseToViewHtml, storeReadCounts
            // and later menu checks all read the field.
            activity.responseText = text
            val html: String? = activity.convertResponseToViewHtml(text)
            activity.dumpDebugHtml(html)
            activity.myEnableWebViewJavascriptInterface(true)
            val wv: WebView = activity.findViewById<WebView>(R.id.web_view)
            // The scroll offsets are read before the new HTML replaces the page, so a reload lands
            // at the same position once the 300 ms reservation is applied.
            val scrollX: Int = wv.scrollX
            val scrollY: Int = wv.scrollY
            try {
                wv.loadDataWithBaseURL("", html, "text/html", "UTF-8", "about:blank")
            } catch (e: NullPointerException) {
                // On failure the method returns false before reserving scroll, setting the title
                // or storing counts, although responseText has already been replaced.
                return false
            }
            activity.reserveScrollPosition(scrollX, scrollY, 300)
            val title: CharSequence = activity.title
            activity.getLogger().dd("current title : " + title)
            if (title.length == 0) {
                activity.getLogger().dd("set title by response text.")
                activity.setActionBarTitle(MZ3ParserUtil.getTitleWithoutMixi(text))
            }
            storeReadCounts(activity, text)
            return true
        }

        /** Stores the comment count of the page shown as read (counts only go up), for the rows that list it. */
        @JvmStatic
        fun storeReadCounts(activity: DetailActivity, text: String?) {
            // count stays 0 when communityTopic or the needed part of it is null, and a stored
            // count of 0 or more then blocks the write below.
            var count = 0
            activity.getLogger().dd("[" + activity.currentUrl + "]")
            // Regex.matches needs the whole URL to fit, so the trailing .* admits any query
            // string, while a different script name such as view_bbs_list.pl fails the match.
            if (Regex("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*").matches(activity.currentUrl)) {
                if (Regex("https?://mixi\\.jp/view_bbs\\.pl.*").matches(activity.currentUrl)) {
                    val topic = activity.communityTopic
                    if (topic != null) {
                        val bbs = topic.bbs
                        if (bbs != null) {
                            count = bbs.commentNoEnd
                        }
                    }
                } else if (Regex("https?://mixi\\.jp/view_event\\.pl.*").matches(activity.currentUrl)) {
                    val topic = activity.communityTopic
                    if (topic != null) {
                        val event = topic.event
                        if (event != null) {
                            count = event.lastCommentNo
                        }
                    }
                } else if (Regex("https?://mixi\\.jp/view_enquete\\.pl.*").matches(activity.currentUrl)) {
                    val topic = activity.communityTopic
                    if (topic != null) {
                        val enquete = topic.enquete
                        if (enquete != null) {
                            count = enquete.commentNoEnd
                        }
                    }
                }
                // The topic id is taken with the bbs extractor for all three page kinds, so event
                // and enquete counts are stored under the id that extractor finds.
                val topicId: Long = MZ3ParserUtil.extractTopicIdFromBbsUrl(activity.currentUrl)
                val lastCount: Int = ReadHistory.getTopicCount(topicId)
                activity.getLogger().dd("count[" + count + "], lastCount[" + lastCount + "]")
                // Counts only rise: with 40 stored, a page showing 35 writes nothing and a page
                // showing 42 writes 42.
                if (count > lastCount) {
                    ReadHistory.setTopicCount(activity.applicationContext, topicId, count)
                }
            }
            // Diary pages take their count from the response HTML and their key from the owner and
            // id in currentUrl.
            if (Regex("https?://mixi\\.jp/view_diary\\.pl.*").matches(activity.currentUrl)) {
                val commentCount: Int = MZ3DetailParserUtil.extractCountFromDiaryHtml(text ?: "")
                val key = ViewerUtils.parseOwnerAndId(activity.currentUrl)!!
                if (commentCount > ReadHistory.getVoiceCount(key.ownerId, key.id)) {
                    ReadHistory.setVoiceCount(activity.applicationContext, key.ownerId, key.id, commentCount)
                } else if (commentCount == 0) {
                    val viewUrl: String? = activity.getCurrentViewUrl()
                    val params: HashMap<String, String> = TkUtil.getParamsFromUrl(viewUrl)
                    if (params.containsKey("comment_count")) {
                        val value: String? = params["comment_count"]
                        try {
                            val parsed: Int = Integer.parseInt(value!!)
                            ReadHistory.setVoiceCount(activity.applicationContext, key.ownerId, key.id, parsed)
                        } catch (e: NumberFormatException) {
                            activity.getLogger().ee(e)
                        }
                    }
                }
            }
            // Voice pages key their count by owner and post time from the URL, and again only
            // raise the stored value.
            if (Regex("https?://mixi\\.jp/view_voice\\.pl.*").matches(activity.currentUrl)) {
                val commentCount: Int = MZ3DetailParserUtil.extractCountFromViewVoiceHtml(text ?: "")
                val key = ViewerUtils.parseOwnerAndPostTime(activity.currentUrl)!!
                if (commentCount > ReadHistory.getContentCount(key.ownerId, key.id)) {
                    ReadHistory.setContentCount(activity.applicationContext, key.ownerId, key.id, commentCount)
                }
            }
        }
    }

    /**
     * A blank WebView URL means the page was rendered locally, so the TITLE extra or the activity
     * title is used; otherwise the WebView's own title is used.
     */
    fun getCurrentTitle(): String? {
        try {
            val wv: WebView = findViewById<WebView>(R.id.web_view)
            // Any exception, including a failed cast of the activity title to String, makes the
            // method return an empty string.
            return if (UrlChecker.isBlank(wv.url)) {
                originalTitle ?: (getTitle() as String)
            } else {
                wv.title
            }
        } catch (e: Exception) {
            getLogger().ee(e)
            return ""
        }
    }

    /**
     * While the WebView shows locally loaded data or nothing, the address reported is currentUrl;
     * otherwise it is the WebView's own URL, so links followed inside the page show up here.
     */
    fun getCurrentViewUrl(): String? {
        try {
            val url: String? = findViewById<WebView>(R.id.web_view).url
            if (isDataUrl(url) || UrlChecker.isBlank(url)) {
                val target: String = currentUrl
                // Message pages fetched from the messages API are reported under the web address
                // from messageViewApiUrlToWebUrl, which is why onPrepareOptionsMenu can test the
                // view_message pattern for them.
                if (target.startsWith("https://api.mixi-platform.com/2/messages/@me")) {
                    return MZ3DetailParserUtil.messageViewApiUrlToWebUrl(target)
                }
                return target
            }
            return url
        } catch (e: Exception) {
            getLogger().ee(e)
            return null
        }
    }

    // initial velocity needed to fling the given distance under the scroll friction
    fun calcFlingVelocity(pixels: Int): Double {
        // The velocity is sqrt(2 × pixels × friction × (density × 160 × 386.0878)); it grows with
        // the square root of the distance, so doubling the pixels raises the velocity by about
        // 1.41 times.
        val ppi: Float = applicationContext.resources.displayMetrics.density * 160.0f * 386.0878f
        val friction: Float = ViewConfiguration.getScrollFriction()
        return Math.sqrt((pixels * 2.0f * (friction * ppi)).toDouble())
    }

    /**
     * Opens the URL through the bound helper connection; the result comes back through
     * helperLauncher.
     */
    fun openWithHelper(url: String) {
        getLogger().dd("[" + url + "]")
        val helper: HelperConnection? = connectionHelper
        if (helper == null) {
            getLogger().ee("invalid helper connection")
            return
        }
        helper.open(this, url, helperLauncher)
    }

    /**
     * Chooses between loading by URL and rendering locally, using responseText as the switch.
     */
    fun loadInitialPageFromResponseTextOrUrl(commentNo: Int) {
        getLogger().ii("[" + currentUrl + ", initCommentNo[" + commentNo + "]")
        val wv: WebView = findViewById<WebView>(R.id.web_view)
        // The URL path removes the "tkmv" bridge first, so the remote page does not see it.
        if (responseText == null) {
            getLogger().ii("no response text")
            myEnableWebViewJavascriptInterface(false)
            val url: String = currentUrl
            // Pages on the domain get LoginHelper.prepare before the load; other pages get the
            // user's default zoom instead.
            val isMixiDomain: Boolean = UrlController.isMixiDomainUrl(url)
            if (isMixiDomain) {
                LoginHelper.prepare(this, url, currentUrl)
            }
            if (!isMixiDomain) {
                val settings: WebSettings = wv.settings
                settings.setDefaultZoom(ZoomSetting.defaultZoom)
            }
            wv.loadUrl(currentUrl)
            return
        }
        // Local rendering is handed to RenderPageCoroutine on the main dispatcher with the comment
        // number; this method returns before the render finishes.
        lifecycleScope.launch(Dispatchers.Main) { RenderPageCoroutine(this@DetailActivity, commentNo).run() }
        getLogger().dd("loadInitialPageFromResponseTextOrUrl: task kick")
    }

    /**
     * Adds or removes the "tkmv" bridge. It is enabled before each locally rendered load and
     * removed before the URL path of loadInitialPageFromResponseTextOrUrl; other loads leave it as
     * it was.
     */
    fun myEnableWebViewJavascriptInterface(enable: Boolean) {
        val wv: WebView = findViewById<WebView>(R.id.web_view)
        if (enable) {
            try {
                getLogger().dd("myEnableWebViewJavascriptInterface: enabled")
                wv.addJavascriptInterface(jsInterfaceLazy.value as DetailJsBridge, "tkmv")
            } catch (error: NullPointerException) {
                getLogger().w(error)
            }
        } else {
            wv.removeJavascriptInterface("tkmv")
        }
    }

    /**
     * Steps back in the WebView history when it can, but finishes with RESULT_OK when stepping
     * back would only reach a blank or data entry.
     */
    fun myGoBack() {
        getLogger().dd("myGoBack start")
        val wv: WebView = findViewById<WebView>(R.id.web_view)
        // With no back history, the else branch at the end finishes the screen.
        if (wv.canGoBack()) {
            getLogger().dd("=> WebView.goBack")
            wv.stopLoading()
            val currentUrl: String? = wv.url
            getLogger().dd(" url current[" + currentUrl + "]")
            getLogger().dd(" url tkmv   [" + this.currentUrl + "]")

            // A current URL of about:blank or a data: URL means the local render is on screen, so
            // there is nothing of this screen to go back to.
            if (currentUrl != null && currentUrl.startsWith("about:blank")) {
                getLogger().dd("=> finish")
                setResult(RESULT_OK)
                finish()
                return
            }
            if (isDataUrl(currentUrl)) {
                getLogger().dd("画面遷移データとみなして戻る[" + currentUrl + "]")
                setResult(RESULT_OK)
                finish()
                return
            }

            // Example: history [blank entry with no title, page A] at index 1, opened without a
            // TITLE extra, finishes the screen instead of stepping back to the empty first entry.
            val list: WebBackForwardList = wv.copyBackForwardList()
            val currentIndex: Int = list.currentIndex
            getLogger().dd(" currentIndex [" + currentIndex + "]")
            if (currentIndex == 1 && originalTitle == null) {
                val firstItem: WebHistoryItem = list.getItemAtIndex(0)
                if (UrlChecker.isBlank(firstItem.url) && firstItem.title == null) {
                    getLogger().ii("=> finish(history error)")
                    setResult(RESULT_OK)
                    finish()
                    return
                }
            }

            // Only after all the finish checks pass does the WebView step back one entry.
            wv.goBack()
            val backedUrl: String? = wv.url
            getLogger().dd(" url backed [" + backedUrl + "]")
            isBackNavigating = false
        } else {
            getLogger().dd("=> finish")
            setResult(RESULT_OK)
            finish()
        }
    }

    fun setActionBarTitle(title: String?) {
        supportActionBar?.setTitle(title)
    }

    /**
     * Builds one dialog row per history entry, with titles and URLs kept in parallel lists by
     * index, so UrlListClickListener can map a tapped row back to its entry.
     */
    fun showHistoryDialog(enableLongPressMode: Boolean) {
        val wv: WebView = findViewById<WebView>(R.id.web_view)
        wv.stopLoading()

        val list: WebBackForwardList = wv.copyBackForwardList()

        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setTitle("閲覧履歴")

        val itemList: MutableList<String> = ArrayList<String>()
        val itemUrlArray: ArrayList<String?> = ArrayList<String?>()
        val currentIndex: Int = list.currentIndex
        val size: Int = list.size

        // Example: entries [about:blank with no title, page A] with originalTitle "Diary" and
        // index 1 current give the rows ["Diary", ">A"].
        var index = 0
        while (index < size) {
            val item: WebHistoryItem = list.getItemAtIndex(index)
            val itemUrl: String? = item.url

            getLogger().dd(" " + index + " : url[" + itemUrl + "], title[" + item.title + "]")

            var title: String? = item.title
            // A missing title, or an about:blank entry, shows originalTitle, or an empty string
            // when that is null too.
            if (title == null || "about:blank" == itemUrl) {
                title = if (originalTitle != null) originalTitle else ""
            }

            if (currentIndex == index) {
                title = ">" + title
            }

            if (title == null) {
                title = ""
            }

            itemList.add(title)
            itemUrlArray.add(itemUrl)

            index++
        }

        getLogger().ii("array size: " + itemList.size)

        dialog.setItems(
            itemList.toTypedArray(),
            UrlListClickListener(enableLongPressMode, this, currentIndex, itemUrlArray, wv)
        )
        // In long-press mode, the mode onKeyDown opens, the dialog cannot be dismissed by outside
        // taps, and CancelableKeyListener handles its keys.
        if (enableLongPressMode) {
            dialog.setCancelable(false)
            dialog.setOnKeyListener(CancelableKeyListener(this))
        }
        dialog.create().show()
    }

    /**
     * The label follows the same test as the menu_openInExternalBrowser handler: "(内部)" when the
     * shown URL is currentUrl and a response is held, which opens the in-app detail view, and
     * "(外部)" otherwise.
     */
    fun updateOpenBrowserMenuTitle() {
        val menu: Menu = optionsMenu ?: return
        val menuItem: MenuItem? = menu.findItem(R.id.menu_openInExternalBrowser)
        if (menuItem != null) {
            val viewUrl: String? = getCurrentViewUrl()
            menuItem.setTitle(
                if (viewUrl != null && viewUrl == currentUrl && responseText != null) "ブラウザで開く(内部)"
                else "ブラウザで開く(外部)"
            )
        }
    }

    /**
     * A parser is created on each call from currentUrl, so currentUrl must name the page whose
     * text is passed; a null text is converted as "".
     */
    fun convertResponseToViewHtml(responseText: String?): String? {
        val parserFactory: DetailParserProvider = parserFactoryLazy.value
        val parser = parserFactory.createParser(this, ParseTarget.ForDetailView, currentUrl)
        val html: String? = parser.convertResponseHtmlToViewHtml(responseText ?: "")
        // Calling this method also updates communityTopic, so any caller, reportError included,
        // changes what storeReadCounts reads next.
        if (parser is MZ3DetailCommunityParser) {
            communityTopic = parser.mMcCommunityTopic
        }
        return html
    }

    /**
     * Shows the title as a toast, dumps the raw response and its converted HTML to app files, then
     * offers the debug-log dialog.
     */
    fun reportError(title: String, via: String?) {
        showErrorToast(title)
        IOUtil.dumpFileToInternalStorageAppFilesDirectory("response.html", responseText)
        // The conversion is repeated here, so its exceptions are caught and logged, and
        // communityTopic may change as a result.
        try {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                "00_detail_view.html",
                convertResponseToViewHtml(responseText)
            )
        } catch (e: Exception) {
            getLogger().ee(e)
        }
        // The message is the title plus the source in brackets: ("failed", "parse") becomes
        // "failed[parse]", and a null source adds nothing.
        val sb: StringBuilder = StringBuilder(title)
        sb.append(if (via != null) "[" + via + "]" else "")
        DebugModeAction(AppUtilityHandler(this as android.app.Activity), 0).showDebugLogConfirm(this, title, sb.toString())
    }

    /**
     * Records a pending scroll target with its animation duration; a new call replaces any target
     * not yet applied.
     */
    fun reserveScrollPosition(x: Int, y: Int, durationMs: Int) {
        scrollRestorePending = true
        restoreScrollX = x
        restoreScrollY = y
        scrollAnimDuration = durationMs
        getLogger().dd("位置復帰予約 : [" + restoreScrollX + "," + restoreScrollY + "][" + durationMs + "ms]")
    }

    /**
     * A one-shot step: a restorePosition of 1200 reserves (0, 1200) at 300 ms and resets to -1, so
     * a second call does nothing.
     */
    fun restoreSavedPosition() {
        getLogger().dd("復帰位置 : " + restorePosition)
        val position: Int = restorePosition
        if (position >= 0) {
            reserveScrollPosition(0, position, 300)
            restorePosition = -1
        }
    }

    /**
     * The file name is the last path segment ending in .jpg on a mixi.jp image path: a URL ending
     * "/p/photo1.jpg" gives "photo1.jpg". The actual save runs in DownloadConfirmListener when
     * "はい" is chosen.
     */
    fun confirmSaveImage(url: String?) {
        val saveFilename: String? = StringUtil.extractMatchString("https?://.*mixi\\.jp/.*/([^/]+\\.jpg)$", url)
        getLogger().ii("long tap file : " + saveFilename)
        AlertDialog.Builder(this).setTitle("画像の保存確認")
            .setMessage("画像を保存しますか？")
            .setPositiveButton("はい", DownloadConfirmListener(1, url, saveFilename, this))
            .setNegativeButton("いいえ", null).show()
    }

    fun showErrorToast(msg: String) {
        getLogger().ee(msg)
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Closes only the progress dialog, not the action-bar spinner, logs the headers and body, and
     * shows the exception message in a long toast.
     */
    fun onRequestError(error: ApiException, headersText: String, responseText: String) {
        closeProgressDialog()
        getLogger().ee(error)
        getLogger().ee("headers:" + headersText)
        getLogger().ee("response:" + responseText)
        Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
    }

    fun openImageViewer(newUrl: String) {
        val intent: Intent = Intent(this, ImageViewerActivity::class.java)
        intent.setData(Uri.parse(newUrl))
        startActivity(intent)
    }

    /**
     * Pages are listed from currentUrl and the held response, so the dialog reflects the last
     * fetched text; an empty list gives a toast and no dialog.
     */
    fun showPageSelectDialog(type: PagerUtil.GET_PAGES_TYPE) {
        val pageList = PagerUtil.getPages(this.currentUrl, this.responseText, type)
        if (pageList.isEmpty()) {
            Toast.makeText(this, "ページが見つかりませんでした。", Toast.LENGTH_SHORT).show()
            return
        }

        val builder = AlertDialog.Builder(this)
        val items = ArrayList<IconAlertDialogUtil.IconItem>()
        // Each row's icon is chosen from the page URL, and rows stay in pageList order so
        // DialogClickListener2 can map a position back to its page.
        for (info in pageList) {
            items.add(IconAlertDialogUtil.IconItem(info.name, MZ3ListParser.Companion.getLeftIconByUrl(info.url)))
        }

        builder.setTitle("ページ変更")
        builder.setAdapter(
            IconAlertDialogUtil.createAdapter(this, items),
            DialogClickListener2(pageList, 17, this)
        )
        builder.create().show()
    }

    /**
     * The DetailRunnable step (selector 3) is queued on handler, not run inline.
     */
    fun postUpdate() {
        handler.post(DetailRunnable(this, 3))
    }

    /** Composes for the page shown: a comment, a voice or a message reply, by page type. */
    fun composeForPage() {
        val url: String = this.currentUrl
        if (Regex("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*").matches(url)) {
            composeCommunityComment()
        } else if (Regex("https?://mixi\\.jp/view_diary\\.pl.*").matches(url)) {
            DetailCommentActions(this, 2).openReplyCompose("", "", null)
        } else if (Regex("https?://mixi\\.jp/(recent_voice|list_voice)\\.pl.*").matches(url)) {
            composeVoice("")
        } else if (Regex("https?://api\\.mixi-platform\\.com/2/messages/@me/@(inbox|outbox|noticebox)/[0-9a-z]+.*").matches(url) &&
            url.contains("@inbox")
        ) {
            showQuoteMessageDialog()
        } else {
            getLogger().dd(" onOptionsItemSelected: nothing to do.")
        }
    }

    /**
     * Bbs and event pages go through CommentLauncher; every other URL reaches the
     * ComposeActivityForCommunityComment path, including calls from handleDefaultBridgeAction on
     * non-community pages.
     */
    fun composeCommunityComment() {
        val url: String = this.currentUrl
        if (Regex("https?://mixi\\.jp/view_bbs\\.pl.*").matches(url)) {
            CommentLauncher(this).composeBbsComment("")
        } else if (Regex("https?://mixi\\.jp/view_event\\.pl.*").matches(url)) {
            CommentLauncher(this).composeEventComment("")
        } else {
            AppUtil.trackPage("/create/enquete_comment")
            val intent = Intent(this, ComposeActivityForCommunityComment::class.java)
            intent.putExtra("LOCATION", this.currentUrl)
            // The response is written to a file before launch, and only its file name goes into
            // the intent, so the compose screen reads the page text from storage rather than from
            // the intent.
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                applicationContext,
                "response_text_for_compose_activity_intent.html",
                responseText
            )
            intent.putExtra("RESPONSE_FILE_FOR_COMPOSE_ACTIVITY", "response_text_for_compose_activity_intent.html")
            intent.putExtra("BODY", "")
            intent.putExtra("TYPE", 9)
            // The current scroll offset travels with the intent; TYPE 9 and an empty BODY are
            // passed as given.
            intent.putExtra("SCROLL_Y", this.findViewById<WebView>(R.id.web_view).scrollY)
            composeLauncher.launch(intent, null)
        }
    }

    /**
     * Rows 0 ("引用する") and 1 ("引用しない") are handled by DetailDialogListener with selector 1.
     */
    fun showQuoteMessageDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("メッセージを引用しますか？")
        builder.setItems(arrayOf<CharSequence>("引用する", "引用しない"), DetailDialogListener(this, 1))
        builder.create().show()
    }

    /**
     * Sends the voice compose screen the page location as LOCATION; the result returns through
     * composeLauncher.
     */
    fun composeVoice(body: String?) {
        val intent: Intent = intentFactory.createVoiceComposeIntent(this, body)
        intent.putExtra("LOCATION", this.currentUrl)
        composeLauncher.launch(intent, null)
    }

    /**
     * Result code 101 is passed on with setResult before finishing, so the screen below receives
     * it too; menu_exit sets the same code.
     */
    fun finishIfExitResult(resultCode: Int): Boolean {
        if (resultCode == 101) {
            getLogger().ii("DetailView finish")
            setResult(101)
            finish()
            return true
        }
        return false
    }

    /**
     * Names the gesture layer delivers are mapped to the same actions as the menu; unknown names
     * are only logged.
     */
    override fun doGesture(gesture: String?) {
        getLogger().dd(" gesture handling:" + gesture)
        when (gesture) {
            "forward" -> {
                getLogger().dd("myGoNext")
                val wv: WebView = findViewById<WebView>(R.id.web_view)
                // Forward is attempted only when history allows it, with loading stopped first;
                // otherwise nothing happens.
                if (wv.canGoForward()) {
                    getLogger().dd("=> WebView.goNext")
                    wv.stopLoading()
                    wv.goForward()
                }
            }

            "back" -> myGoBack()
            "reload" -> reload()
            "back_to_toppage" -> backToTopPage()
            "exit" -> confirmExit()
            "scroll_to_top" -> {
                findViewById<WebView>(R.id.web_view).pageUp(true)
            }

            "scroll_to_bottom" -> {
                findViewById<WebView>(R.id.web_view).pageDown(true)
            }

            else -> MyLog.ww("doGesture: unknown gesture[" + gesture + "]")
        }
    }

    fun getLogger(): MyLogger {
        return loggerLazy.value as MyLogger
    }

    override fun isGestureEnabled(): Boolean {
        return true
    }

    fun closeProgressDialog() {
        val support: ProgressDialogSupport = progressDialog
        support.close()
    }

    /**
     * Returns to the top screen, whose result comes back through homeLauncher, with LOCATION set
     * to the site root.
     */
    fun backToTopPage() {
        AppUtil.trackPage("/toppage")
        val intent: Intent = Intent("android.intent.action.MAIN")
        // The ".debug" suffix is removed only to pick the class name; setClassName still uses the
        // real package name. Class names are chosen by the package prefixes listed, with the last
        // branch as the default.
        val basePackageName: String = packageName.replace(".debug", "")
        intent.setClassName(
            packageName,
            if (basePackageName.startsWith("jp.quasatro.android.tkmixiviewerplus")) basePackageName + ".TkMixiViewerPlus"
            else if (basePackageName.startsWith("jp.quasatro.android.tkmixiviewerclassic")) basePackageName + ".TkMixiViewerClassic"
            else basePackageName + ".TkMixiViewer"
        )
        intent.setFlags(67108864)
        intent.putExtra("LOCATION", "https://mixi.jp/")
        homeLauncher.launch(intent, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored settings and their theme must be in place before super.onCreate and
        // setContentView so that views inflate with them.
        AppSetupUtils.initAppConfig(this)
        setRequestedOrientation(AppSettings.screenOrientation)
        getLogger().dd("orientation[" + resources.configuration.orientation + "], request[" + AppSettings.screenOrientation + "]")

        val adHelper: AdBannerController = adDelegate
        // The ad delegate gets its activity and screen name before super.onCreate, and
        // initAd below reads activity.
        adHelper.activity = this
        adHelper.caller = "DetailActivity"

        // Set up before this point: the settings, the orientation and the ad delegate's activity
        // and caller.
        super.onCreate(savedInstanceState)

        // The id is issued right after super.onCreate; onResume and menu_exit compare and store
        // it.
        activityId = AppSettings.issueActivityId(this)
        getLogger().ii("DetailView#onCreate[" + Process.myPid() + "], [" + activityId + "]")

        // Window features must be requested before setContentView, which follows below.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS)
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)

        val context: Context = MyContext.getContext()
        // With "UseLandscapeDesign" on (the default), orientation value 2 selects detail_view2;
        // any other value, or the setting off, selects detail_view.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("UseLandscapeDesign", true)) {
            if (resources.configuration.orientation == 2) {
                setContentView(R.layout.detail_view2)
            } else {
                setContentView(R.layout.detail_view)
            }
        } else {
            setContentView(R.layout.detail_view)
        }

        // Only under that exact package name is the debug compose view hidden; in other builds it
        // stays visible.
        if ("jp.quasatro.android.tkmixiviewerplus" == packageName) {
            val infoCompose: View? = findViewById(R.id.detailViewDebugInfoCompose)
            if (infoCompose != null) {
                infoCompose.visibility = View.GONE
            }
        }

        // The ad type is detected from the delegate's activity before the wrapper is created and
        // the ad initialised.
        val adActivity = adHelper.activity
        AdSettings.adType = AdSettings.detectAdType(adActivity, TkConfig.debugMode)
        adHelper.logger.dd("[" + AdSettings.adType + "]")
        adHelper.createWrapper()
        adHelper.initAd(adActivity)

        // This small indeterminate bar becomes the action bar's custom view;
        // setSupportProgressBarVisibility shows and hides it.
        val progress: ProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleSmall)
        progress.setVisibility(View.GONE)
        progress.setIndeterminate(true)
        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(progress)

        // A pending notice is only flagged here; onWindowFocusChanged shows it once the window has
        // focus.
        if (ThemeHelper.pendingNotice != null) {
            pendingAdRefresh = true
        }

        // Cookies for mixi.jp are copied into the WebView before any page is loaded, so the first
        // request already carries them.
        val loadedCount: Int = WebViewCookieUtil.loadCookie(AppUtilityHandler(11).getCookiesArray(), this, "mixi.jp")
        getLogger().ii("sync cookies (" + loadedCount + ")")

        val wv: WebView = findViewById<WebView>(R.id.web_view)
        wv.setScrollBarStyle(0)

        // Clears the WebView cache at most once per 604800 seconds, which is seven days. A stored
        // value of 0 only records the current time; for example, last 1000000 and now 1604801
        // differ by 604801, which clears and stores the new time.
        val prefs: SharedPreferences = context.getSharedPreferences("TkViewer", 0)
        val latestClearCacheAt: Int = prefs.getInt("WebviewLastCacheCleared", 0)
        val currentAt: Long = System.currentTimeMillis() / 1000
        getLogger().dd("isElapsedWebViewCacheDaysLimit: now[" + currentAt + "], last[" + latestClearCacheAt + "]")
        if (latestClearCacheAt == 0) {
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putInt("WebviewLastCacheCleared", currentAt.toInt())
            editor.apply()
            getLogger().ii("isElapsedWebViewCacheDaysLimit: first, saved.")
        } else if (currentAt - latestClearCacheAt > 604800) {
            val editor: SharedPreferences.Editor = prefs.edit()
            editor.putInt("WebviewLastCacheCleared", currentAt.toInt())
            editor.apply()
            getLogger().ii("isElapsedWebViewCacheDaysLimit: elapsed, saved.")
            wv.clearCache(true)
        } else {
            getLogger().ii("isElapsedWebViewCacheDaysLimit: not elapsed.")
        }

        // JavaScript must be on for the comment-jump scripts and the "tkmv" bridge used by locally
        // rendered pages.
        val s: WebSettings = wv.settings
        s.setJavaScriptEnabled(true)
        s.setPluginState(WebSettings.PluginState.ON)
        s.setDomStorageEnabled(true)
        s.setGeolocationEnabled(true)
        // Link handling, chrome events and downloads each go to their own handler object bound to
        // this activity.
        wv.webViewClient = DetailWebViewClient(this)
        wv.webChromeClient = DetailActivityWebChromeClient(this)
        wv.setDownloadListener(DownloadStartListener(this))

        val ws: WebSettings = wv.settings
        ws.setBuiltInZoomControls(true)
        ws.setSupportZoom(true)
        // Built-in zoom stays on either way; "ShowZoomControls" only hides the on-screen controls.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ShowZoomControls", true)) {
            ws.displayZoomControls = false
        }
        // Long presses go to WebViewLongClickListener, and key events to SpaceKeyScrollListener.
        wv.isLongClickable = true
        wv.setOnLongClickListener(WebViewLongClickListener(wv, this))
        wv.setOnKeyListener(SpaceKeyScrollListener(wv, this))

        // The search box and both buttons share one SearchController; SearchClickListener selector
        // 0 is next and 1 is previous, and DetailClickListener selector 0 is close.
        val searchHelper: SearchController = searchHelperLazy.value as SearchController
        val searchView: EditText = binding.searchBar.searchText as EditText
        searchView.setOnKeyListener(SearchKeyListener(this, searchHelper, searchView))

        val nextButton: View = binding.searchBar.searchNext as Button
        nextButton.setOnClickListener(SearchClickListener(this, searchHelper, searchView, 0))

        val prevButton: View = binding.searchBar.searchPrev as Button
        prevButton.setOnClickListener(SearchClickListener(this, searchHelper, searchView, 1))

        val closeButton: View = binding.searchBar.searchClose as Button
        closeButton.setOnClickListener(DetailClickListener(this, 0))

        initGesture()

        // With the toolbar off, the footer is hidden and the WebView and gesture overlay lose
        // their margins, so they fill the space.
        if (!AppSettings.showToolbar) {
            val footer: LinearLayout = findViewById<View>(R.id.layoutAGroupView) as LinearLayout
            footer.visibility = View.GONE

            val webView: WebView = findViewById<View>(R.id.web_view) as WebView
            val webLayoutParams: ViewGroup.MarginLayoutParams =
                webView.layoutParams as ViewGroup.MarginLayoutParams
            webLayoutParams.setMargins(0, 0, 0, 0)

            val overlay: MyGestureOverlayView = findViewById<View>(R.id.topic_viewer_gesture_overlay_view) as MyGestureOverlayView
            val overlayLayoutParams: ViewGroup.MarginLayoutParams =
                overlay.layoutParams as ViewGroup.MarginLayoutParams
            overlayLayoutParams.setMargins(0, 0, 0, 0)
        }

        val theme: Int = AppSettings.getIconColor()
        val backButton: ImageButton = binding.backButton
        backButton.setOnClickListener(DetailClickListener(this, 1))
        backButton.isLongClickable = true
        backButton.setOnLongClickListener(LongClickHandler(this, 0))

        val backIcon: IconType = IconType.BACK
        // The back and menu icons use the same theme-to-color table; any theme value not listed
        // takes the last branch.
        val backColor: Int = when (theme) {
            2 -> -6250336
            3 -> -15028010
            4 -> -48060
            5 -> -888040
            6 -> -873806
            7 -> -5609780
            else -> -8671194
        }
        backButton.setImageDrawable(IconLoader.createIcon(this, backIcon, 32, backColor))

        if (AppSettings.isShowBackButtonOnToolbar()) {
            backButton.setVisibility(View.VISIBLE)
        } else {
            backButton.setVisibility(View.GONE)
        }
        backButton.contentDescription = "戻る"

        val menuButton: ImageButton = findViewById<View>(R.id.button_main_menu) as ImageButton
        menuButton.setOnClickListener(DetailClickListener(this, 2))

        val menuIcon: IconType = IconType.FOLDER
        val menuColor: Int = when (theme) {
            2 -> -6250336
            3 -> -15028010
            4 -> -48060
            5 -> -888040
            6 -> -873806
            7 -> -5609780
            else -> -8671194
        }
        menuButton.setImageDrawable(IconLoader.createIcon(this, menuIcon, 32, menuColor))

        // "ShowMenuOnToolbar" defaults to true, so the menu button is visible unless turned off.
        val showToolbarButton: Boolean =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ShowMenuOnToolbar", true)
        if (showToolbarButton) {
            menuButton.setVisibility(View.VISIBLE)
        } else {
            menuButton.setVisibility(View.GONE)
        }
        menuButton.contentDescription = "メニュー"

        ToolbarButtonBinder2(this).bindAll()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The helper connection is bound once per creation and released in onDestroy.
        connectionHelper = HelperConnection()
        connectionHelper!!.bind(this)

        // currentUrl is first given a default, then replaced by the LOCATION extra and, on a fresh
        // start, by the data URI, so the data URI wins when both are present.
        var initialUrl: String = ""
        setActionBarTitle("")
        val bundle: Bundle? = intent.extras
        currentUrl = "https://mixi.jp/"
        val handler: Handler = handler
        if (bundle != null) {
            val filteredUrl: String? = UrlController.filterDetailViewURLFromExternalApps(
                bundle.getString("LOCATION")
            )
            // A LOCATION the filter rejects becomes "", and the file-scheme check then decides
            // whether the screen may go on.
            currentUrl = filteredUrl ?: ""
            // After finish(), the return skips the rest of setup; onDestroy still runs, and the
            // content view has already been set.
            if (UrlController.isInvalidFileSchemeUrl(currentUrl)) {
                getLogger().ee("refuse invalid url[" + currentUrl + "]")
                finish()
                return
            }
            getLogger().dd("url[" + currentUrl + "]")

            val titleFromExtra: String? = bundle.getString("TITLE")
            originalTitle = titleFromExtra
            getLogger().dd("original title: " + titleFromExtra)
            setActionBarTitle(titleFromExtra)

            initCommentNo = bundle.getInt("INIT_COMMENT_NO", -1)
            // The response text travels through a file named in this code rather than through the
            // intent; without the flag it is null, so the page loads by URL.
            if (bundle.getBoolean("RESPONSE_TEXT_VIA_FILE", false)) {
                responseText = IOUtil.loadInternalStorageAppFileToString(
                    applicationContext,
                    "response_text_for_detail_view_intent.html"
                )
            } else {
                responseText = null
            }

            // Only a fresh start posts the first load, 10 ms later; after recreation
            // onRestoreInstanceState loads the page instead.
            if (savedInstanceState == null) {
                handler.postDelayed(DetailRunnable(this, 1), 10L)
            }
        }

        if (savedInstanceState == null) {
            val data: Uri? = intent.data
            if (data != null) {
                val filteredUri: String? = UrlController.filterDetailViewURLFromExternalApps(data.toString())
                if (filteredUri != null) {
                    initialUrl = filteredUri
                }
                // When the filter rejects the data URI, currentUrl becomes "" and the file-scheme
                // check runs on that.
                currentUrl = initialUrl
                if (UrlController.isInvalidFileSchemeUrl(initialUrl)) {
                    getLogger().ee("refuse invalid url[" + currentUrl + "]")
                    finish()
                    return
                }
                getLogger().dd("url[" + currentUrl + "]")
                // An intent with both extras and a data URI posts both DetailRunnable steps, 1 and
                // then 2.
                handler.postDelayed(DetailRunnable(this, 2), 10L)
            }
        }

        getLogger().dd("gpu rendering setting")
        // When the GPU setting is off, the WebView's layer type is set to 1.
        val enableGpuRendering: Boolean = AppSettings.isUseGpuRendering()
        val wv2: WebView = findViewById<WebView>(R.id.web_view)
        if (!enableGpuRendering) {
            getLogger().dd("disable gpu rendering by the user setting")
            wv2.setLayerType(1, null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.detail_view_menu, menu)
        // The menu is kept for later updates; onPrepareOptionsMenu sets visibility and icons each
        // time it opens.
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        getLogger().ii("DetailView#onDestroy[" + Process.myPid() + "], [" + activityId + "]")
        // Ads stop first; the WebView is then optionally cleared and always hidden and stopped.
        adDelegate.stopAd()
        val clearCacheAtExit: Boolean =
            PreferenceManager.getDefaultSharedPreferences(MyContext.getContext()).getBoolean("ClearCacheAtExit", false)
        if (clearCacheAtExit) {
            val wv: WebView = findViewById<WebView>(R.id.web_view)
            wv.clearCache(true)
            wv.clearHistory()
        }

        // Zoom controls are turned off before the delayed DispatchRunnable (selector 19), which
        // runs after the zoom-controls timeout plus 1000 ms.
        val wv: WebView = findViewById<WebView>(R.id.web_view)
        wv.visibility = View.GONE
        wv.stopLoading()
        wv.settings.setBuiltInZoomControls(false)

        handler.postDelayed(DispatchRunnable(wv, 19, this), ViewConfiguration.getZoomControlsTimeout() + 1000L)

        // The service is unbound only while a connection exists, and the helper's service and
        // callback are cleared so they no longer point here.
        val helper: HelperConnection? = connectionHelper
        if (helper != null) {
            val serviceConnection = helper.serviceConnection
            if (serviceConnection != null) {
                unbindService(serviceConnection)
                helper.service = null
                helper.callback = null
            }
            connectionHelper = null
        }

        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Under the "updown" setting, key codes 25 and 24 fling by 90% of the WebView height, down
        // and up: a height of 1000 flings a distance of 900 pixels, with the velocity from
        // calcFlingVelocity.
        if (keyCode == 25 && "updown" == AppSettings.getVolumeKeySetting()) {
            val wv: WebView = findViewById<WebView>(R.id.web_view)
            wv.flingScroll(0, calcFlingVelocity((wv.height * 0.9).toInt()).toInt())
            return true
        }
        if (keyCode == 24 && "updown" == AppSettings.getVolumeKeySetting()) {
            val wv: WebView = findViewById<WebView>(R.id.web_view)
            wv.flingScroll(0, -calcFlingVelocity((wv.height * 0.9).toInt()).toInt())
            return true
        }
        // Key code 4 is always consumed here, so the default back handling never runs; navigation
        // happens in onKeyUp or the history dialog.
        if (keyCode == 4) {
            val now: Long = System.currentTimeMillis()
            // The first down records its time; later repeated downs measure how long the key has
            // been held.
            if (!backKeyDown) {
                getLogger().dd("back keydown")
                backKeyDown = true
                backKeyDownTime = System.currentTimeMillis()
            } else {
                val elapsed: Long = now - backKeyDownTime
                val timeout: Long = ViewConfiguration.getLongPressTimeout().toLong()
                getLogger().dd("elapsed time: " + elapsed + "ms, timeout:" + timeout + "ms")
                // Once the hold reaches the long-press timeout, the history dialog opens in
                // long-press mode.
                if (elapsed >= timeout) {
                    showHistoryDialog(true)
                    backLongPressed = true
                }
            }
            // Consuming every repeat keeps the system from acting on the held key.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Under the "updown" setting, the releases of key codes 24 and 25 are consumed to match
        // their downs.
        if ((keyCode == 24 || keyCode == 25) && "updown" == AppSettings.getVolumeKeySetting()) {
            return true
        }
        if (keyCode == 4) {
            if (backKeyDown) {
                // A release after a long press does nothing more; a short press steps back through
                // myGoBack.
                if (backLongPressed) {
                    getLogger().dd("長押し判定済みなのでキャンセル")
                } else {
                    myGoBack()
                }
            }
            backKeyDown = false
            return true
        }
        // Key code 82 runs the menu_forward item's action when the menu exists.
        if (keyCode == 82) {
            optionsMenu?.performIdentifierAction(R.id.menu_forward, 0)
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onLowMemory() {
        getLogger().dd("DetailView#onLowMemory()")
        // Clears the shared bitmap cache under memory pressure.
        BitmapCache.clear()
        super.onLowMemory()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == android.R.id.home) {
            myGoBack()
        } else if (id == R.id.menu_exit) {
            val showExitDialog: Boolean =
                PreferenceManager.getDefaultSharedPreferences(MyContext.getContext()).getBoolean("ShowExitConfimDialog", true)
            // With exit confirmation off, the id is stored for onResume checks and result 101 is
            // returned so screens below can close; otherwise confirmExit asks first.
            if (!showExitDialog) {
                getLogger().ii("DetailView#kill")
                AppSettings.setKillActivityId(activityId)
                setResult(101)
                finish()
            } else {
                confirmExit()
            }
        } else if (id == R.id.menu_compose) {
            // Compose runs through AppUtil.runAfterCheck with a DetailActionRunnable on the JS
            // bridge (selector 2).
            AppUtil.runAfterCheck(this, false, DetailActionRunnable(jsInterfaceLazy.value as DetailJsBridge, 2))
        } else if (id == R.id.menu_back) {
            myGoBack()
        } else if (id == R.id.menu_debug_info) {
            // The debug text lists the version, the ad type and every history entry's title and
            // URL.
            var debugInfo: String = StringBuilder(
                TkUtil.getAppVersionString(this, R.string.version_info_url) + "\n"
            ).append("ad config [").append(AdSettings.adType).append("]\n").toString()

            val wv: WebView = findViewById<WebView>(R.id.web_view)
            val list: WebBackForwardList = wv.copyBackForwardList()
            val currentIndex: Int = list.currentIndex
            getLogger().dd(" currentIndex [" + currentIndex + "]")
            debugInfo += "----\n"

            val size: Int = list.size
            var index = 0
            while (index < size) {
                val historyItem: WebHistoryItem = list.getItemAtIndex(index)
                debugInfo = StringBuilder(debugInfo + "*" + historyItem.title + "\n")
                    .append("  ").append(historyItem.url).append('\n').toString()
                index++
            }

            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("デバッグ情報")
            builder.setMessage(debugInfo)
            builder.setPositiveButton("OK", null)
            builder.show()
        } else if (id == R.id.menu_reload) {
            reload()
        } else if (id == R.id.menu_reply) {
            composeForPage()
        } else if (id == R.id.menu_pages) {
            showPageSelectDialog(PagerUtil.GET_PAGES_TYPE.ALL)
        } else if (id == R.id.menu_bookmark) {
            val bookmarkCallback = DetailRunnable(this, 0)
            BookmarkDialog.show(this, bookmarkCallback)
        } else if (id == R.id.menu_home) {
            backToTopPage()
        } else if (id == R.id.menu_openInExternalBrowser) {
            // The same test as updateOpenBrowserMenuTitle picks between the in-app detail view and
            // an external browser.
            val viewUrl: String? = getCurrentViewUrl()
            if (viewUrl != null && viewUrl == currentUrl && responseText != null) {
                openInInternalBrowser()
            } else {
                openInExternalBrowser()
            }
        } else if (id == R.id.menu_share) {
            val viewUrl: String? = getCurrentViewUrl()
            if (viewUrl != null) {
                // Sharing and URL display use the shown URL, not currentUrl.
                TkUtil.doShareAsText(this, viewUrl, getCurrentTitle())
            }
        } else if (id == R.id.menu_showURL) {
            AppUtil.trackPage("/show_url")
            val viewUrl: String? = getCurrentViewUrl()
            if (viewUrl != null) {
                // Copy gets the title plus the URL, while share gets the URL alone;
                // ShareOrCopyClickListener selector 0 shares and 1 copies.
                val displayName: String = getCurrentTitle() + " " + viewUrl
                AlertDialog.Builder(this).setTitle("URLの確認")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(viewUrl + "\n\n「共有」または「クリップボードにコピー」できます。")
                    .setPositiveButton("共有", ShareOrCopyClickListener(this, viewUrl, 0))
                    .setNeutralButton("コピーする", ShareOrCopyClickListener(this, displayName, 1))
                    .setNegativeButton("キャンセル", null).create().show()
            }
        } else if (id == R.id.menu_selectText) {
            Toast.makeText(
                applicationContext,
                "コピーしたい文字を長押ししてテキスト選択を開始してください",
                Toast.LENGTH_LONG
            ).show()
        } else if (id == R.id.menu_removeFormHistory) {
            findViewById<WebView>(R.id.web_view).clearFormData()
            Toast.makeText(this, "フォームの入力履歴をクリアしました", Toast.LENGTH_SHORT).show()
        } else if (id == R.id.menu_search) {
            // Search reveals the bar, focuses the field and toggles the soft keyboard.
            val area: View = binding.searchBar.searchArea as LinearLayout
            area.visibility = View.VISIBLE
            val edit: View = binding.searchBar.searchText as EditText
            edit.requestFocus()
            val imm: InputMethodManager = getSystemService("input_method") as InputMethodManager
            imm.toggleSoftInput(1, 2)
        } else if (id == R.id.menu_createShortcut) {
            val viewUrl: String? = getCurrentViewUrl()
            // A shortcut is offered only for a shown URL that passes the file-scheme check;
            // DownloadConfirmListener selector 0 creates it.
            if (viewUrl != null && !UrlController.isInvalidFileSchemeUrl(viewUrl)) {
                val title: String? = getCurrentTitle()
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle("ショートカットの作成確認")
                builder.setMessage("「" + title + "」のショートカットをホームに作成します。\nよろしいですか？")
                builder.setPositiveButton("作成", DownloadConfirmListener(0, title, viewUrl, this))
                builder.setNegativeButton("キャンセル", null)
                builder.show()
            }
        } else if (id == R.id.menu_blockUser) {
            blockUser(getCurrentViewUrl())
        }
        // Every branch falls through to the super call, whose result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        adDelegate.markResumed()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // With no shown URL the method returns false, which keeps the menu from showing.
        val viewUrl: String = getCurrentViewUrl() ?: return false
        getLogger().dd("currentUrl[" + viewUrl + "]")

        val isCommunityUrl: Boolean =
            Regex("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*").matches(viewUrl)
        val enablePage: Boolean
        val enableReply: Boolean
        val enableOpenExternal: Boolean
        var replyLabel: String = ""

        // Pages are sorted into community, diary, voice and message pages, other http(s) pages,
        // and everything else; each group sets paging, reply and open-externally visibility.
        if (isCommunityUrl || Regex("https?://mixi\\.jp/view_diary\\.pl.*").matches(viewUrl) ||
            Regex("https?://mixi\\.jp/(recent_voice|list_voice)\\.pl.*").matches(viewUrl) ||
            Regex("https?://mixi\\.jp/view_message\\.pl.*").matches(viewUrl)
        ) {
            if (Regex("https?://mixi\\.jp/(recent_voice|list_voice)\\.pl.*").matches(viewUrl)) {
                replyLabel = "つぶやく"
                enableReply = true
            } else if (Regex("https?://mixi\\.jp/view_message\\.pl.*").matches(viewUrl)) {
                // Message reply is offered only while the WebView URL is blank, meaning local
                // rendering, and currentUrl holds "@inbox", the same inbox test composeForPage
                // uses.
                if (!UrlChecker.isBlank(findViewById<WebView>(R.id.web_view).url) || !currentUrl.contains("@inbox")) {
                    enableReply = false
                } else {
                    replyLabel = "返信"
                    enableReply = true
                }
            } else {
                replyLabel = "コメントする"
                enableReply = true
            }
            // Paging needs both URL support and at least one page in the held response.
            enablePage = UrlController.isDetailViewPagingSupportURL(viewUrl) &&
                PagerUtil.getPages(viewUrl, responseText, PagerUtil.GET_PAGES_TYPE.ALL).size > 0
            enableOpenExternal = true
        } else if (Regex("^https?://.+$").matches(viewUrl)) {
            enablePage = false
            enableReply = false
            enableOpenExternal = true
        } else {
            enablePage = false
            enableReply = false
            enableOpenExternal = false
        }

        menu.findItem(R.id.menu_forward).setIcon(if (MenuIconSetting.isAlternative()) R.drawable.ic_menu_more_light else R.drawable.ic_menu_more_dark)

        val homeIcon: IconType = IconType.HOME
        val bookmark: MenuItem = menu.findItem(R.id.menu_bookmark).setVisible(true)
        bookmark.setIcon(IconLoader.createIcon(this, homeIcon, 32, -6250336))

        menu.findItem(R.id.menu_home).setVisible(true).setIcon(IconLoader.createIcon(this, homeIcon, 32, -6250336))

        menu.findItem(R.id.menu_share).setIcon(IconLoader.createIcon(this, IconType.SHARE, 32, -6250336))

        menu.findItem(R.id.menu_pages).setVisible(enablePage)
            .setIcon(IconLoader.createIcon(this, IconType.OPEN_BOOK, 32, -15028010))

        menu.findItem(R.id.menu_reply).setVisible(enableReply).setTitle(replyLabel)
            .setIcon(IconLoader.createIcon(this, IconType.PENCIL, 32, -16737980))

        menu.findItem(R.id.menu_openInExternalBrowser).setVisible(enableOpenExternal)
            .setIcon(IconLoader.createIcon(this, IconType.FORWARD, 32, -15028010))

        menu.findItem(R.id.menu_showURL).setVisible(enableOpenExternal)
            .setIcon(IconLoader.createIcon(this, IconType.BROWSER, 32, -8671194))

        menu.findItem(R.id.menu_search).setIcon(IconLoader.createIcon(this, IconType.SEARCH, 32, -8671194))

        menu.findItem(R.id.menu_selectText).setIcon(IconLoader.createIcon(this, IconType.FONT, 32, -8671194))

        menu.findItem(R.id.menu_removeFormHistory).setIcon(IconLoader.createIcon(this, IconType.TRASH, 32, -8671194))

        val block: MenuItem = menu.findItem(R.id.menu_blockUser)
        block.setVisible(Regex("https?://mixi\\.jp/show_friend\\.pl.*").matches(viewUrl))
            .setIcon(IconLoader.createIcon(this, IconType.BLOCK, 32, -48060))

        menu.findItem(R.id.menu_reload).setIcon(IconLoader.createIcon(this, IconType.CW, 32, -15028010))

        menu.findItem(R.id.menu_back).setIcon(IconLoader.createIcon(this, IconType.BACK, 32, -8671194))

        // Shortcut visibility follows the same file-scheme check as the menu_createShortcut
        // handler.
        val shortcutUrl: String? = getCurrentViewUrl()
        if (shortcutUrl != null && !UrlController.isInvalidFileSchemeUrl(shortcutUrl)) {
            menu.findItem(R.id.menu_createShortcut).setVisible(true)
                .setIcon(IconLoader.createIcon(this, IconType.HOME, 32, -15435521))
        } else {
            menu.findItem(R.id.menu_createShortcut).setVisible(false)
        }

        menu.findItem(R.id.menu_exit).setIcon(IconLoader.createIcon(this, IconType.LEFT, 32, -8671194))

        menu.findItem(R.id.menu_debug_info).setVisible(TkConfig.debugMode)
            .setTitle("デバッグ情報[" + AdSettings.adType + "]")
            .setIcon(IconLoader.createIcon(this, IconType.INFO, 32, -15435521))

        // Runs last, so the open-in-browser label reflects the state that the checks above just
        // read.
        updateOpenBrowserMenuTitle()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val benchmarkStartMs: Long = System.currentTimeMillis()
        getLogger().ii("DetailView: onRestoreInstanceState")
        // Saved values replace the intent-derived ones only when present; initCommentNo is not
        // saved and keeps the value onCreate set.
        currentUrl = savedInstanceState.getString("LOCATION") ?: currentUrl
        val restoredTitle: String? = savedInstanceState.getString("TITLE")
        originalTitle = restoredTitle ?: originalTitle
        // The response is reloaded from the file that onSaveInstanceState wrote asynchronously.
        val responseFile: String? = savedInstanceState.getString("RESPONSE_TEXT_FILENAME")
        if (responseFile != null) {
            responseText = IOUtil.loadInternalStorageAppFileToString(this, responseFile)
        }
        val wv: WebView = findViewById<WebView>(R.id.web_view)
        wv.restoreState(savedInstanceState)

        // Saved scroll offsets are reserved with a 500 ms animation.
        reserveScrollPosition(savedInstanceState.getInt("SCROLL_X", 0), savedInstanceState.getInt("SCROLL_Y", 0), 500)
        val history: WebBackForwardList = wv.copyBackForwardList()
        val historySize: Int = history.size
        getLogger().dd(" restore: history[" + history.currentIndex + "] of [" + historySize + "]")

        // An empty history, which happens when the WebView state was too large to save, or a blank
        // current URL, triggers a full initial load.
        if (historySize >= 1) {
            val currentUrl: String? = wv.url
            if (UrlChecker.isBlank(currentUrl)) {
                getLogger().dd(" restore: url[" + currentUrl + "]")
                getLogger().dd(" restore: load initial page")
                loadInitialPageFromResponseTextOrUrl(initCommentNo)
            }
        } else {
            loadInitialPageFromResponseTextOrUrl(initCommentNo)
        }

        getLogger().dWithElapsedTime("onRestoreInstanceState done [{elapsed}ms]", benchmarkStartMs)
    }

    override fun onResume() {
        super.onResume()
        getLogger().ii("DetailView#onResume() start[" + Process.myPid() + "], [" + activityId + "]")
        adDelegate.restartAd()
        val context: Context = MyContext.getContext()
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val killedActivityId: Long = prefs.getLong("KillActivityId", 0)
        val storedTime: Long = prefs.getLong("KillActivityTime", 0)
        // Example: activityId 5, a stored KillActivityId of 7 and a KillActivityTime of 1000
        // seconds finish the screen at 1003 seconds (1004 > 1003) but not at 1004.
        if (activityId <= killedActivityId && storedTime + 4 > System.currentTimeMillis() / 1000) {
            getLogger().ii(" #stop [" + activityId + "], [" + killedActivityId + "]")
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        getLogger().ii("DetailView: onSaveInstanceState")
        outState.putString("LOCATION", currentUrl)
        outState.putString("TITLE", originalTitle)
        // Writing the response file runs on the IO dispatcher, and the bundle keeps only the file
        // name.
        if (responseText != null) {
            lifecycleScope.launch(Dispatchers.IO) { SaveResponseCoroutine(this@DetailActivity, "saved_detail_response.html").run() }
            outState.putString("RESPONSE_TEXT_FILENAME", "saved_detail_response.html")
        }
        val wv: WebView = findViewById<WebView>(R.id.web_view)
        val webViewBundle: Bundle = Bundle()
        wv.saveState(webViewBundle)
        var totalSize = 0
        // Only ByteArray values are counted toward the WebView state size.
        for (key in webViewBundle.keySet()) {
            val value = webViewBundle.get(key)
            if (value is ByteArray) {
                getLogger().dd("webViewBundle[" + key + "] -> size[" + value.size + "]")
                totalSize += value.size
            }
        }
        getLogger().dd("webViewBundle, total-size[" + totalSize + "]")

        val maxAllowedForWebView: Int = 500000
        // WebView state of 500000 bytes or more is left out; for example, 620000 bytes is skipped,
        // and onRestoreInstanceState then sees an empty history and reloads.
        if (totalSize < maxAllowedForWebView) {
            getLogger().dd("webViewBundle saved")
            outState.putAll(webViewBundle)
        } else {
            getLogger().dd("webViewBundle skip to save")
        }

        // Scroll offsets are saved whether or not the WebView state was.
        outState.putInt("SCROLL_X", wv.scrollX)
        outState.putInt("SCROLL_Y", wv.scrollY)
    }

    override fun onStart() {
        super.onStart()
        adDelegate.logStart()
    }

    override fun onStop() {
        super.onStop()
        adDelegate.pauseAd()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        getLogger().dd("DetailView.onWindowFocusChanged(hasFocus=" + (if (hasFocus) "true" else "false") + ")")
        getLogger().dd(" skip for ics or newer")
        // Only gaining focus updates the WebView resume state.
        if (hasFocus) {
            val wv: WebView = findViewById<WebView>(R.id.web_view)
            TkWebViewUtil.updateWebViewResumeState(wv, hasFocus)
        }

        // The flag is cleared on any focus change; the notice is shown only on a domain page while
        // it is still pending.
        if (pendingAdRefresh) {
            pendingAdRefresh = false
            val currentUrlForAd: String? = getCurrentViewUrl()
            if (currentUrlForAd != null && UrlController.isMixiDomainUrl(currentUrlForAd) && ThemeHelper.pendingNotice != null) {
                ThemeHelper.showPendingNotice(this)
            }
        }

        super.onWindowFocusChanged(hasFocus)
    }

    fun blockUser(userUrl: String?) {
        // Blocking needs a show_friend URL with an id parameter; a matching URL without an id
        // returns without a message.
        if (userUrl != null && Regex("https?://mixi\\.jp/show_friend\\.pl.*").matches(userUrl)) {
            val userId: String? = MixiUrl(userUrl).params.get("id") as String?
            getLogger().dd("block user: userId[" + userId + "]")
            if (userId != null) {
                val wv: WebView = findViewById<WebView>(R.id.web_view)
                // Loads the block-confirmation page in the WebView with the id as target_id.
                wv.loadUrl("https://mixi.jp/add_access_block.pl?mode=confirm&target_id=" + userId + "&via=show_friend")
            }
            return
        }
        // Any other page, or a null URL, only shows a toast.
        Toast.makeText(this, "プロフィール表示状態ではないのでユーザーのブロックをできません", Toast.LENGTH_SHORT).show()
    }

    fun startDownload(url: String, type: ReloadMode) {
        getLogger().ii("url[" + url + "] type[" + type + "]")
        val ordinal: Int = type.ordinal
        // The first two ReloadMode constants, by declaration order, show the action-bar spinner;
        // later ones show the blocking progress dialog.
        if (ordinal != 0 && ordinal != 1) {
            progressDialog.show(this, "Now loading...")
        } else {
            setSupportProgressBarVisibility(true)
            setSupportProgressBarIndeterminate(true)
        }
        val method: HttpMethod = HttpMethod.Get
        // URLs on the messages API host get a MixiApiClient; all others get a MixiRequest; both
        // report to the shared RequestClient.
        val apiFlag: RequestMethod = if (url.contains("://api.mixi-platform.com/")) RequestMethod.YES else RequestMethod.NO
        val session: AppUtilityHandler = AppUtilityHandler(11)
        val listener: RequestClient = requestListenerLazy.value as RequestClient
        this.currentRequest = if (apiFlag == RequestMethod.YES) MixiApiClient(url, method, session, listener) else MixiRequest(
            url,
            method,
            session,
            listener
        )
        // The request is stored before the coroutine starts, so detailActionCoroutine finds it in
        // currentRequest; lifecycleScope cancels the coroutine when the activity is destroyed.
        lifecycleScope.launch { detailActionCoroutine(this@DetailActivity, type) }
    }

    fun doDownloadOtherPage(url: String) {
        getLogger().dd("doDownloadOtherPage: start")
        // Unlike startDownload, this always shows the progress dialog and always builds a
        // MixiRequest.
        progressDialog.show(this, "Now loading...")
        currentRequest = MixiRequest(url, HttpMethod.Get, AppUtilityHandler(11), requestListenerLazy.value as RequestClient)
        lifecycleScope.launch { detailLoadCoroutine(this@DetailActivity) }
    }

    fun confirmExit() {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setTitle("終了確認")
        dialog.setMessage("終了してもよろしいですか？")
        // "はい" is handled by DetailDialogListener with selector 0; "いいえ" only dismisses.
        dialog.setPositiveButton("はい", DetailDialogListener(this, 0))
        dialog.setNegativeButton("いいえ", null)
        dialog.show()
    }

    override fun setSupportProgressBarVisibility(visible: Boolean) {
        // Toggles the custom progress view set in onCreate; the action bar must exist, and a
        // missing custom view is skipped.
        val view: View? = supportActionBar!!.customView
        if (view != null) {
            view.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }
    }

    override fun startManagingCursor(c: Cursor?) {
        // A null cursor is refused at once rather than passed to the framework.
        if (c == null) {
            throw IllegalStateException("cannot manage cursor: cursor == null")
        }
        super.startManagingCursor(c)
    }

    fun onCommentPosted() {
        closeProgressDialog()
        Toast.makeText(this, R.string.detail_comment_succeeded, Toast.LENGTH_SHORT).show()
        val prefs: SharedPreferences = MyContext.getContext().getSharedPreferences("TkViewer", 0)
        // The last comment name comes from the "TkViewer" preferences, defaulting to "".
        val name: String? = prefs.getString("LastCommentNameForComment", "")
        // PageMode ordinal 1 reopens the reply compose with diaryReplyState's text and target,
        // ordinal 3 opens a voice comment from bbsReplyState, and other ordinals only get the
        // toast.
        val ordinal: Int = pageType.ordinal
        if (ordinal != 1) {
            if (ordinal == 3) {
                CommentLauncher(this).composeVoiceComment(name, bbsReplyState.defaultComment, "", bbsReplyState.replyReferer)
            }
        } else {
            DetailCommentActions(this, 2).openReplyCompose(name, diaryReplyState.commentText, diaryReplyState.commentTargetUrl)
        }
    }

    fun openInInternalBrowser() {
        val shareUrl: String? = getCurrentViewUrl()
        AppUtil.trackPage("/in_detail/" + TkUtil.getTrackPathFromUrl(shareUrl))
        // The in-app detail view receives the shown URL; its result returns through
        // detailLauncher.
        val intent: Intent = intentFactory.createInDetailIntent(this)
        intent.putExtra("LOCATION", shareUrl)
        detailLauncher.launch(intent, null)
    }

    fun reload() {
        val wv: WebView = findViewById<WebView>(R.id.web_view)
        val url: String? = wv.url
        // Locally rendered or blank pages are fetched again from currentUrl; pages the WebView
        // loaded itself are reloaded by the WebView.
        if (isDataUrl(url)) {
            getLogger().dd("画面遷移データなので独自にリロードする")
            startDownload(this.currentUrl, ReloadMode.RELOAD)
            return
        }
        if (UrlChecker.isBlank(url)) {
            startDownload(this.currentUrl, ReloadMode.RELOAD)
        } else {
            wv.reload()
        }
    }

    fun openInExternalBrowser() {
        try {
            AppUtil.trackPage("/share")
            val shareUrl: String? = getCurrentViewUrl()
            // Launched with startActivity, so unlike sendToExternalBrowser no result comes back;
            // failures are logged.
            if (shareUrl != null) {
                startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(shareUrl)
                    )
                )
            }
        } catch (e: Exception) {
            getLogger().ee(e)
        }
    }

    fun dumpDebugHtml(content: String?) {
        if (content == null) {
            return
        }
        // Debug mode or an emulator writes the final HTML through the context form of the dump.
        if (TkConfig.debugMode || TkUtil.isEmulator()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                applicationContext,
                "00_detail_view.html",
                content
            )
        }
        // Debug mode also writes the HTML and the raw response through the context-free form.
        if (TkConfig.debugMode) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory("00_detail_view.html", content)
            IOUtil.dumpFileToInternalStorageAppFilesDirectory(
                "response.html",
                responseText
            )
        }
    }

    fun execPost(
        action: String,
        param: String,
        saveToFilename: String?,
        headers: HashMap<String, String>?,
        boundary: String?,
        callback: PageLoadCallback?
    ) {
        getLogger().ii("execPost, doInBackground: post url[" + action + "]")
        // The request has no listener; the outcome goes to the callback through
        // PageActionCoroutine.
        val request: MixiRequest = MixiRequest(action, HttpMethod.Post, AppUtilityHandler(11), null)
        // saveToFilename carries the callers' progress message ("送信中です..." and the like).
        request.session.statusText = saveToFilename
        val postBody = request.getRequest()
        // The body is sent as JSON-RPC text; extra headers are merged over the request's own.
        postBody.setTextBody(param, "application/json-rpc; charset=UTF-8")
        if (headers != null) {
            postBody.headers.putAll(headers)
        }
        // The callers pass the charset here ("UTF-8").
        if (boundary != null) {
            postBody.charset = boundary
        }
        // No progress indicator is shown here, and currentRequest stays unchanged.
        lifecycleScope.launch { PageActionCoroutine(request, this@DetailActivity, callback).run() }
    }

    fun confirmAndRun(action: Runnable, title: String?, force: Boolean) {
        val context: Context = MyContext.getContext()
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // With "PostIineConfirmDialog" on and force false, the action runs only after "OK" through
        // DialogChoiceListener (selector 3); otherwise it runs at once. For example, force true
        // always runs immediately.
        if (!force && prefs.getBoolean("PostIineConfirmDialog", false)) {
            AlertDialog.Builder(this).setTitle(title).setPositiveButton("OK", DialogChoiceListener(action, 3))
                .setNeutralButton("キャンセル", null).show()
        } else {
            action.run()
        }
    }

}
