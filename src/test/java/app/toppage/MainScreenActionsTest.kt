/*
 * Drives the main screen under Robolectric after the site rule signs in. One test gives a toolbar
 * button an action through its long-press dialog and then clicks it. The other marks a diary read
 * and reads back the comment count stored for it. Setup commits RefleshAfterToppageLoaded as false
 * before building the activity and idles the main looper, so each test starts from a settled
 * screen with that setting off.
 */
package app.toppage

import android.app.AlertDialog
import android.os.Looper
import android.widget.ImageButton
import androidx.preference.PreferenceManager
import app.activity.ReadHistory
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Rule
import tkmv.SiteRule
import tkmv.R
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem

/** The main screen's toolbar buttons and read marks. */
@RunWith(RobolectricTestRunner::class)
class MainScreenActionsTest {
    @get:Rule val site = SiteRule()
    private lateinit var activity: TkMixiViewer

    @Before
    fun setUp() {
        site.signIn()
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("RefleshAfterToppageLoaded", false).commit()
        activity = Robolectric.buildActivity(TkMixiViewer::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aToolbarButtonGetsTheActionPickedByLongPressAndRunsIt() {
        val button = activity.findViewById<ImageButton>(R.id.toolbar_button_custom1)
        // consumed, so lifting the finger does not also click the button
        assertTrue(button.performLongClick())
        // Picks the entry at index 3 of the action dialog; the positive button then saves it, and
        // the preference check below reads that index back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("MainViewToolbarCustom1Action", -1))
        assertEquals("リロード", button.contentDescription)
        button.performClick()
        // The click now runs the saved action, and the activity's networking flag being set shows
        // that it ran.
        assertTrue(activity.getMNetworking())
    }

    @Test
    fun markingADiaryReadStoresItsCommentCount() {
        // The title ends in (2) and index is set to 2, while the URL carries owner 1002 and diary
        // 5001; the assertion below expects 2 stored under those two ids.
        val diary = ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "週末の旅行(2)", "https://mixi.jp/view_diary.pl?id=5001&owner_id=1002", "", "")
        diary.index = 2
        ReadStatusAction(activity, diary, ReadStatusMode.READ, 0).launch()
        // Polls by idling the main looper every 10 ms until some toast is shown or 10 seconds
        // pass; if none appears, the toast assertion below fails.
        val end = System.currentTimeMillis() + 10_000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals("既読にしました", ShadowToast.getTextOfLatestToast())
        // The diary list and the diary screen read a diary's count from this store.
        assertEquals(2, ReadHistory.getVoiceCount(1002L, 5001L))
    }
}
