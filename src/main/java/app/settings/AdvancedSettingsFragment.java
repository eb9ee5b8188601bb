package app.settings;

import kotlin.io.CloseableKt;
import jp.quasatro.util.IOUtil;
import java.util.zip.ZipOutputStream;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.File;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

/**
 * Advanced settings screen. Entries appear in the order they are added below.
 */
public final class AdvancedSettingsFragment extends BasePreferenceFragment {
    public static final int defaultMode = 0;
    /**
     * Both launchers are field initializers because the activity-result API must be registered
     * before the fragment is created, and registering later, such as from a click, throws. Handler
     * indices 0 and 1 serve export and import here, and 2 to 5 are used by the entries below, so
     * they must stay aligned with SettingsActionHandler.
     */
    public final c.f_2 exportLauncher = (c.f_2) registerForActivityResult(new d.c_2(), new SettingsActionHandler(this, 0));
    public final c.f_2 importLauncher = (c.f_2) registerForActivityResult(new d.c_2(), new SettingsActionHandler(this, 1));

    @Override
    public final void populateScreen(FragmentActivity context, PreferenceScreen $this$populateScreen) {
        // Checked by default. The two texts cover the checked case (pages outside the service open
        // in the in-app browser) and the unchecked case (they open in an external app).
        CheckBoxPreference $this$createCheckBox$iv = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv.w("UseInternalBrowserForExternalUrl");
        $this$createCheckBox$iv.y("アプリ内ブラウザを使用");
        setPreferenceIcon($this$createCheckBox$iv, IconType.BROWSER, -15435521);
        $this$createCheckBox$iv.D("mixi以外のページを開く際にアプリ内ブラウザを使用します");
        $this$createCheckBox$iv.C("mixi以外のページを開く際に外部アプリケーションを使用します");
        $this$createCheckBox$iv.t = true;
        $this$populateScreen.B($this$createCheckBox$iv);
        // Off by default. Per its texts, checking it clears the internal web cache when the app
        // exits.
        CheckBoxPreference $this$createCheckBox$iv2 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv2.w("ClearCacheAtExit");
        $this$createCheckBox$iv2.y("自動キャッシュ削除");
        setPreferenceIcon($this$createCheckBox$iv2, IconType.TRASH, -15435521);
        $this$createCheckBox$iv2.D("アプリ終了時に内部Webのキャッシュを削除します");
        $this$createCheckBox$iv2.C("アプリ終了時に内部Webのキャッシュを削除しません");
        $this$createCheckBox$iv2.t = false;
        $this$populateScreen.B($this$createCheckBox$iv2);
        CheckBoxPreference $this$createCheckBox$iv3 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv3.w("UseStandardToppageTimeline");
        $this$createCheckBox$iv3.y("スタンダード設定");
        setPreferenceIcon($this$createCheckBox$iv3, IconType.TOOLS, -15435521);
        $this$createCheckBox$iv3.x("OnにするとPC版トップページの表示方法をスタンダードに設定し、高速化します");
        $this$createCheckBox$iv3.t = true;
        $this$populateScreen.B($this$createCheckBox$iv3);
        CheckBoxPreference $this$createCheckBox$iv4 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv4.w("UseImageAlphaAnimation");
        $this$createCheckBox$iv4.y("画像の表示アニメーション");
        setPreferenceIcon($this$createCheckBox$iv4, IconType.PICTURE, -15435521);
        $this$createCheckBox$iv4.x("トップ画面等で画像を表示する際にだんだん現れるアニメーションをします。性能の低い端末ではオフにすると高速に表示できます。");
        $this$createCheckBox$iv4.t = true;
        $this$populateScreen.B($this$createCheckBox$iv4);
        // Action-only entry with no stored value. The handler index alone selects what a click
        // does.
        Preference $this$createPreference$iv = PreferenceFactory.create(context);
        $this$createPreference$iv.y("内部キャッシュの削除");
        setPreferenceIcon($this$createPreference$iv, IconType.TRASH, -15435521);
        $this$createPreference$iv.x("アプリ内部で利用しているキャッシュデータやバックアップファイルを削除し、アプリのデータ使用領域を減少させます");
        $this$createPreference$iv.f = new SettingsActionHandler(this, 2);
        $this$populateScreen.B($this$createPreference$iv);
        Preference $this$createPreference$iv2 = PreferenceFactory.create(context);
        $this$createPreference$iv2.y("画像キャッシュの削除");
        setPreferenceIcon($this$createPreference$iv2, IconType.TRASH, -15435521);
        $this$createPreference$iv2.x("外部ストレージ(SDカード)に保存している画像キャッシュファイルを削除します");
        $this$createPreference$iv2.f = new SettingsActionHandler(this, 3);
        $this$populateScreen.B($this$createPreference$iv2);
        // Values are day counts kept as strings, parallel to the titles, so "7" pairs with "7日".
        // The default "7" must be one of the values.
        ListPreference $this$createListPref$iv = new ListPreference(context, null);
        $this$createListPref$iv.w("ImageCacheDurationDay");
        $this$createListPref$iv.y("画像のキャッシュ期間");
        setPreferenceIcon($this$createListPref$iv, IconType.HOURGLASS, -15435521);
        String[] title$iv$iv = {"3日", "7日", "14日", "30日"};
        String[] value$iv$iv = {"3", "7", "14", "30"};
        $this$createListPref$iv.d0 = title$iv$iv;
        $this$createListPref$iv.e0_3 = value$iv$iv;
        $this$createListPref$iv.t = (Object) "7";
        $this$createListPref$iv.x("友人やコミュニティの画像を保存する期間を指定します");
        $this$populateScreen.B($this$createListPref$iv);
        CheckBoxPreference $this$createCheckBox$iv5 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv5.w("UseGpuRendering");
        $this$createCheckBox$iv5.y("GPUレンダリングを使用する");
        setPreferenceIcon($this$createCheckBox$iv5, IconType.PICTURE, -15435521);
        $this$createCheckBox$iv5.x("ハードウェアアクセラレーションを使用します。一部の機種では遅くなる場合があるので適宜設定・解除してください");
        $this$createCheckBox$iv5.t = true;
        $this$populateScreen.B($this$createCheckBox$iv5);
        CheckBoxPreference $this$createCheckBox$iv6 = new CheckBoxPreference(context, null);
        $this$createCheckBox$iv6.w("ShowToppageActionbar");
        $this$createCheckBox$iv6.y("トップボタンの確認画面");
        setPreferenceIcon($this$createCheckBox$iv6, IconType.HOME, -15435521);
        $this$createCheckBox$iv6.x("アクションバーのトップページに戻るホームボタンを押した際に確認画面を表示します");
        $this$createCheckBox$iv6.t = true;
        $this$populateScreen.B($this$createCheckBox$iv6);
        // Export and import entries use handler indices 4 and 5, separate from the launcher
        // indices 0 and 1 above.
        Preference $this$createPreference$iv3 = PreferenceFactory.create(context);
        $this$createPreference$iv3.y("設定のエクスポート");
        setPreferenceIcon($this$createPreference$iv3, IconType.EXPORT, -15435521);
        $this$createPreference$iv3.f = new SettingsActionHandler(this, 4);
        $this$populateScreen.B($this$createPreference$iv3);
        Preference $this$createPreference$iv4 = PreferenceFactory.create(context);
        $this$createPreference$iv4.y("設定のインポート");
        setPreferenceIcon($this$createPreference$iv4, IconType.DOWNLOAD, -15435521);
        $this$createPreference$iv4.f = new SettingsActionHandler(this, 5);
        $this$populateScreen.B($this$createPreference$iv4);
    }

    /**
     * Moved here from AppUtilityHandler (its kind 10 role). A missing prefs file throws
     * FileNotFoundException. A null context returns false without writing.
     */
    public final boolean copySharedPrefsToZip(String fileName, ZipOutputStream zipOutputStream) throws FileNotFoundException {
        Context context = findContext();
        if (context == null) {
            return false;
        }
        String path = context.getApplicationInfo().dataDir + "/shared_prefs/" + fileName;
        FileInputStream fileInputStream = new FileInputStream(new File(path));
        boolean copied;
        try {
            // Only the input stream is closed here; the zip stream and its current entry stay with
            // the caller.
            copied = IOUtil.INSTANCE.copyFileWithoutClose(fileInputStream, zipOutputStream);
        } catch (Throwable th) {
            CloseableKt.closeFinally(fileInputStream, th);
            throw th;
        }
        CloseableKt.closeFinally(fileInputStream, null);
        return copied;
    }
}
