/*
 * Robolectric tests that start DetailActivity with a page address, wait until its WebView has been
 * handed HTML containing expected text, then act on the screen and check the result. Actions go
 * through the object registered as the WebView's JavaScript interface tkmv, through the WebView's
 * clients, the menu, a long press or dialogs, or through the page's own script run in Rhino
 * against a jsoup parse of the rendered HTML. Results are read from the last HTML loaded, the
 * latest toast, started intents or ReadHistory counts.
 */
package tkmv.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageButton
import androidx.preference.PreferenceManager
import jp.quasatro.util.IconAlertDialogUtil
import app.activity.ReadHistory
import app.activity.TextZoomSettings
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.mozilla.javascript.Context as Js
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import tkmv.SiteRule
import tkmv.R
import tkmv.compose.ComposeActivityForCommentReply
import tkmv.model.Theme

/** The detail screen (DetailActivity) against the stand-in site server, signed in as taro. */
@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
    @get:Rule val site = SiteRule()

    @Before fun signIn() = site.signIn()

    /**
     * Every wait in the class goes through here with the same first argument 10_000; the lambdas
     * passed in read the HTML or toast afresh on each call instead of capturing a value.
     */
    private fun idleUntil(condition: () -> Boolean) = site.idleUntil(10_000, condition)

    /**
     * setup() takes the activity through create, start and resume in one step; callers still wait
     * for the page text before asserting anything about it.
     */
    private fun open(url: String): DetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java).setData(Uri.parse(url))
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    /**
     * Robolectric keeps only the latest loadDataWithBaseURL, so after a reload this returns the
     * new page, and comparing with an earlier result detects the reload. Before any load the elvis
     * yields an empty string, so contains checks stay false while waiting instead of throwing.
     */
    private fun html(activity: DetailActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL?.data ?: ""

    /**
     * Gives the object registered under the name tkmv, so a test calls what the page's JavaScript
     * would call; the cast throws ClassCastException if anything else was registered under that
     * name.
     */
    private fun bridge(activity: DetailActivity) =
        shadowOf(activity.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("tkmv") as app.ui.handlers.DetailJsBridge

    @Test fun diaryPageIsRenderedFromTheSite() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        assertTrue(html(activity).contains("いいですね！"))
    }

    @Test fun diaryLikeGoesToTheSiteAndTheReloadedPageShowsIt() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5002&owner_id=1003")
        idleUntil { html(activity).contains("ついに買いました") }
        // Snapshot taken before the like, so the wait below can tell a new load from the current
        // page.
        val before = html(activity)
        assertFalse(before.contains("山田"))
        bridge(activity).doDiaryIine()
        idleUntil { html(activity) != before }
        assertTrue(html(activity), html(activity).contains("山田"))
    }

    @Test fun diaryLikeOnAnAddressWithoutTheOwnerReportsTheAddress() {
        // The address lacks owner_id, and the expected outcome of the like is this toast rather
        // than a reload.
        val activity = open("https://mixi.jp/view_diary.pl?id=5001")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        bridge(activity).doDiaryIine()
        toast("URL分解に失敗しました")
    }

    @Test fun photoLinkOpensTheImageViewerWhichLoadsTheImage() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        val webView = activity.findViewById<WebView>(R.id.web_view)
        // true means the client handled the image address itself instead of letting the WebView
        // navigate; that handling must start ImageViewerActivity, whose intent is taken next from
        // the started intents.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://ic.photo.mixi.jp/picture/1002_8101_l.jpg"))
        val started = shadowOf(activity).nextStartedActivity
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, started).setup().windowFocusChanged(true).get()
        val image = viewer.findViewById<jp.quasatro.ui.MyImageView>(R.id.imageView)
        idleUntil { (image.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap != null }
        // The safe cast above keeps the wait false until a BitmapDrawable is set; the decoded
        // bitmap is then expected to be 48 pixels wide.
        assertEquals(48, (image.drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }

    /**
     * Before any toast getTextOfLatestToast gives null; ?. together with == true turns that into
     * false, so the wait keeps polling.
     */
    private fun toast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    @Test fun aPageOpenedFirstRendersWithTheStoredDisplaySettings() {
        RuntimeEnvironment.getApplication().getSharedPreferences("TkViewer", Context.MODE_PRIVATE).edit()
            .putInt("FontSizeWebview", 120).putString("cssAnchorColor", "#123456").commit()
        // a new process: nothing has loaded them yet
        TextZoomSettings.applyTextSettings(100, 100)
        // With applyTextSettings(100, 100) this leaves in-memory settings that differ from the
        // stored 120 and #123456, so the assertions pass only if opening the page takes the stored
        // values.
        Theme.cssAnchorColor = "#A0A0FF"
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        val page = html(activity)
        assertTrue(page, page.contains("font-size: 120.0%") && page.contains("#123456"))
        assertFalse(page, page.contains("%%css") || page.contains("color: null"))
    }

    @Test fun toolbarIconsAndTheirLongPressListTakeTheIconColour() {
        // icon_color 4 must give the red filter 0xFFFF4444 with SRC_IN; the assertEquals below
        // relies on PorterDuffColorFilter comparing colour and mode.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("icon_color", "4").commit()
        val red = PorterDuffColorFilter(0xFFFF4444.toInt(), PorterDuff.Mode.SRC_IN)
        val button = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002").findViewById<ImageButton>(R.id.toolbar_button_1)
        assertEquals(red, button.drawable.colorFilter)
        // true means a long-click listener handled the press; the dialog it opened is the latest
        // AlertDialog, whose first list item must carry the same filter.
        assertTrue(button.performLongClick())
        val list = ShadowAlertDialog.getLatestAlertDialog().listView
        assertEquals(red, (list.adapter.getItem(0) as IconAlertDialogUtil.IconItem).iconDrawable!!.colorFilter)
    }

    @Test fun firstOpenStoresTheReadCount() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        // Counts are looked up by owner, then id: owner 1002 with diary 5001 gives 2, and the
        // voice below is keyed by owner 1001 and its post_time.
        assertEquals(2, ReadHistory.getVoiceCount(1002, 5001))
        val voice = open("https://mixi.jp/view_voice.pl?post_time=1765863600&owner_id=1001")
        idleUntil { html(voice).contains("どこのお店ですか") }
        assertEquals(1, ReadHistory.getContentCount(1001, 1765863600))
        // an event with a single reply keeps that reply's number
        val event = open("https://mixi.jp/view_event.pl?id=4002&comm_id=3001")
        idleUntil { html(event).contains("みんなで走りましょう") }
        assertEquals(1, ReadHistory.getTopicCount(4002))
    }

    @Test fun fileUploadOpensAPickerAndHandsThePickedFileToThePage() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        val webView = activity.findViewById<WebView>(R.id.web_view)
        var picked: Array<Uri>? = null
        // true tells the WebView the chooser was taken over; the callback only records the array
        // it receives.
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { picked = it }, null))
        // The chooser is started for a result, so the result is fed back through that same intent,
        // and the callback must then hold exactly the picked URI.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val image = Uri.parse("content://media/external/images/media/1")
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), picked)
    }

    @Test fun composeItemComposesForThePageShown() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        shadowOf(activity).clickMenuItem(R.id.menu_compose)
        // Only the class name of the started component is compared.
        assertEquals(ComposeActivityForCommentReply::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test fun spaceKeyScrollsARenderedPage() {
        val activity = open("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")
        idleUntil { html(activity).contains("紅葉がきれいでした") }
        val webView = activity.findViewById<WebView>(R.id.web_view)
        // The listener the screen set on its WebView (a device's WebView hands keys to it; Robolectric's does not).
        val listener = ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.callInstanceMethod<Any>(webView, "getListenerInfo"), "mOnKeyListener")
        // Only an ACTION_UP event for space is sent; true means the listener consumed it.
        assertTrue(listener.onKey(webView, KeyEvent.KEYCODE_SPACE, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE)))
    }

    /** Taps the link with this text in the voice page's comment row, as the page rendered it: view_voice_js.js runs its onclick. */
    private fun tapCommentLink(activity: DetailActivity, text: String) {
        // prettyPrint(false) keeps the HTML the script reads through innerHTML and outerHTML as
        // rendered, without reformatting. :containsOwn matches text directly inside the link, and
        // !! fails the test when no comment row holds such a link.
        val link = Jsoup.parse(html(activity)).apply { outputSettings().prettyPrint(false) }.selectFirst("li.commentRow a:containsOwn($text)")!!
        runScript(activity, R.raw.view_voice_js, link)
    }

    @Test fun voiceCommentLikeGoesToTheSite() {
        val activity = open("https://mixi.jp/view_voice.pl?post_time=1765863600&owner_id=1001")
        idleUntil { html(activity).contains("どこのお店ですか") }
        val page = html(activity)
        tapCommentLink(activity, "イイネ！")
        idleUntil { html(activity) != page }
        assertTrue(html(activity), Jsoup.parse(html(activity)).select("li.commentRow .listIine").text().contains("山田"))
    }

    @Test fun voiceCommentReplyQuotesTheCommenterAndIsPosted() {
        val activity = open("https://mixi.jp/view_voice.pl?post_time=1765863600&owner_id=1001")
        idleUntil { html(activity).contains("どこのお店ですか") }
        tapCommentLink(activity, "返信")
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // 引用して返信する
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        val body = intent.getStringExtra("BODY")!!
        // The quoted body starts every line with "> ", the first line naming the commenter, and
        // the reply goes to commenter 1003.
        assertTrue(body, body.startsWith("> 鈴木 次郎さん\n> ") && body.contains("どこのお店ですか？"))
        assertEquals("1003", intent.getStringExtra("RECIPIENT_ID"))
        // what the reply screen hands back once sent (its send goes through the API sign-in dialog first)
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("TEXT", "駅前のお店です").putExtra("RECIPIENT_ID", "1003"))
        idleUntil { html(activity).contains("駅前のお店です") }
    }

    @Test fun voiceCommentIsDeletedFromItsMenu() {
        val activity = open("https://mixi.jp/view_voice.pl?post_time=1765863600&owner_id=1001")
        idleUntil { html(activity).contains("どこのお店ですか") }
        tapCommentLink(activity, "削除")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both conditions matter: the voice text still being present shows a reloaded page rather
        // than an empty one, and the missing comment text shows the delete.
        idleUntil { html(activity).contains("コーヒーがおいしい") && !html(activity).contains("どこのお店ですか") }
    }

    @Test fun unlikingAVoiceAndACommentOnTheVoiceListTakesBothLikesBack() {
        val activity = open("https://mixi.jp/recent_voice.pl")
        idleUntil { html(activity).contains("暖かくしてください") }
        // Before unliking, the like entry that carries a delete button belongs to the signed-in
        // member, checked by its link text.
        assertEquals("山田 太郎", Jsoup.parse(html(activity)).selectFirst("dd.JS_commentFeedbackMemberLink:has(a.deleteButton) > a")!!.text())
        // each 削除 beside taro's like, as recent_voice_js.js hands it on: the voice's entry, and a comment's dl and dd themselves
        for (onclick in listOf("doDeleteVoiceIine(this);", "doDeleteVoiceCommentIine(this);")) {
            // Parsed again on each pass, since the first unlike reloads the page and the second
            // link must come from the new HTML; a[onclick=...] matches the whole attribute value.
            val link = Jsoup.parse(html(activity)).apply { outputSettings().prettyPrint(false) }.selectFirst("a[onclick=$onclick]")!!
            runScript(activity, R.raw.recent_voice_js, link)
            idleUntil { !html(activity).contains(onclick) }
        }
    }

    /** The page's script as its WebView would run it on a tap of the link: its onclick's function, with the bridge as tkmv and the page as document. */
    private fun runScript(activity: DetailActivity, script: Int, link: Element) {
        // Rhino ties a Context to the current thread on enter; the finally makes exit run even
        // when the script or a cast throws.
        val js = Js.enter()
        try {
            // Strings and numbers returned from the Java side, such as getInnerHTML, then reach
            // the script as JavaScript primitives rather than wrapped Java objects.
            js.wrapFactory.setJavaPrimitiveWrap(false)
            val scope = js.initStandardObjects()
            ScriptableObject.putProperty(scope, "tkmv", Js.javaToJS(bridge(activity), scope))
            ScriptableObject.putProperty(scope, "document", Js.javaToJS(Page(link.ownerDocument()!!), scope))
            // Evaluating the raw script only defines its functions. The next line takes the
            // function name from the onclick up to the first parenthesis, so
            // doDeleteVoiceIine(this); yields doDeleteVoiceIine, and calls it with the link as its
            // only argument in place of this.
            js.evaluateString(scope, activity.resources.openRawResource(script).reader().readText(), "script", 1, null)
            (scope.get(link.attr("onclick").substringBefore("("), scope) as Function).call(js, scope, scope, arrayOf(Js.javaToJS(Node(link), scope)))
        } finally {
            Js.exit()
        }
    }

    /** The page as the script sees it (document.body). */
    class Page(private val document: org.jsoup.nodes.Document) {
        /**
         * Rhino maps bean getters to properties, so document.body in the script calls getBody.
         */
        fun getBody() = Node(document.body())
    }

    /** An element as the script sees it. */
    class Node(private val element: Element) {
        /**
         * Upper case, as browsers report HTML element names: li becomes LI.
         */
        fun getNodeName() = element.tagName().uppercase()
        fun getParentNode() = element.parent()?.let(::Node)
        fun getInnerHTML() = element.html()
        fun getOuterHTML() = element.outerHtml()
    }

    @Test fun deletingOwnVoiceIsReportedDone() {
        val activity = open("https://mixi.jp/view_voice.pl?post_time=1765863600&owner_id=1001")
        idleUntil { html(activity).contains("コーヒーがおいしい") }
        // Called directly with a relative delete address, as the page would pass it; a
        // confirmation dialog comes up before anything is sent.
        bridge(activity).doDeleteVoiceVV("delete_voice.pl?post_time=1765863600")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("つぶやきを削除しました")
    }

    @Test fun eventInterestIsReportedDone() {
        val activity = open("https://mixi.jp/view_event.pl?id=4002&comm_id=3001")
        idleUntil { html(activity).contains("みんなで走りましょう") }
        bridge(activity).doEventInterest()
        toast("mixiに反映されるまで時間がかかる場合があります")
    }
}
