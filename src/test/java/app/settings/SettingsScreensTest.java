/*
 * Walks ConfigActivity's pages as a user would and checks that what each page or dialog stores is
 * what AppSettings and ViewerPrefs read back. setUp builds a fresh ConfigActivity before each
 * test. page idles the main looper and returns the current page. open taps a top-list row and
 * checks the action bar title. clickDialogItem picks an entry in the latest list dialog. After
 * each test both preference files are cleared and AppSettings reloaded.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import app.activity.AppSettings;
import app.activity.GestureArea;
import app.activity.ViewerPrefs;

import java.io.File;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.StorageUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tkmv.R;
import tkmv.config.ConfigActivity;

/** The settings screens as the user drives them: ConfigActivity, its pages and their dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsScreensTest {
    /**
     * Tests that build their own screen replace it, and restoreDefaults then clears preferences
     * through the latest one.
     */
    private ConfigActivity activity;

    @Before
    public void setUp() {
        MyContext.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    private PreferenceFragmentCompat page() {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        return (PreferenceFragmentCompat) f;
    }

    /**
     * Depth-first; groups are recursed into but never matched themselves, and null means no row
     * has that title.
     */
    private static Preference byTitle(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (!(p instanceof PreferenceGroup) && title.contentEquals(p.getTitle())) return p;
            if (p instanceof PreferenceGroup) {
                Preference found = byTitle((PreferenceGroup) p, title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a sub-page from the top list the way a tap does. */
    private PreferenceFragmentCompat open(String title) {
        byTitle(page().getPreferenceScreen(), title).performClick();
        PreferenceFragmentCompat sub = page();
        // The action bar must carry the row's title, showing the sub-page is the one on screen.
        assertEquals(title, activity.getSupportActionBar().getTitle());
        return sub;
    }

    private void clickDialogItem(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // The item view comes from the adapter so the click carries a real view; idling lets the
        // dialog's handler store the choice.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AppSettings is static: put its values back to the defaults for the tests that follow. */
    @After
    public void restoreDefaults() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        activity.getSharedPreferences("TkViewer", 0).edit().clear().commit();
        AppSettings.loadConfig();
    }

    @Test
    public void preferenceChangedOnASubPageIsWhatLoadConfigReads() {
        PreferenceFragmentCompat toolbar = open("ツールバー");
        CheckBoxPreference showToolbar = toolbar.findPreference("ShowToolbar");
        // With cleared preferences ShowToolbar starts checked; the click turns it off.
        assertTrue(showToolbar.isChecked());
        showToolbar.performClick();
        // The change is stored and the two rows that depend on it are disabled.
        assertFalse(toolbar.findPreference("ShowMenuOnToolbar").isEnabled());
        // loadConfig rereads the stored preference, so this checks that the page wrote it.
        AppSettings.loadConfig();
        assertFalse(AppSettings.showToolbar);

        // Back returns to the top page so the next open starts from its list.
        activity.onBackPressed();
        ListPreference orientation = open("その他").findPreference("ScreenOrientation");
        // The value is stored as the string "0", which loadConfig turns into the int 0.
        orientation.setValue("0");
        AppSettings.loadConfig();
        assertEquals(0, AppSettings.screenOrientation);
    }

    @Test
    public void backFromTheTopPageLeavesTheSettingsAfterTheScreenIsRecreatedOnASubPage() {
        // A controller is kept so the activity can be recreated, as on a configuration change,
        // while a sub-page shows.
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        activity = controller.get();
        open("ツールバー");
        activity = controller.recreate().get();
        page();
        // After recreation, one back must finish the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gestureStartAreaChosenInTheDialogIsApplied() {
        PreferenceFragmentCompat gestures = open("ジェスチャ");
        // The options stay disabled until gestures are switched on.
        gestures.findPreference("EnableGesture").performClick();
        byTitle(gestures.getPreferenceScreen(), "ジェスチャの開始エリア").performClick();
        // Position 3 of the start-area list is GestureArea.Screen.
        clickDialogItem(3);
        assertEquals(GestureArea.Screen, AppSettings.gestureStartArea);
        // With the whole screen as start area, the side range needs no dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        byTitle(gestures.getPreferenceScreen(), "ジェスチャの認識範囲").performClick();
        // No new dialog opened: the latest one is still the same object.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void clearingTheInternalCacheKeepsTheBackgroundImage() throws Exception {
        File dir = activity.getFilesDir();
        File page = new File(dir, "response.html");
        // Set as bgImagePath, this file must survive the clearing while response.html is removed.
        File bg = new File(dir, "bg_fixed3_1.jpg");
        assertTrue(page.createNewFile() && bg.createNewFile());
        AppSettings.bgImagePath = bg.getAbsolutePath();
        byTitle(open("詳細設定").getPreferenceScreen(), "内部キャッシュの削除").performClick();
        assertFalse(page.exists());
        assertTrue(bg.exists());
    }

    @Test
    public void clearingTheImageCacheDeletesItsFilesAndSaysHowMany() throws Exception {
        // Two empty files in the image cache, so the final toast must count 2.
        File cache = StorageUtil.getInternalStorageAppImageCacheDirectoryAsFile(activity);
        assertTrue(new File(cache, "a.png").createNewFile() && new File(cache, "b.jpg").createNewFile());
        byTitle(open("詳細設定").getPreferenceScreen(), "画像キャッシュの削除").performClick();
        assertEquals("ファイルの削除を開始しました", ShadowToast.getTextOfLatestToast());
        // The files are deleted on the IO dispatcher, the result is shown back on the main thread.
        String done = "2 個のファイルを削除しました";
        // Up to 1000 rounds of a 10 ms sleep plus a main-looper idle, about 10 s, until the final
        // toast appears.
        for (int i = 0; i < 1000 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, cache.list().length);
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iconSetAndToolIconColourChosenInTheDialogsAreStored() {
        PreferenceFragmentCompat design = open("デザイン設定");
        byTitle(design.getPreferenceScreen(), "アイコンセット").performClick();
        // Position 1 stores icon set 2; the icon colour below likewise maps position 3 to 4.
        clickDialogItem(1);
        assertEquals(2, AppSettings.iconSet);
        // Reloading shows the value was stored, not only set in memory.
        AppSettings.loadConfig();
        assertEquals(2, AppSettings.iconSet);

        assertEquals(1, AppSettings.getIconColor());
        byTitle(design.getPreferenceScreen(), "ツールアイコンの配色").performClick();
        clickDialogItem(3);
        assertEquals(4, AppSettings.getIconColor());
    }

    @Test
    public void aHiddenMenuIsShownAgainFromTheTopPageSettings() {
        // HideMenu holds the hidden entries; loadConfig puts the one entry into
        // ViewerPrefs.valueCache.
        activity.getSharedPreferences("TkViewer", 0).edit().putString("HideMenu", "ニュース").commit();
        AppSettings.loadConfig();
        assertTrue(ViewerPrefs.valueCache.containsKey("ニュース"));
        byTitle(open("トップページ").getPreferenceScreen(), "非表示メニュー管理").performClick();
        // Picking the only entry unhides it: it leaves the cache and HideMenu is stored as an
        // empty string.
        clickDialogItem(0);
        assertFalse(ViewerPrefs.valueCache.containsKey("ニュース"));
        assertEquals("", activity.getSharedPreferences("TkViewer", 0).getString("HideMenu", null));
    }

    @Test
    public void openedFromLoginTheLoginRowIsLeftOut() {
        assertNotNull(byTitle(page().getPreferenceScreen(), "mixiログイン設定"));
        // With FROM_LOGIN_ACTIVITY true, the rebuilt top page leaves out the "mixiログイン設定" row
        // while "詳細設定" stays.
        Intent fromLogin = new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class).putExtra("FROM_LOGIN_ACTIVITY", true);
        activity = Robolectric.buildActivity(ConfigActivity.class, fromLogin).setup().get();
        assertEquals(null, byTitle(page().getPreferenceScreen(), "mixiログイン設定"));
        assertNotNull(byTitle(page().getPreferenceScreen(), "詳細設定"));
    }
}
