/*
 * Builds the advanced settings screen in code. Checkboxes and one list preference are bound to
 * SharedPreferences keys. Keyless action rows send their clicks to SettingsActionHandler
 * instances, each told apart by an integer code. Two activity-result launchers, registered when
 * the fragment is constructed, send their results to SettingsActionHandler with codes 0 and 1.
 * copySharedPrefsToZip streams one file from the app's shared_prefs directory into a zip entry
 * that is already open, and leaves the zip stream to the caller.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.zip.ZipOutputStream;

import jp.quasatro.util.IOUtil;

import kotlin.io.CloseableKt;

public final class AdvancedSettingsFragment extends BasePreferenceFragment {
    public static final int defaultMode = 0;
    /**
     * Registering in a field initializer runs during fragment construction, which is before the
     * fragment starts, as AndroidX requires. Registering once the fragment is past creation would
     * throw. This launcher's result goes to the handler built with code 0.
     */
    public final ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsActionHandler(this, 0));
    /**
     * Built the same way as the launcher above; its result goes to the handler built with code 1.
     */
    public final ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsActionHandler(this, 1));

    @Override
    public final void populateScreen(FragmentActivity context, PreferenceScreen $this$populateScreen) {
        // Each checkbox persists under its key. setDefaultValue only takes effect while the key
        // has no stored value, so changing a default does not alter choices already saved.
        CheckBoxPreference $this$createCheckBox$iv = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv.setKey("UseInternalBrowserForExternalUrl");
        $this$createCheckBox$iv.setTitle("アプリ内ブラウザを使用");
        // Every row on this screen passes the same tint value to setPreferenceIcon; only the icon
        // type differs.
        setPreferenceIcon($this$createCheckBox$iv, IconType.BROWSER, -15435521);
        $this$createCheckBox$iv.setSummaryOn("mixi以外のページを開く際にアプリ内ブラウザを使用します");
        $this$createCheckBox$iv.setSummaryOff("mixi以外のページを開く際に外部アプリケーションを使用します");
        $this$createCheckBox$iv.setDefaultValue(true);
        $this$populateScreen.addPreference($this$createCheckBox$iv);
        CheckBoxPreference $this$createCheckBox$iv2 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv2.setKey("ClearCacheAtExit");
        $this$createCheckBox$iv2.setTitle("自動キャッシュ削除");
        setPreferenceIcon($this$createCheckBox$iv2, IconType.TRASH, -15435521);
        $this$createCheckBox$iv2.setSummaryOn("アプリ終了時に内部Webのキャッシュを削除します");
        $this$createCheckBox$iv2.setSummaryOff("アプリ終了時に内部Webのキャッシュを削除しません");
        $this$createCheckBox$iv2.setDefaultValue(false);
        $this$populateScreen.addPreference($this$createCheckBox$iv2);
        CheckBoxPreference $this$createCheckBox$iv3 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv3.setKey("UseStandardToppageTimeline");
        $this$createCheckBox$iv3.setTitle("スタンダード設定");
        setPreferenceIcon($this$createCheckBox$iv3, IconType.TOOLS, -15435521);
        $this$createCheckBox$iv3.setSummary("OnにするとPC版トップページの表示方法をスタンダードに設定し、高速化します");
        $this$createCheckBox$iv3.setDefaultValue(true);
        $this$populateScreen.addPreference($this$createCheckBox$iv3);
        CheckBoxPreference $this$createCheckBox$iv4 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv4.setKey("UseImageAlphaAnimation");
        $this$createCheckBox$iv4.setTitle("画像の表示アニメーション");
        setPreferenceIcon($this$createCheckBox$iv4, IconType.PICTURE, -15435521);
        $this$createCheckBox$iv4.setSummary("トップ画面等で画像を表示する際にだんだん現れるアニメーションをします。性能の低い端末ではオフにすると高速に表示できます。");
        $this$createCheckBox$iv4.setDefaultValue(true);
        $this$populateScreen.addPreference($this$createCheckBox$iv4);
        // Rows from PreferenceFactory.create get no key, so they store nothing and act only
        // through their click listener: code 2 here, code 3 for the next row.
        Preference $this$createPreference$iv = PreferenceFactory.create(context);
        $this$createPreference$iv.setTitle("内部キャッシュの削除");
        setPreferenceIcon($this$createPreference$iv, IconType.TRASH, -15435521);
        $this$createPreference$iv.setSummary("アプリ内部で利用しているキャッシュデータやバックアップファイルを削除し、アプリのデータ使用領域を減少させます");
        $this$createPreference$iv.setOnPreferenceClickListener(new SettingsActionHandler(this, 2));
        $this$populateScreen.addPreference($this$createPreference$iv);
        Preference $this$createPreference$iv2 = PreferenceFactory.create(context);
        $this$createPreference$iv2.setTitle("画像キャッシュの削除");
        setPreferenceIcon($this$createPreference$iv2, IconType.TRASH, -15435521);
        $this$createPreference$iv2.setSummary("外部ストレージ(SDカード)に保存している画像キャッシュファイルを削除します");
        $this$createPreference$iv2.setOnPreferenceClickListener(new SettingsActionHandler(this, 3));
        $this$populateScreen.addPreference($this$createPreference$iv2);
        ListPreference $this$createListPref$iv = new ListPreference(context, null);
        $this$createListPref$iv.setKey("ImageCacheDurationDay");
        $this$createListPref$iv.setTitle("画像のキャッシュ期間");
        setPreferenceIcon($this$createListPref$iv, IconType.HOURGLASS, -15435521);
        // Entries and entry values pair by index, so stored "7" shows as "7日". The default "7"
        // must be one of the values, or no entry appears selected.
        String[] title$iv$iv = {"3日", "7日", "14日", "30日"};
        String[] value$iv$iv = {"3", "7", "14", "30"};
        $this$createListPref$iv.setEntries(title$iv$iv);
        $this$createListPref$iv.setEntryValues(value$iv$iv);
        // The choice is stored as a string, so readers of ImageCacheDurationDay get "3", "7", "14"
        // or "30" and must parse it.
        $this$createListPref$iv.setDefaultValue("7");
        $this$createListPref$iv.setSummary("友人やコミュニティの画像を保存する期間を指定します");
        $this$populateScreen.addPreference($this$createListPref$iv);
        CheckBoxPreference $this$createCheckBox$iv5 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv5.setKey("UseGpuRendering");
        $this$createCheckBox$iv5.setTitle("GPUレンダリングを使用する");
        setPreferenceIcon($this$createCheckBox$iv5, IconType.PICTURE, -15435521);
        $this$createCheckBox$iv5.setSummary("ハードウェアアクセラレーションを使用します。一部の機種では遅くなる場合があるので適宜設定・解除してください");
        $this$createCheckBox$iv5.setDefaultValue(true);
        $this$populateScreen.addPreference($this$createCheckBox$iv5);
        CheckBoxPreference $this$createCheckBox$iv6 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv6.setKey("ShowToppageActionbar");
        $this$createCheckBox$iv6.setTitle("トップボタンの確認画面");
        setPreferenceIcon($this$createCheckBox$iv6, IconType.HOME, -15435521);
        $this$createCheckBox$iv6.setSummary("アクションバーのトップページに戻るホームボタンを押した際に確認画面を表示します");
        $this$createCheckBox$iv6.setDefaultValue(true);
        $this$populateScreen.addPreference($this$createCheckBox$iv6);
        // The export and import rows have no summary; their clicks go to codes 4 and 5.
        Preference $this$createPreference$iv3 = PreferenceFactory.create(context);
        $this$createPreference$iv3.setTitle("設定のエクスポート");
        setPreferenceIcon($this$createPreference$iv3, IconType.EXPORT, -15435521);
        $this$createPreference$iv3.setOnPreferenceClickListener(new SettingsActionHandler(this, 4));
        $this$populateScreen.addPreference($this$createPreference$iv3);
        Preference $this$createPreference$iv4 = PreferenceFactory.create(context);
        $this$createPreference$iv4.setTitle("設定のインポート");
        setPreferenceIcon($this$createPreference$iv4, IconType.DOWNLOAD, -15435521);
        $this$createPreference$iv4.setOnPreferenceClickListener(new SettingsActionHandler(this, 5));
        $this$populateScreen.addPreference($this$createPreference$iv4);
    }

    /**
     * Copies one file of shared_prefs into the current zip entry. A missing prefs file throws
     * FileNotFoundException. A null context returns false without writing.
     */
    public final boolean copySharedPrefsToZip(String fileName, ZipOutputStream zipOutputStream) throws FileNotFoundException {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        // The path is the app data directory plus shared_prefs, so fileName "a.xml" gives dataDir
        // + "/shared_prefs/a.xml". No extension is added, so fileName must carry its own.
        String path = context.getApplicationInfo().dataDir + "/shared_prefs/" + fileName;
        FileInputStream fileInputStream = new FileInputStream(new File(path));
        boolean copied;
        try {
            // This method closes only the input stream. zipOutputStream stays open and belongs to
            // the caller, who can write further entries and must finish and close it.
            copied = IOUtil.INSTANCE.copyFileWithoutClose(fileInputStream, zipOutputStream);
        } catch (Throwable th) {
            // closeFinally closes the input and, if closing also fails, attaches that failure to
            // th as suppressed, so the original error is the one rethrown.
            CloseableKt.closeFinally(fileInputStream, th);
            throw th;
        }
        // On success the input is closed with no pending cause, so a close failure here propagates
        // as its own exception.
        CloseableKt.closeFinally(fileInputStream, null);
        return copied;
    }
}
