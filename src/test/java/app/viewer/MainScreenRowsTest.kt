/*
 * Drives the main screen, TkMixiViewer, under Robolectric against the site server that SiteRule
 * starts for each test, and checks what its list shows and what each tap starts. Screens come
 * either from the launcher intent or from an intent that carries a LOCATION extra. Loads run on
 * other threads, so each step waits through site.idleUntil, which advances the main looper until a
 * condition holds. Started screens are read off the shadow's queue of started activities and,
 * where a test goes further, built from that intent in turn. The sign-in state is whatever
 * site.signIn writes to the preferences, so a test that skips signIn takes the first-run path.
 */
package app.viewer

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.activity.AppSettings
import java.time.Duration
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import jp.quasatro.util.IOUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import tkmv.R
import tkmv.SiteRule
import tkmv.config.DesignConfig
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.ui.DetailActivity
import tkmv.ui.LoginActivity

/** The main screen's rows and start against the stand-in site: first run, busy state, group, settings and detail rows. */
@RunWith(RobolectricTestRunner::class)
class MainScreenRowsTest {
    /**
     * Before each test the rule starts the server. After it, the rule cancels the coroutines of
     * every screen created and stops Koin, so no load carries over into the next test.
     */
    @get:Rule val site = SiteRule()
    /**
     * This is a getter rather than a stored value, so each access asks RuntimeEnvironment for the
     * application again.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Starts the screen the way the launcher does and returns right after setup, without waiting
     * for any load.
     */
    private fun launch(): TkMixiViewer =
        Robolectric.buildActivity(TkMixiViewer::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

    /**
     * Opens the screen on an address through the LOCATION extra and returns only once mNetworking
     * is false, that is, once its first load has ended.
     */
    private fun open(location: String): TkMixiViewer {
        val activity = Robolectric.buildActivity(TkMixiViewer::class.java, Intent(app, TkMixiViewer::class.java).putExtra("LOCATION", location)).setup().get()
        site.idleUntil { !activity.mNetworking }
        return activity
    }

    private fun swipe(activity: TkMixiViewer) = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)

    /**
     * The refresh listener sits in the private field mListener, so it is read by reflection and
     * its onRefresh is called directly, which is where a pull gesture ends up.
     */
    private fun pullToRefresh(activity: TkMixiViewer) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe(activity)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * With no sign-in preferences the launcher starts LoginActivity first. The screen must fetch
     * nothing until that screen answers OK after signIn, and then the top page must bring a
     * profile row.
     */
    @Test fun firstRunFetchesNothingUntilTheLoginScreenAnswersOkThenLoadsTheTopPage() {
        val main = launch()
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // the cached top page and the reload after it run meanwhile
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        // After about two seconds of looper time (20 × 100 ms), nothing may still be in flight and
        // no dialog may be showing.
        assertFalse(main.mNetworking)
        assertNull(ShadowDialog.getLatestDialog())

        site.signIn()
        // receiveResult hands RESULT_OK from LoginActivity back to the main screen, as
        // onActivityResult would on a device.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, Intent())
        site.idleUntil { rows(main).any { it.type == ElementKind.PROFILE } }
    }

    @Test fun cancellingTheSignInAndClosingTheLoginFailedDialogLeaveTheScreenIdle() {
        // Setting initial_login_done to true keeps the launch off the first-run LoginActivity path
        // taken by the test above.
        app.getSharedPreferences("TkViewer", Context.MODE_PRIVATE).edit().putBoolean("initial_login_done", true)
            .putString("mixi_cookies", "[{\"name\":\"session\",\"value\":\"s-gone\",\"domain\":\".mixi.jp\",\"path\":\"/\"}]").commit()
        val main = launch()
        // the reload after the cached top page meets the logged-out page
        site.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.auth_web_view) != null }
        // Cancelling the sign-in dialog must clear both the networking flag and the swipe spinner.
        ShadowDialog.getLatestDialog().cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.mNetworking)
        assertFalse(swipe(main).isRefreshing)

        // a sign-in the site still refuses: the login-failed dialog, closed with cancel
        ViewerCallback(main, 0).invoke(true)
        site.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Closing the login-failed alert with its negative button must also leave the screen idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.mNetworking)
        assertFalse(swipe(main).isRefreshing)
        // The pull afterwards shows that the busy state really was reset, because mNetworking
        // turns true again at once.
        pullToRefresh(main)
        assertTrue(main.mNetworking)
    }

    /**
     * An address that no menu entry lists still loads, and the test waits for one diary row of
     * that list.
     */
    @Test fun aListAddressTheMenusDoNotKnowLoadsItsList() {
        site.signIn()
        val list = open("https://mixi.jp/list_diary.pl?id=1002")
        site.idleUntil { rows(list).any { it.url == "https://mixi.jp/view_diary.pl?id=5001&owner_id=1002" } }
    }

    @Test fun aGroupRowShowsItsOwnChildren() {
        site.signIn()
        val top = launch()
        site.idleUntil { rows(top).any { it.title == "ニュース" } }
        tapRow(top) { it.title == "ニュース" }
        // The started intent is built into a screen of its own; with the group's rows taken from
        // the menu, one looper idle is enough without any network wait.
        val group = Robolectric.buildActivity(TkMixiViewer::class.java, shadowOf(top).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MenuRegistry.newsGroup.items, rows(group))
        assertEquals("ニュース", group.title)
    }

    @Test fun theSettingsGroupRowsOpenTheirOwnScreenOrDialog() {
        site.signIn()
        // The settings group is reached through the tkmv scheme address, and each of its rows is
        // tapped on the same screen.
        val group = open("tkmv://mixi.jp/config_group")
        tapRow(group) { it.title == "デザイン変更" }
        assertEquals(DesignConfig::class.java.name, shadowOf(group).nextStartedActivity.component!!.className)
        tapRow(group) { it.title == "ログイン設定" }
        assertEquals(LoginActivity::class.java.name, shadowOf(group).nextStartedActivity.component!!.className)
        tapRow(group) { it.title == "アイコン変更" }
        // Choosing item index 1 of the icon dialog stores icon set 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertEquals(2, AppSettings.iconSet)
    }

    /** The started detail screen gets the page the main screen fetched, in the file it names. */
    private fun assertOpensRenderedDetail(from: TkMixiViewer, url: String, text: String) {
        // Peeking leaves the queued start in place, so the next line can take it.
        site.idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val detail = shadowOf(from).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(url, detail.getStringExtra("LOCATION"))
        // The page travels through a file, not the intent: RESPONSE_TEXT_VIA_FILE is set, and the
        // fixed file in internal storage holds the fetched text.
        assertTrue(detail.getBooleanExtra("RESPONSE_TEXT_VIA_FILE", false))
        assertTrue(IOUtil.loadInternalStorageAppFileToString(app, "response_text_for_detail_view_intent.html")!!.contains(text))
        // The fetch has ended before the detail screen starts, so the main screen is idle again.
        assertFalse(from.mNetworking)
        // Building DetailActivity from that intent checks the receiving side, whose web view must
        // get the same text through loadDataWithBaseURL.
        val screen = Robolectric.buildActivity(DetailActivity::class.java, detail).setup().get()
        val web = shadowOf(screen.findViewById<WebView>(R.id.web_view))
        site.idleUntil { web.lastLoadDataWithBaseURL?.data?.contains(text) == true }
    }

    @Test fun aDiaryRowOpensTheDetailScreenWithTheFetchedPage() {
        site.signIn()
        val list = open("https://mixi.jp/list_diary.pl")
        val diary = "https://mixi.jp/view_diary.pl?id=5003&owner_id=1001"
        site.idleUntil { rows(list).any { it.url == diary } }
        tapRow(list) { it.url == diary }
        assertOpensRenderedDetail(list, diary, "今日から日記を書きます。")
    }

    @Test fun theCommunityEntryOfATopicRowOpensTheCommunityAsADetailPage() {
        site.signIn()
        val list = open("https://mixi.jp/new_bbs.pl")
        site.idleUntil { rows(list).any { it.url.contains("comm_id=3001") } }
        val topic = rows(list).first { it.url.contains("comm_id=3001") }
        rowView(list) { it === topic }.performLongClick()
        // The sheet is the first child of the content view of the latest popup window.
        val sheet = (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(0) as ViewGroup
        // the sheet's entry named after the row leads to the row's community (ItemClickListener 2)
        (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.last { it.text == topic.title }.performClick()
        // The click posts its work to the main looper, so the looper is idled before checking the
        // start.
        shadowOf(Looper.getMainLooper()).idle()
        assertOpensRenderedDetail(list, "https://mixi.jp/view_community.pl?id=3001", "自転車について語るコミュニティです。")
    }

    /** Signs in, waits for the top page, opens the menu's ヘルプ (item 8) and taps this entry of its dialog. */
    private fun tapHelpDialogEntry(entry: Int): TkMixiViewer {
        site.signIn()
        val top = launch()
        // The test waits for both the profile row and idle networking, so the help menu opens on a
        // settled top page.
        site.idleUntil { rows(top).any { it.type == ElementKind.PROFILE } && !top.mNetworking }
        // clickMenuItem takes a menu item id, here 8.
        shadowOf(top).clickMenuItem(8)
        // The entry is a view id inside the help dialog and is clicked directly.
        ShadowDialog.getLatestDialog().findViewById<View>(entry).performClick()
        return top
    }

    @Test fun theHelpDialogsGuideOpensTheGuideTopicOnTheDetailScreen() {
        val top = tapHelpDialogEntry(R.id.download_dialog_share_voice) // 便利な使い方
        assertOpensRenderedDetail(top, "https://mixi.jp/view_bbs.pl?page=1&id=64402113&comm_id=5003071", "ツールバーのボタン")
    }

    /**
     * Each row starts a list screen on its own address, and the same diary row of that member
     * appears in both lists.
     */
    @Test fun theFriendsDiaryAndActivityRowsOpenTheirLists() {
        site.signIn()
        val top = launch()
        for ((title, url) in listOf("マイミク最新日記" to "https://mixi.jp/new_friend_diary.pl", "友人のアクティビティ" to "https://mixi.jp/new_activity_feed.pl")) {
            site.idleUntil { rows(top).any { it.title == title } }
            tapRow(top) { it.title == title }
            val next = shadowOf(top).nextStartedActivity
            assertEquals(url, next.getStringExtra("LOCATION"))
            val list = Robolectric.buildActivity(TkMixiViewer::class.java, next).setup().get()
            // Each started list is built and awaited before the next row is tapped on the top
            // screen.
            site.idleUntil { rows(list).any { it.url.contains("view_diary.pl?id=5001&owner_id=1002") } }
            val diary = rows(list).first { it.url.contains("view_diary.pl?id=5001&owner_id=1002") }
            if (title == "友人のアクティビティ") assertEquals("日記「週末の旅行」を書きました", diary.body) // without its date
        }
    }

    /**
     * Unlike the two rows above, this row opens DetailActivity with the fetched page rather than a
     * list screen.
     */
    @Test fun theRecentVoiceRowOpensTheVoiceListRenderedOnTheDetailScreen() {
        site.signIn()
        val top = launch()
        site.idleUntil { rows(top).any { it.title == "最新のつぶやき" } }
        tapRow(top) { it.title == "最新のつぶやき" }
        assertOpensRenderedDetail(top, "https://mixi.jp/recent_voice.pl", "雪が降ってきました。")
    }

    @Test fun theHelpDialogsOfficialCommunityOpensTheCommunityOnTheDetailScreen() {
        val top = tapHelpDialogEntry(R.id.download_dialog_share_facebook) // 公式コミュニティ
        assertOpensRenderedDetail(top, "https://mixi.jp/view_community.pl?id=5003071", "アプリの使い方とお知らせのコミュニティです。")
    }
}
