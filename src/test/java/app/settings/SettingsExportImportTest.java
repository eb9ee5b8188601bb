/*
 * Round-trips the settings through a zip. Values are written to the default and "TkViewer"
 * preferences and exported through the "詳細設定" page into a picked document. They are then changed,
 * imported from the same document, and checked to be restored. PickedDocument answers the name
 * query for the picked URI. The shadow content resolver maps that URI's output and input streams
 * onto one cache file, so the import reads the bytes the export wrote.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.activity.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import jp.quasatro.util.MyContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import tkmv.R;
import tkmv.config.ConfigActivity;

/** Settings export to a zip picked by the user, then import of that zip restores the values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsExportImportTest {

    /** The document picked in the system picker: export.zip (its bytes are in a file). */
    public static class PickedDocument extends ContentProvider {
        /**
         * Returning true lets the provider count as created.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection and selection and always reports the one column _display_name with
         * "export.zip".
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"export.zip"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "application/zip"; }
        /**
         * Insert, delete and update do nothing; the content travels through the stream suppliers
         * the test registers.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** AppSettings is static: put its values back to the defaults for the tests that follow. */
    @After
    public void restoreDefaults() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("TkViewer", 0).edit().clear().commit();
        AppSettings.loadConfig();
    }

    @Test
    public void exportedSettingsComeBackOnImport() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MyContext.setContext(app);
        File file = new File(app.getCacheDir(), "export.zip");
        // Registered under the authority "picked", which the URI below uses.
        Robolectric.setupContentProvider(PickedDocument.class, "picked");
        Uri picked = Uri.parse("content://picked/export.zip");
        // Opening the URI for writing yields a stream onto the cache file; IOException is wrapped
        // because the supplier cannot throw checked exceptions.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(picked, () -> {
            try { return new FileOutputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
        // The input side opens the same file, so the import reads exactly what the export wrote.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try { return new FileInputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences viewer = app.getSharedPreferences("TkViewer", 0);
        // A string and a boolean in the default preferences and an int in "TkViewer", so the round
        // trip covers both files and three value types.
        defaults.edit().putString("ScreenOrientation", "1").putBoolean("ShowToolbar", false).commit();
        viewer.edit().putInt("FontSize", 120).commit();

        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        PreferenceFragmentCompat top = page(activity);
        // The export and import rows live on the "詳細設定" page, reached from the top page.
        clickTitled(top, "詳細設定");
        PreferenceFragmentCompat advanced = page(activity);

        clickTitled(advanced, "設定のエクスポート");
        // The export asks for a new document; answering with the picked URI sends the zip into the
        // registered stream.
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("エクスポート成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Changed after the export, so the later asserts can only pass if the import writes the
        // old values back.
        defaults.edit().putString("ScreenOrientation", "0").putBoolean("ShowToolbar", true).commit();
        viewer.edit().putInt("FontSize", 80).commit();

        clickTitled(advanced, "設定のインポート");
        Intent open = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadow.receiveResult(open, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        // The import asks for confirmation first; the positive button applies it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("インポート成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("1", defaults.getString("ScreenOrientation", null));
        assertEquals(false, defaults.getBoolean("ShowToolbar", true));
        assertEquals(120, viewer.getInt("FontSize", 0));
    }

    /**
     * Idles first so a page switched in by the previous click is in the container when returned.
     */
    private static PreferenceFragmentCompat page(ConfigActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Searches only the top rows and the rows of groups directly under the screen; deeper groups
     * are not entered, and no match throws AssertionError naming the title.
     */
    private static void clickTitled(PreferenceFragmentCompat page, String title) {
        androidx.preference.PreferenceGroup screen = page.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            if (p instanceof androidx.preference.PreferenceGroup) {
                androidx.preference.PreferenceGroup g = (androidx.preference.PreferenceGroup) p;
                for (int j = 0; j < g.getPreferenceCount(); j++) {
                    // contentEquals compares the String with the CharSequence title by content.
                    if (title.contentEquals(g.getPreference(j).getTitle())) { g.getPreference(j).performClick(); return; }
                }
            } else if (title.contentEquals(p.getTitle())) { p.performClick(); return; }
        }
        throw new AssertionError("no row " + title);
    }
}
