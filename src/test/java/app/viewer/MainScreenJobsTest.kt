/*
 * Runs TkMixiViewer end to end under Robolectric against the site rule's server: refresh, lists
 * and entries, a refused sign-in, toolbar buttons, menu items, long-press action sheets, read
 * marks, message deletion, notice lists, gestures and recreated screens. Each test signs in by
 * committing tokens, and by default a session cookie, to the TkViewer preferences. It then builds
 * the activity from an intent and waits with idleUntil, which keeps idling the main looper until a
 * condition holds or ten seconds pass. The list helpers read and tap rows, and pick works the
 * popup action sheet that a long press or a tap opens.
 */
package app.viewer

import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import app.activity.ReadHistory
import app.activity.ViewerPrefs
import android.widget.TextView
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.LinearLayoutManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import tkmv.compose.ComposeActivityForVoice
import tkmv.model.ElementKind
import tkmv.ui.DetailActivity
import org.junit.Test
import java.time.Duration
import android.app.ProgressDialog
import android.preference.PreferenceManager
import tkmv.ui.AboutView
import tkmv.ui.MultiSelectActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Rule
import tkmv.SiteRule
import tkmv.R
import tkmv.model.ListItem

/** The main screen's jobs against the stand-in site: refresh, lists, toolbar, read marks, exit. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    @get:Rule val site = SiteRule()

    /**
     * The hide test can leave a value under this title in the ViewerPrefs value cache; removing it
     * keeps that value from carrying into later tests in the same process.
     */
    @After fun tearDown() {
        ViewerPrefs.valueCache.remove("フォトアルバム")
    }

    /**
     * Marks the initial login done and stores API access and refresh tokens; a non-null cookie is
     * also stored as a one-element JSON cookie list for the site's domain, while null leaves any
     * stored cookie as it is.
     */
    private fun signIn(cookie: String? = "s-taro") {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("TkViewer", Context.MODE_PRIVATE).edit().putBoolean("initial_login_done", true)
            .putString("APIAccessToken20130627", "at-taro").putString("APIRefreshToken", "rt-taro")
        if (cookie != null) prefs.putString("mixi_cookies", "[{\"name\":\"session\",\"value\":\"$cookie\",\"domain\":\".mixi.jp\",\"path\":\"/\"}]")
        // commit writes synchronously, so the activity built next already reads these values.
        prefs.commit()
    }

    /**
     * Starts the screen the way the launcher does, with the package's launch intent, and returns
     * once its networking flag has dropped.
     */
    private fun launch(cookie: String? = "s-taro"): TkMixiViewer {
        signIn(cookie)
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(TkMixiViewer::class.java, intent).setup().get()
        idleUntil { !activity.mNetworking }
        return activity
    }

    /** Runs the main looper, the clock stepping by stepMillis, until the condition holds (requests run on IO threads meanwhile). */
    private fun idleUntil(stepMillis: Long = 0, condition: () -> Boolean) {
        // The ten-second limit is wall-clock time. The body always runs at least once, and with
        // stepMillis 0 each round runs only tasks already due, without moving the looper clock.
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis))
            // The sleep gives the request threads time to post their results to the main looper.
            Thread.sleep(20)
        } while (!condition() && System.currentTimeMillis() < end)
        // Checks once more after the loop, so a wait that ran out fails with "timed out" instead
        // of returning quietly.
        assertTrue("timed out", condition())
    }

    /**
     * Builds the screen for an intent, such as one an earlier screen started, and waits for its
     * load to finish.
     */
    private fun open(intent: Intent): TkMixiViewer {
        val activity = Robolectric.buildActivity(TkMixiViewer::class.java, intent).setup().get()
        idleUntil { !activity.mNetworking }
        return activity
    }

    @Test fun pullToRefreshFetchesTheTopPageAndShowsTheHomeSections() {
        val activity = launch()
        // The launched screen has no profile row yet; only the refresh below brings one.
        assertFalse(rows(activity).any { it.type == ElementKind.PROFILE })
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, as a finished pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // onRefresh sets the networking flag at once, before any looper idling.
        assertTrue(activity.mNetworking)
        idleUntil { rows(activity).any { it.type == ElementKind.PROFILE } }
        // After the refresh the home sections lead the list: the member's profile row at 0, then
        // the notice row at 1.
        assertEquals("https://mixi.jp/show_profile.pl?id=1001", rows(activity)[0].url)
        assertEquals(ElementKind.PROFILE_NOTICE, rows(activity)[1].type)
        // The spinner has to stop once the refresh is done.
        idleUntil { !swipe.isRefreshing }
    }

    @Test fun tappingACategoryLoadsItsListAndAnEntryOpensTheDetailScreen() {
        val top = launch()
        // Tapping a category does not load it in place; it starts a new screen whose LOCATION
        // extra is the list's URL.
        tapRow(top) { it.title == "自分の日記一覧" }
        val next = shadowOf(top).nextStartedActivity
        assertEquals("https://mixi.jp/list_diary.pl", next.getStringExtra("LOCATION"))
        val list = open(next)
        val diary = "https://mixi.jp/view_diary.pl?id=5003&owner_id=1001"
        idleUntil { rows(list).any { it.url == diary } }
        assertEquals("自分の日記一覧", list.title)
        tapRow(list) { it.url == diary }
        // The detail screen can start after the tap returns, so this polls for it.
        idleUntil { shadowOf(list).peekNextStartedActivity() != null }
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(diary, detail.getStringExtra("LOCATION"))
    }

    @Test fun aRefusedSignInAsksForLoginThenShowsTheLoginFailedDialog() {
        val top = launch(cookie = "s-gone")
        val prefs = top.getSharedPreferences("TkViewer", Context.MODE_PRIVATE)
        // The tokens are replaced after launch, so the inbox screen built below signs in with them
        // and the session cookie s-gone.
        prefs.edit().putString("APIAccessToken20130627", "at-old").putString("APIRefreshToken", "unknown").commit()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, TkMixiViewer::class.java).putExtra("LOCATION", "https://api.mixi-platform.com/2/messages/@me/@inbox?fields=@all")
        val inbox = Robolectric.buildActivity(TkMixiViewer::class.java, intent).setup().get()
        // Waits for the dialog holding the auth web view, then dismisses it without signing in
        // there.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.auth_web_view) != null }
        ShadowDialog.getLatestDialog().dismiss()
        // the sign-in dialog reports success; the request goes again and is refused again
        ViewerCallback(inbox, 0).invoke(true)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("mixiログインエラー", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        // The failed sign-in also removes the stored session cookie.
        assertNull(prefs.getString("mixi_cookies", null))
    }

    /**
     * With no actions set, custom2 scrolls to the end and custom1 back to the top. Each relayout
     * measures and lays out the list at 480 by 800, so the visible positions can be read.
     */
    @Test fun toolbarButtonsScrollReloadStopAndOpenThePostMenu() {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        activity.findViewById<View>(R.id.toolbar_button_custom2).performClick()
        relayout(list)
        assertEquals(list.adapter!!.itemCount - 1, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
        activity.findViewById<View>(R.id.toolbar_button_custom1).performClick()
        relayout(list)
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // custom4 toggles: the first click starts a reload, and the second stops it and clears the
        // refresh spinner.
        activity.findViewById<View>(R.id.toolbar_button_custom4).performClick()
        assertTrue(activity.mNetworking)
        activity.findViewById<View>(R.id.toolbar_button_custom4).performClick()
        assertFalse(activity.mNetworking)
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing)

        // custom3 opens the post menu; its entry at index 1 starts the voice compose screen.
        activity.findViewById<View>(R.id.toolbar_button_custom3).performClick()
        val menu = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("何を投稿しますか？", shadowOf(menu).title)
        shadowOf(menu).clickOnItem(1)
        assertEquals(ComposeActivityForVoice::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test fun exitFromTheMenuAsksThenClosesWithTheKillCode() {
        val activity = launch()
        // The menu item with id 7 asks for confirmation; confirming finishes the activity with
        // result code 101.
        shadowOf(activity).clickMenuItem(7)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(101, shadowOf(activity).resultCode)
    }

    /** Long-presses the row and taps the named entry of its action sheet. */
    private fun longPressAndPick(activity: TkMixiViewer, which: (ListItem) -> Boolean, entry: String) {
        rowView(activity, which).performLongClick()
        pick(entry)
    }

    /** Taps the named entry of the action sheet on screen. */
    private fun pick(entry: String) {
        // The sheet is the latest PopupWindow: its content view's first child holds one TextView
        // per entry. The entry is matched by exact text, so a missing entry makes first throw
        // NoSuchElementException.
        val sheet = (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup).getChildAt(0) as ViewGroup
        (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.first { it.text == entry }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun markDiaryReadThenUnreadFromItsLongPressMenu() {
        launch()
        val app = RuntimeEnvironment.getApplication()
        val list = open(Intent(app, TkMixiViewer::class.java).putExtra("LOCATION", "https://mixi.jp/list_diary.pl"))
        val diary = "https://mixi.jp/view_diary.pl?id=5003&owner_id=1001"
        idleUntil { rows(list).any { it.url == diary } }
        longPressAndPick(list, { it.url == diary }, "既読にする")
        idleUntil { ShadowToast.getTextOfLatestToast() == "既読にしました" }
        // read stores the comment count the list shows for the entry, where the list and the diary screen read it
        assertEquals(rows(list).first { it.url == diary }.index, ReadHistory.getVoiceCount(1001, 5003))
        longPressAndPick(list, { it.url == diary }, "未読にする")
        idleUntil { ShadowToast.getTextOfLatestToast() == "未読にしました" }
        // Marking unread removes the stored count, which getVoiceCount then reports as -1.
        assertEquals(-1, ReadHistory.getVoiceCount(1001, 5003))
    }

    @Test fun aTopMenuRowMovesToTheTappedPlaceAndHidesAfterConfirm() {
        val top = launch()
        // The move entry switches on move mode; the next row tapped is where the picked row goes.
        // Here that is row 0, which takes the row to the top and ends move mode.
        longPressAndPick(top, { it.title == "自分の日記一覧" }, "このメニューを移動する")
        assertTrue(top.mTopMenuMoveMode)
        // === matches the very row object now at index 0, not just an equal one.
        tapRow(top) { it === rows(top)[0] }
        assertFalse(top.mTopMenuMoveMode)
        assertEquals("自分の日記一覧", rows(top)[0].title)

        longPressAndPick(top, { it.title == "フォトアルバム" }, "非表示")
        // Hiding needs confirmation; the row is removed only after the positive button, and the
        // wait polls until it is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { rows(top).none { it.title == "フォトアルバム" } }
    }

    @Test fun aButtonSetToTheContentsMenuOpensItAndAPickOpensTheList() {
        // custom1's action is set before launch, so its click opens the contents grid dialog.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt("MainViewToolbarCustom1Action", app.activity.ToolbarAction.TOGGLE_FOOTER_MENUBUTTONS.value).commit()
        val top = launch()
        top.findViewById<View>(R.id.toolbar_button_custom1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val grid = dialog.findViewById<android.widget.GridView>(R.id.contents_list_view)
        val pos = 9 // edit profile, profile photos, account, comment history, 4 voice entries, friends' diaries, own diaries
        // performItemClick needs the entry's view, which the grid's adapter builds for position 9;
        // picking that entry starts the diary list screen.
        grid.performItemClick(grid.adapter.getView(pos, null, grid), pos, pos.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://mixi.jp/list_diary.pl", shadowOf(top).nextStartedActivity.getStringExtra("LOCATION"))
    }

    /**
     * Opens url as a list screen after signing in, without launching the top page first.
     */
    private fun openList(url: String): TkMixiViewer {
        signIn()
        return open(Intent(RuntimeEnvironment.getApplication(), TkMixiViewer::class.java).putExtra("LOCATION", url))
    }

    /** The top page after a reload, with its notice row. */
    private fun topWithNotices(): TkMixiViewer {
        val top = launch()
        // custom4 runs a reload here, and the notice row is there once the reload's result is
        // shown.
        top.findViewById<View>(R.id.toolbar_button_custom4).performClick()
        idleUntil { rows(top).any { it.type == ElementKind.PROFILE_NOTICE } }
        return top
    }

    /** Taps the notice row's button; the intent of the notice list it starts. */
    private fun tapNotice(top: TkMixiViewer, button: Int): Intent {
        // The button is found by id inside the notice row's view, and its list screen can start
        // after the click, so this polls for it.
        rowView(top) { it.type == ElementKind.PROFILE_NOTICE }.findViewById<View>(button).performClick()
        idleUntil { shadowOf(top).peekNextStartedActivity() != null }
        return shadowOf(top).nextStartedActivity
    }

    private val iineRow = { it: ListItem -> it.body.contains("イイネ！がつきました") }

    @Test fun eachNoticeButtonOpensTheListOfItsNotices() {
        val top = topWithNotices()
        // Each notice button is paired with a check on text that only rows of its own notice list
        // carry.
        val pages = listOf<Pair<Int, (ListItem) -> Boolean>>(R.id.topBtnNoticeIine to iineRow,
            R.id.topBtnNoticeComment to { it.body.contains("コメントがつきました") }, R.id.topBtnNoticeVisitor to { it.title.endsWith("さんが来ました") })
        for ((button, shown) in pages) {
            val notices = open(tapNotice(top, button))
            idleUntil { rows(notices).any(shown) }
        }
    }

    @Test fun aTurnedNoticeListKeepsItsOwnNoticesAfterAnotherOpened() {
        val top = topWithNotices()
        // The first notice screen's controller is kept so it can be recreated after a second
        // notice screen has opened and loaded.
        val iine = Robolectric.buildActivity(TkMixiViewer::class.java, tapNotice(top, R.id.topBtnNoticeIine)).setup()
        idleUntil { rows(iine.get()).any(iineRow) }
        open(tapNotice(top, R.id.topBtnNoticeVisitor))
        // recreate destroys the screen and builds it again from its saved state; its rows must
        // still be this notice list, not the one opened after it.
        val turned = iine.recreate().get()
        assertTrue(rows(turned).any(iineRow))
        turned.findViewById<View>(R.id.toolbar_button_custom4).performClick() // reload
        // The title is checked right after the reload click, before that request ends.
        assertEquals("イイネ！", turned.title)
        idleUntil { !turned.mNetworking }
        assertTrue(rows(turned).any(iineRow))
    }

    @Test fun gesturesRunTheActionsTheyAreSetTo() {
        val top = launch()
        val list = top.findViewById<RecyclerView>(R.id.list)
        top.performGesture("rd") // scroll to the bottom
        relayout(list)
        assertEquals(list.adapter!!.itemCount - 1, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
        // The scroll gesture must not start another screen.
        assertNull(shadowOf(top).nextStartedActivity)
        top.performGesture("lu") // reload
        assertTrue(top.mNetworking)
    }

    @Test fun deleteAMessageFromTheInbox() {
        launch()
        val inbox = openList(INBOX)
        idleUntil { rows(inbox).any { it.url.contains("/@inbox/m2001") } }
        longPressAndPick(inbox, { it.url.contains("/@inbox/m2001") }, "削除する")
        // Advances the looper clock 50 ms per round, so tasks posted with a delay also run during
        // the wait.
        idleUntil(50) { rows(inbox).none { it.url.contains("/@inbox/m2001") } }
        assertEquals("1件のメッセージを削除しました", ShadowToast.getTextOfLatestToast())
        // A new inbox screen fetches the box again, so m2001's absence shows the delete was made
        // on the server.
        val again = open(Intent(RuntimeEnvironment.getApplication(), TkMixiViewer::class.java).putExtra("LOCATION", INBOX))
        idleUntil { rows(again).any { it.url.contains("/@inbox/m2002") } }
        assertFalse(rows(again).any { it.url.contains("/@inbox/m2001") })
    }

    @Test fun multiSelectDeletesTheChosenMessagesOfTheBox() {
        val inbox = openList(INBOX)
        idleUntil { rows(inbox).any { it.url.contains("/@inbox/m2001") } }
        longPressAndPick(inbox, { it.url.contains("/@inbox/m2001") }, "複数選択(一括削除)")
        // The long-press entry starts MultiSelectActivity for a result and puts both of the box's
        // messages, m2001 and m2002, into its shared selectedItems list.
        val request = shadowOf(inbox).nextStartedActivityForResult
        assertEquals(listOf("m2001", "m2002"), MultiSelectActivity.selectedItems.map { it.url.substringAfter("/@inbox/").substringBefore("?") })
        // The select screen is built from the requested intent; select all, confirm and the
        // dialog's entry at index 0 set its result, which is then passed back to the inbox by
        // hand.
        val select = Robolectric.buildActivity(MultiSelectActivity::class.java, request.intent).setup().get()
        select.findViewById<View>(R.id.button_select_all).performClick()
        select.findViewById<View>(R.id.button_confirm).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(inbox).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        idleUntil { ShadowToast.getTextOfLatestToast() == "2件のメッセージを削除しました" }
        // The progress dialog shown while deleting has to be closed by the time the toast appears.
        assertFalse((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
        idleUntil(50) { !inbox.mNetworking && rows(inbox).none { it.url.contains("/@inbox/m200") } }
    }

    @Test fun markingACommunityTopicReadStoresItsCommentCount() {
        val list = openList("https://mixi.jp/new_bbs.pl")
        idleUntil { rows(list).any(topic4001) }
        longPressAndPick(list, topic4001, "既読にする")
        idleUntil { ShadowToast.getTextOfLatestToast() == "既読にしました" }
        // ReadHistory keys a topic's count by the topic id alone, with no owner id.
        assertEquals(2, ReadHistory.getTopicCount(4001L))
    }

    @Test fun aProfilePhotoRowOffersItsActionsAndChangesItsPrivacy() {
        val photos = openList("https://api.mixi-platform.com/2/people/images/@me/@self")
        // Photo rows are found by linkText, and their title shows the privacy level; a tap opens
        // the action sheet that pick reads.
        idleUntil { rows(photos).any { it.linkText == "pi2" } }
        assertEquals("友人向け", rows(photos).first { it.linkText == "pi2" }.title)
        tapRow(photos) { it.linkText == "pi2" }
        pick("全体向けにする")
        idleUntil(50) { ShadowToast.getTextOfLatestToast() == "公開範囲を全体向けに変更しました" }
        // The row's title changes after the toast, so it is polled for on its own.
        idleUntil(50) { rows(photos).first { it.linkText == "pi2" }.title == "全体向け" }
    }

    @Test fun theHelpMenuShowsTheHelpDialog() {
        val top = launch()
        // The menu item with id 8 opens the help dialog, and the button found by its id there
        // starts AboutView.
        shadowOf(top).clickMenuItem(8)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.download_dialog_share_google_plus).performClick()
        assertEquals(AboutView::class.java.name, shadowOf(top).nextStartedActivity.component!!.className)
    }

    @Test fun theIntroRowShowsTheHelpDialog() {
        val top = launch()
        val intro = { it: ListItem -> it.menuId == tkmv.model.ElementGroup.ShowTkmvIntroDialog }
        idleUntil { rows(top).any(intro) } // the top page's last row, there once its load has run
        tapRow(top, intro)
        // Tapping the intro row shows a dialog and starts no screen.
        assertNull(shadowOf(top).nextStartedActivity)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.download_dialog_share_google_plus).performClick()
        assertEquals(AboutView::class.java.name, shadowOf(top).nextStartedActivity.component!!.className)
    }

    @Test fun aRecreatedListKeepsItsPageSoATopicCanBeHidden() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), TkMixiViewer::class.java).putExtra("LOCATION", "https://mixi.jp/new_bbs.pl")
        // The controller is kept so the screen can be recreated after the server stops.
        val controller = Robolectric.buildActivity(TkMixiViewer::class.java, intent).setup()
        idleUntil { rows(controller.get()).any(topic4001) }
        site.server.stop() // the turned screen asks the site for nothing
        val list = controller.recreate().get()
        longPressAndPick(list, topic4001, "非表示にする")
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("非表示にしました") == true }
        // the page is parsed again from the saved response: the hidden topic moves after the menu rows
        assertTrue(rows(list).indexOfFirst(topic4001) > rows(list).indexOf(MenuRegistry.searchCommunity))
    }

    @Test fun withGpuRenderingOffTheListDrawsInSoftware() {
        // The preference is committed before launch, so when the list is created it gets a
        // software layer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("UseGpuRendering", false).commit()
        val top = launch()
        assertEquals(View.LAYER_TYPE_SOFTWARE, top.findViewById<View>(R.id.list).layerType)
    }

    /**
     * Matching on "id=4001&" keeps out topics whose id only begins with 4001, such as 40012.
     */
    private val topic4001 = { it: ListItem -> it.url.contains("view_bbs.pl?id=4001&") }

    companion object {
        /**
         * The same inbox URL serves the first open and the new screen that confirms the delete.
         */
        private const val INBOX = "https://api.mixi-platform.com/2/messages/@me/@inbox?fields=@all"
    }
}
