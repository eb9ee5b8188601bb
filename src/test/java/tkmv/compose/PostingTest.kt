/*
 * Drives the compose and upload screens while signed in as the seeded member, sends what was
 * typed, and then reads the site server's answer directly through UrlUtil.httpClient to find the
 * post there. Screens are built with open, which also gives them window focus. A send goes through
 * the send menu item and a confirm dialog, and confirmAndWait advances the main looper until the
 * screen finishes. Screens that answer a page are reached through DetailActivity: the test waits
 * for responseText, triggers the reply path, and builds the compose screen from the intent started
 * for result. The main-screen tests use the toolbar's post menu and follow each chosen row to the
 * intent it starts.
 */
package tkmv.compose

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.net.Uri
import android.graphics.Bitmap
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.webkit.WebView
import java.io.File
import java.time.Duration
import app.connection.UrlUtil
import okhttp3.FormBody
import okhttp3.Request
import org.junit.After
import org.json.JSONObject
import org.jsoup.Jsoup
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
import app.compose.CommentReplyBridge
import app.toppage.CommentLauncher
import app.ui.handlers.DetailJsBridge
import app.ui.handlers.FeedAdapter
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import provider.IntentFactory
import tkmv.ui.DetailActivity
import tkmv.ui.IntentAcceptorForPhotoDiary
import tkmv.ui.IntentAcceptorForSimplePhotoUpload
import tkmv.SiteRule
import tkmv.R

/** Posting screens: what is typed and sent reaches the stand-in site and shows in its next answer. */
@RunWith(RobolectricTestRunner::class)
class PostingTest {
    /**
     * The rule starts the server and points the app at it before each test, and after the test
     * cancels the screens' coroutines and clears the static read counts.
     */
    @get:Rule val site = SiteRule()
    private val app = RuntimeEnvironment.getApplication()

    private val prefs get() = app.getSharedPreferences("TkViewer", Context.MODE_PRIVATE)

    @Before fun signIn() = site.signIn()

    /** Builds the screen as a device shows it: set up, then given window focus. */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get()

    /** Accepts the latest confirm dialog, then (after what happens meanwhile) runs the main looper until the screen closes. */
    private fun confirmAndWait(activity: Activity, meanwhile: () -> Unit = {}) {
        // Idling first lets the confirm dialog that the send posted come up before its positive
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // meanwhile runs between the click and the wait, for steps that must happen while the send
        // is still in flight.
        meanwhile()
        idleUntil { activity.isFinishing }
    }

    /** Runs the main looper (its clock too) until the condition holds; requests run on IO threads meanwhile. */
    private fun idleUntil(condition: () -> Boolean) {
        // The wait lasts at most ten seconds of wall time, and each round moves the looper clock
        // by 10 ms so that delayed posts fire too.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        // The condition is checked once more, so a timeout fails with the message "timed out".
        assertTrue("timed out", condition())
    }

    /**
     * Fetches a page with the given session cookie, by default the signed-in member's, without
     * going through any screen.
     */
    private fun page(url: String, cookie: String = "session=s-taro"): String = UrlUtil.httpClient.newCall(
        Request.Builder().url(url).header("Cookie", cookie).build()).execute().body!!.string()

    /** Signs in at the site as another member; gives the session cookie. */
    private fun sessionOf(email: String, password: String): String = UrlUtil.httpClient.newBuilder().followRedirects(false).build()
        .newCall(Request.Builder().url("https://mixi.jp/login.pl")
            .post(FormBody.Builder().add("email", email).add("password", password).build()).build())
        .execute().header("Set-Cookie")!!.substringBefore(";")

    @Test fun diaryIsPostedAndListed() {
        val diary = open(ComposeActivityForDiary::class.java, IntentFactory().createDiaryIntent(app))
        diary.findViewById<EditText>(R.id.title_input).setText("テスト投稿")
        diary.findViewById<EditText>(R.id.body_input).setText("本文です。")
        // The send item first asks for confirmation, which confirmAndWait then accepts.
        shadowOf(diary).clickMenuItem(R.id.send)
        confirmAndWait(diary)
        assertTrue(page("https://mixi.jp/list_diary.pl").contains("テスト投稿"))
    }

    @Test fun voiceIsPostedAndListed() {
        // createVoiceIntent already carries the text, so nothing is typed.
        val voice = open(ComposeActivityForVoice::class.java, IntentFactory().createVoiceIntent(app, "つぶやきテスト"))
        shadowOf(voice).clickMenuItem(R.id.send)
        confirmAndWait(voice)
        assertTrue(page("https://mixi.jp/list_voice.pl").contains("つぶやきテスト"))
    }

    @Test fun communityCommentIsPostedAndShownOnTheTopic() {
        val topicUrl = "https://mixi.jp/view_bbs.pl?id=4001&comm_id=3001"
        val detail = open(DetailActivity::class.java, IntentFactory().createDetailIntent(app).setData(Uri.parse(topicUrl)))
        // Waits until the fetched topic page, which carries the comment form, is in responseText.
        idleUntil { detail.responseText?.contains("bbs_comment_form") == true }
        CommentLauncher(detail).composeBbsComment("")
        // composeBbsComment starts the compose screen for result, and that intent is built into
        // the screen.
        val compose = open(ComposeActivityForCommunityComment::class.java, shadowOf(detail).nextStartedActivityForResult.intent)
        compose.findViewById<EditText>(R.id.body_input).setText("コメントのテスト")
        shadowOf(compose).clickMenuItem(R.id.send)
        confirmAndWait(compose)
        assertTrue(page(topicUrl).contains("コメントのテスト"))
    }

    @Test fun messageReplyIsSentAndListedInTheOutbox() {
        val detail = open(DetailActivity::class.java,
            IntentFactory().createDetailIntent(app).setData(Uri.parse("https://mixi.jp/view_message.pl?id=m2001&box=inbox")))
        idleUntil { detail.responseText?.contains("m2001") == true }
        detail.showQuoteMessageDialog()
        // Choosing item 1 of the quote dialog starts the reply compose screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val reply = open(ComposeActivityForCommentReply::class.java, shadowOf(detail).nextStartedActivityForResult.intent)
        reply.findViewById<EditText>(R.id.body_input).setText("空いています。")
        shadowOf(reply).clickMenuItem(R.id.send)
        confirmAndWait(reply)
        // The outbox is read from the API with whichever access token is stored at that moment.
        val outbox = UrlUtil.httpClient.newCall(Request.Builder().url("https://api.mixi-platform.com/2/messages/@me/@outbox")
            .header("Authorization", "Bearer " + prefs.getString("APIAccessToken20130627", "")).build()).execute().body!!.string()
        val sent = JSONObject(outbox).getJSONArray("entry").getJSONObject(0)
        // Title, body and inReplyTo are joined into one string so that a single assert shows all
        // three: the subject gains "Re:" and the reply points at m2001.
        assertEquals("Re: 来週の予定 / 空いています。 / m2001", sent.getString("title") + " / " + sent.getString("body") + " / " + sent.getString("inReplyTo"))
    }

    /** A picture shared from another app, as the share sheet hands it over. */
    private fun sharedPicture(): Intent {
        // Writes a real 40×30 JPEG into the cache directory and passes it as a file Uri in
        // EXTRA_STREAM, together with ACTION_SEND and the image/jpeg type.
        val file = File(app.cacheDir, "shared.jpg")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
    }

    /**
     * Returns the HTML last handed to the web view through loadDataWithBaseURL, or an empty string
     * if nothing has been handed over yet.
     */
    private fun preview(compose: Activity) =
        shadowOf(compose.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL?.data ?: ""

    /** The diary comment screen, as the diary page's reply item opens it. */
    private fun diaryCommentScreen(): ComposeActivityForCommentReply {
        val detail = open(DetailActivity::class.java,
            IntentFactory().createDetailIntent(app).setData(Uri.parse("https://mixi.jp/view_diary.pl?id=5001&owner_id=1002")))
        idleUntil { detail.responseText?.contains("紅葉がきれいでした") == true }
        // The reply menu item starts the comment screen for result.
        shadowOf(detail).clickMenuItem(R.id.menu_reply)
        return open(ComposeActivityForCommentReply::class.java, shadowOf(detail).nextStartedActivityForResult.intent)
    }

    @Test fun diaryCommentScreenShowsTheDiaryItAnswers() {
        val comment = diaryCommentScreen()
        assertTrue(preview(comment).contains("紅葉がきれいでした"))
        // The preview web view must carry a JavaScript interface named tkmv.
        assertTrue(shadowOf(comment.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("tkmv") != null)
    }

    @Test fun replyInThePreviewsCommentMenuAddsTheCommentersNameToTheBody() {
        val comment = diaryCommentScreen()
        // what the preview's script hands over when a comment is tapped: the comment's <dl>
        val page = Jsoup.parse(preview(comment)).apply { outputSettings().prettyPrint(false) }
        // Takes the first comment <dl> that holds a commentLink span; with pretty-print off,
        // html() returns its inner markup without added whitespace.
        val tapped = page.selectFirst("dl:has(span.commentLink)")!!.html()
        (shadowOf(comment.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("tkmv") as CommentReplyBridge).showDiaryCommentMenu(tapped)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0) // 返信する
        shadowOf(Looper.getMainLooper()).idle()
        // The reply inserts a quote line naming the commenter, wrapped in line breaks, into the
        // body, which was empty before.
        assertEquals("\n> 山田 太郎さん\n", comment.findViewById<EditText>(R.id.body_input).text.toString())
    }

    @Test fun voiceCommentScreenShowsTheVoiceItAnswers() {
        val detail = open(DetailActivity::class.java,
            IntentFactory().createDetailIntent(app).setData(Uri.parse("https://mixi.jp/view_voice.pl?post_time=1765860000&owner_id=1002")))
        idleUntil { detail.responseText?.contains("今日は寒いですね。") == true }
        (shadowOf(detail.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("tkmv") as DetailJsBridge).doReplyVoice(detail.responseText)
        shadowOf(Looper.getMainLooper()).idle()
        val reply = open(ComposeActivityForVoiceReply::class.java, shadowOf(detail).nextStartedActivityForResult.intent)
        assertTrue(preview(reply).contains("今日は寒いですね。"))
        // The preview's template must be fully filled in, with no %%css marker left and no color
        // written as null.
        assertFalse(preview(reply), preview(reply).contains("%%css") || preview(reply).contains("color: null"))
    }

    @Test fun newAlbumIsCreatedAndReturned() {
        val album = open(ComposeActivityForNewAlbum::class.java, IntentFactory().createAlbumIntent(app))
        album.findViewById<EditText>(R.id.title_input).setText("冬の写真")
        album.findViewById<EditText>(R.id.body_input).setText("雪景色")
        shadowOf(album).clickMenuItem(R.id.send)
        // The album screen asks for no confirmation; it finishes with ALBUM_ID in its result
        // intent.
        idleUntil { album.isFinishing }
        val id = shadowOf(album).resultIntent.getStringExtra("ALBUM_ID")
        assertTrue(page("https://photo.mixi.jp/view_album.pl?album_id=$id").contains("冬の写真"))
    }

    @Test fun sharedPictureIsUploadedWhileAnotherRequestRefreshesTheToken() {
        val acceptor = open(IntentAcceptorForSimplePhotoUpload::class.java, sharedPicture())
        // The acceptor screen passes the shared picture on to PhotoUploadActivity, which is built
        // from the started intent.
        val upload = open(PhotoUploadActivity::class.java, shadowOf(acceptor).nextStartedActivity)
        upload.findViewById<Button>(R.id.buttonOk).performClick()
        confirmAndWait(upload) {
            // the upload holds its freshly refreshed token and posts on its next main-thread step; meanwhile another
            // request of the member refreshes as well, as the main screen's first top-page load does right after start
            idleUntil { prefs.getString("APIAccessToken20130627", "") != "at-taro" }
            // The second refresh goes straight to the token endpoint with the refresh token that
            // signIn stored.
            UrlUtil.httpClient.newCall(Request.Builder().url("https://secure.mixi-platform.com/2/token").post(FormBody.Builder()
                .add("grant_type", "refresh_token").add("client_id", "YOUR_CLIENT_ID").add("refresh_token", "rt-taro").build()).build()).execute()
        }
        // Reads album 8001 with the access token stored afterwards and expects 2 entries.
        val photos = UrlUtil.httpClient.newCall(Request.Builder().url("https://api.mixi-platform.com/2/photo/mediaItems/@me/@self/8001")
            .header("Authorization", "Bearer " + prefs.getString("APIAccessToken20130627", "")).build()).execute().body!!.string()
        assertEquals(2, JSONObject(photos).getJSONArray("entry").length())
    }

    @Test fun voiceForAGroupIsSeenOnlyByItsMembers() {
        val voice = open(ComposeActivityForVoice::class.java, IntentFactory().createVoiceIntent(app, "家族だけに"))
        val spinner = voice.findViewById<Spinner>(R.id.spinner_privacy_info)
        shadowOf(Looper.getMainLooper()).idle()
        // "グループ": the group list is fetched and offered. setSelection(int) would also call the listener
        // itself (Robolectric's spinner shadow); with animate the one event comes after layout, as on a device.
        spinner.setSelection(spinner.count - 1, false)
        // The group dialog appears once its list has been fetched and must offer two groups.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.listView?.count == 2 }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // 家族 (g2: only 1002)
        shadowOf(voice).clickMenuItem(R.id.send)
        confirmAndWait(voice)
        // The voice is read as two other members: the one in the chosen group sees it, and the one
        // outside it does not.
        assertTrue(page("https://mixi.jp/list_voice.pl?id=1001", sessionOf("hanako@example.com", "hanako-pass")).contains("家族だけに"))
        assertFalse(page("https://mixi.jp/list_voice.pl?id=1001", sessionOf("jiro@example.com", "jiro-pass")).contains("家族だけに"))
    }

    /** The main screen as the launcher starts it, or as a list row opens it on LOCATION. */
    private fun mainScreen(location: String? = null): TkMixiViewer {
        // With location null the extra is present but null, which getStringExtra reads just like a
        // missing extra.
        val main = open(TkMixiViewer::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra("LOCATION", location))
        idleUntil { !main.mNetworking }
        return main
    }

    /** Scrolls the row into view and taps it, as a finger would. */
    private fun tap(list: RecyclerView, position: Int) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // test waits for the rows, scrolls, waits for the holder, and only then clicks its
        // itemView.
        idleUntil { list.adapter != null && list.adapter!!.itemCount > position }
        list.scrollToPosition(position)
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun postMenu(main: TkMixiViewer, row: Int) {
        // This toolbar button opens the post menu dialog, and row picks its item by index.
        main.findViewById<View>(R.id.toolbar_button_custom3).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row)
    }

    @Test fun simplePublishFromThePostMenuOpensTheUploadForTheDefaultAlbum() {
        val main = mainScreen()
        postMenu(main, 2) // フォトのかんたん公開
        val upload = shadowOf(main).nextStartedActivity
        assertEquals(PhotoUploadActivity::class.java.name, upload.component!!.className)
        assertEquals("@default かんたん公開", upload.getStringExtra("ALBUM_ID") + " " + upload.getStringExtra("ALBUM_NAME"))
    }

    @Test fun photoToAnAlbumFromThePostMenuPicksTheAlbumThenOpensItsUpload() {
        val main = mainScreen()
        postMenu(main, 3) // アルバムにフォトを追加
        // The album picker is started for result; its result is fed back with receiveResult so
        // that the main screen opens the upload.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        val picker = open(AlbumPhotoPicker::class.java, pick)
        tap(picker.findViewById(R.id.my_recycler_view), 1) // 旅行の写真 (after かんたん公開)
        assertTrue(picker.isFinishing)
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val upload = shadowOf(main).nextStartedActivity
        assertEquals(PhotoUploadActivity::class.java.name, upload.component!!.className)
        // ALBUM_ID and ALBUM_NAME come from the album row picked in the picker.
        assertEquals("8001 旅行の写真", upload.getStringExtra("ALBUM_ID") + " " + upload.getStringExtra("ALBUM_NAME"))
    }

    @Test fun addProfilePhotoRowOpensTheProfilePhotoScreen() {
        val main = mainScreen("https://api.mixi-platform.com/2/people/images/@me/@self")
        val list = main.findViewById<RecyclerView>(R.id.list)
        idleUntil { (list.adapter as FeedAdapter).items.any { it.title == "プロフィール写真を追加する" } }
        tap(list, (list.adapter as FeedAdapter).items.indexOfFirst { it.title == "プロフィール写真を追加する" })
        assertEquals(ComposeActivityForProfileImage::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test fun mushroomHostGetsTheTagOfThePhotoPickedInAnAlbum() {
        // An ACTION_INTERCEPT intent with an empty replace_key; single() fails unless exactly one
        // activity answers it, and that activity must be exported.
        val intercept = Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT").addCategory(Intent.CATEGORY_DEFAULT).putExtra("replace_key", "")
        val target = app.packageManager.queryIntentActivities(intercept, 0).single().activityInfo
        assertTrue(target.exported)
        val picker = open(AlbumPhotoPicker::class.java, intercept.setClassName(target.packageName, target.name))
        tap(picker.findViewById(R.id.my_recycler_view), 1) // 旅行の写真
        // Tapping an album starts a second picker for that album's photos, for result.
        val photosIntent = shadowOf(picker).nextStartedActivityForResult.intent
        val photos = open(AlbumPhotoPicker::class.java, photosIntent)
        val photoRows = photos.findViewById<RecyclerView>(R.id.my_recycler_view)
        idleUntil { photoRows.findViewHolderForAdapterPosition(0) != null }
        photoRows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cell1).performClick() // 海, a thumbnail
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0) // 写真(小)を日記に引用する
        // The photos screen's result is handed back to the first picker, which puts the photo tag
        // into replace_key of its own result.
        shadowOf(picker).receiveResult(photosIntent, Activity.RESULT_OK, shadowOf(photos).resultIntent)
        assertEquals("<photo src=\"v2:8100\">", shadowOf(picker).resultIntent.getStringExtra("replace_key"))
    }

    @Test fun sharedPictureGoesOutWithTheDiary() {
        val acceptor = open(IntentAcceptorForPhotoDiary::class.java, sharedPicture())
        // The acceptor starts the diary compose screen with the shared picture.
        val diary = open(ComposeActivityForDiary::class.java, shadowOf(acceptor).nextStartedActivity)
        diary.findViewById<EditText>(R.id.title_input).setText("写真つき日記")
        diary.findViewById<EditText>(R.id.body_input).setText("一枚どうぞ。")
        shadowOf(diary).clickMenuItem(R.id.send)
        confirmAndWait(diary)
        // The link from the list has its &amp; entities turned back into & before the diary page
        // is fetched, and that page must contain a diaryPhoto element.
        val link = Regex("href=\"([^\"]+)\">写真つき日記</a>").find(page("https://mixi.jp/list_diary.pl"))!!.groupValues[1]
        assertTrue(page("https://mixi.jp/" + link.replace("&amp;", "&")).contains("class=\"diaryPhoto\""))
    }
}
