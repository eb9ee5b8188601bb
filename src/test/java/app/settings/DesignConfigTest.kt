/*
 * Opens settings the way a user does, through ConfigActivity's top list, and checks what the
 * screens write. This covers DesignConfig's sample list, background image, colour field and
 * buttons, plus the upload size PhotoUploadActivity applies. It also covers the friends-list
 * option the main screen reads. hub and openDesign build the screens. picture writes JPEGs into
 * the cache directory for the pickers. SiteRule provides sign-in and idling for the network tests.
 */
package app.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView
import app.activity.AppSettings
import app.image.ListItemViewHolder
import app.viewer.MainActivityBase
import java.io.File
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import tkmv.R
import tkmv.SiteRule
import tkmv.config.ConfigActivity
import tkmv.config.DesignConfig
import tkmv.compose.PhotoUploadActivity
import tkmv.model.ListItem
import tkmv.ui.IntentAcceptorForSimplePhotoUpload

/** The design screen as the settings hub opens it; the upload and friends-list settings where they are read. */
@RunWith(RobolectricTestRunner::class)
class DesignConfigTest {
    @get:Rule val site = SiteRule()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Depth-first: nested groups are searched before later siblings and the first match wins; a
     * group is only searched, never returned itself, and null means no row has that title.
     */
    private fun byTitle(group: PreferenceGroup, title: String): Preference? {
        for (i in 0 until group.preferenceCount) {
            val p = group.getPreference(i)
            if (p is PreferenceGroup) byTitle(p, title)?.let { return it } else if (title == p.title) return p
        }
        return null
    }

    /** The settings hub; title taps a row of its top list, and the page it opens (if any) is returned. */
    private fun hub(title: String): Pair<ConfigActivity, PreferenceFragmentCompat> {
        AppSettings.loadConfig() // as the main screen's start leaves it
        val hub = Robolectric.buildActivity(ConfigActivity::class.java).setup().get()
        // Idled so the top page's fragment is in settings_container before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val top = hub.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        byTitle(top.preferenceScreen, title)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Looked up again after the click: a row that opens a page puts it into
        // settings_container, otherwise the top page is returned.
        return hub to hub.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
    }

    private fun openDesign(): DesignConfig {
        // The design row starts DesignConfig as its own activity, so the intent it started is
        // taken from the hub's shadow and used to build it.
        val started = shadowOf(hub("テーマと文字サイズ").first).nextStartedActivity
        return Robolectric.buildActivity(DesignConfig::class.java, started).setup().windowFocusChanged(true).get()
    }

    /**
     * Writes a real JPEG of the given size, at quality 90, so the code under test decodes actual
     * dimensions.
     */
    private fun picture(name: String, width: Int, height: Int): File = File(app.cacheDir, name).also { f ->
        f.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * single() fails unless exactly one view shows that label, so a renamed or repeated button
     * breaks the test.
     */
    private fun button(design: DesignConfig, label: String): View =
        ArrayList<View>().also { design.window.decorView.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }.single()

    @Test fun theDesignScreenOpensWithItsSampleRows() {
        val list = openDesign().findViewById<RecyclerView>(R.id.designConfig_ListView)
        // Seven sample rows, the first being the heading row.
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals("以下はサンプルです。", (list.findViewHolderForAdapterPosition(0) as ListItemViewHolder).titleText.text.toString())
    }

    @Test fun aPickedBackgroundImageIsSavedWithTheOpacityChosen() {
        val design = openDesign()
        design.findViewById<Button>(R.id.designConfig_ButtonImageFile).performClick()
        val chooser = shadowOf(design).nextStartedActivityForResult
        // Returning RESULT_OK with the file's URI makes the screen ask for the opacity next.
        shadowOf(design).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture("bg.jpg", 60, 90))))
        val opacity = ShadowAlertDialog.getLatestAlertDialog()
        opacity.listView.performItemClick(null, 2, 2)
        // The image is stored in the background, so the test waits for bgImagePath before checking
        // the alpha chosen by list position 2.
        site.idleUntil { AppSettings.bgImagePath != null }
        assertEquals(102, AppSettings.bgImageAlpha)
        assertTrue(File(AppSettings.bgImagePath).exists())
    }

    @Test fun aHexColourTypedForTheSelectedItemIsStored() {
        val design = openDesign()
        design.findViewById<TextView>(R.id.designConfig_SelectedItemColor).performClick()
        (shadowOf(design.dialog).view as EditText).setText("#123456")
        // The typed text is stored as is under mainViewListBgResouceForCategory1 once the positive
        // button is pressed.
        design.dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("#123456", design.getSharedPreferences("TkViewer", Context.MODE_PRIVATE).getString("mainViewListBgResouceForCategory1", null))
        // After storing, the key spinner must show the "グラデーション開始 (*)" entry.
        assertEquals("グラデーション開始 (*)", design.findViewById<Spinner>(R.id.designConfig_SpinnerKey).selectedItem)
    }

    @Test fun theButtonsDoWhatTheirLabelsSay() {
        val design = openDesign()
        button(design, "カラーピッカーで色を選ぶ").performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        button(design, "保存して閉じる").performClick()
        // "保存して閉じる" must finish the screen with RESULT_OK.
        assertTrue(design.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(design).resultCode)
    }

    @Test fun anUploadIsResizedToTheSizeOfThePostSettings() {
        (hub("投稿設定").second.findPreference<ListPreference>("UploadImageSize")!!).value = "800"
        // The size was set first on the "投稿設定" page; a 1000×750 JPEG is then shared as the system
        // would send it.
        val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture("big.jpg", 1000, 750)))
        val acceptor = Robolectric.buildActivity(IntentAcceptorForSimplePhotoUpload::class.java, share).setup().get()
        // The acceptor starts PhotoUploadActivity; that started intent builds the upload screen,
        // which writes photo0.jpg into its files directory.
        val upload = Robolectric.buildActivity(PhotoUploadActivity::class.java, shadowOf(acceptor).nextStartedActivity).setup().get()
        // Sampled down by 2 to stay under 800 (the fixed size used before let 1000 through).
        assertEquals(500, BitmapFactory.decodeFile(File(upload.filesDir, "photo0.jpg").path).width)
    }

    @Test fun withTheFriendsListSetToTheBrowserItsRowOpensTheSitePage() {
        // Clicking the checkbox turns it on, so the friends row opens a page rather than a list.
        hub("マイミク一覧").second.findPreference<CheckBoxPreference>("ShowMyMixiListAsWebView")!!.performClick()
        site.signIn()
        val main = Robolectric.buildActivity(TkMixiViewer::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // The main screen loads its rows over the network; mNetworking going false means the load
        // is over.
        site.idleUntil { !main.mNetworking }
        // items is private in MainActivityBase, so it is read by reflection to find the row's
        // position.
        @Suppress("UNCHECKED_CAST")
        val rows = MainActivityBase::class.java.getDeclaredField("items").apply { isAccessible = true }.get(main) as List<ListItem>
        val list = main.findViewById<RecyclerView>(R.id.list)
        val pos = rows.indexOfFirst { it.title == "マイミク一覧" }
        // Scrolled, measured and laid out at 480×800 by hand so the row's view holder exists to be
        // clicked.
        list.scrollToPosition(pos)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        // The opened page's address travels in the LOCATION extra.
        assertEquals("https://mixi.jp/list_friend.pl", shadowOf(main).nextStartedActivity.getStringExtra("LOCATION"))
    }
}
