/*
 * Builds the top-level settings screen: an optional login category, then the design, general and
 * other categories, and a debug category only when TkConfig reports debug mode. Most entries go
 * through addClassPreference, which opens the given fragment class with the entry's title.
 * addPreference is the shared step that creates each entry, sets its title and icon, and attaches
 * it to its category.
 */
package app.settings;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import icon.IconType;

import jp.quasatro.util.TkConfig;

public final class SettingsFragment extends BasePreferenceFragment {

    /**
     * While this is false, populateScreen adds the login category first; both constructors leave
     * it false.
     */
    public boolean loginCategoryAdded;

    public SettingsFragment() {
        this.loginCategoryAdded = false;
    }

    @Override
    public final void populateScreen(FragmentActivity activity, PreferenceScreen screen) {
        if (!this.loginCategoryAdded) {
            PreferenceCategory category = new PreferenceCategory(activity, null);
            category.setTitle("ログイン設定");
            screen.addPreference(category);
            // The login entry's listener gets the activity, code 5 and this fragment, an argument
            // order different from that of the class entries.
            addPreference(category, "mixiログイン設定", "メールアドレスとパスワードを設定します", IconType.LOGIN, -15435521, new SettingsClickListener(activity, 5, this));
        }
        PreferenceCategory category = new PreferenceCategory(activity, null);
        category.setTitle("デザイン設定");
        screen.addPreference(category);
        IconType bagIcon = IconType.BAG;
        int iconColor = -48060;
        // This entry passes code 22 with the fragment rather than a fragment class.
        addPreference(category, "テーマと文字サイズ", "アプリ全体のテーマ変更と背景画像の設定、文字サイズの調整を行います", bagIcon, iconColor, new SettingsClickListener(22, this));
        addClassPreference(category, "デザイン設定", bagIcon, iconColor, IconSettingsFragment.class);
        PreferenceCategory category1 = new PreferenceCategory(activity, null);
        category1.setTitle("全般設定");
        screen.addPreference(category1);
        // From here on, every entry shares this color value, including the entries in the other
        // category.
        iconColor = -15435521;
        addClassPreference(category1, "トップページ", IconType.HOME, iconColor, HomePreferences.class);
        addClassPreference(category1, "マイミク一覧", IconType.USERS, iconColor, MyMixiListWebViewFragment.class);
        addClassPreference(category1, "メッセージ", IconType.MAIL, iconColor, MessageQuoteLengthFragment.class);
        addClassPreference(category1, "ニュース", IconType.NEWSPAPER, iconColor, NewsSortPreferences.class);
        PreferenceCategory category2 = new PreferenceCategory(activity, null);
        category2.setTitle("その他");
        screen.addPreference(category2);
        addClassPreference(category2, "ジェスチャ", IconType.RIGHT_THIN, iconColor, GestureSettingsFragment.class);
        addClassPreference(category2, "ツールバー", IconType.PROGRESS_3, iconColor, ToolbarPreferences.class);
        IconType otherIcon = IconType.TOOLS;
        addClassPreference(category2, "その他", otherIcon, iconColor, ViewerPreferences.class);
        addClassPreference(category2, "投稿設定", IconType.PENCIL, iconColor, PostPreferences.class);
        addClassPreference(category2, "詳細設定", otherIcon, iconColor, AdvancedSettingsFragment.class);
        // The debug category holds a single list preference, stored under the DebugAdConfig key,
        // whose default is auto.
        if (TkConfig.INSTANCE.getDebugMode()) {
            PreferenceCategory category3 = new PreferenceCategory(activity, null);
            category3.setTitle("デバッグ設定");
            screen.addPreference(category3);
            ListPreference preference = new ListPreference(activity, null);
            preference.setKey("DebugAdConfig");
            preference.setTitle("デバッグ用広告設定");
            // The debug entry reuses the bag icon and the design color.
            setPreferenceIcon(preference, bagIcon, -48060);
            // Each label sits at the same index as its stored code, so "自動選択" stores "auto".
            String[] keys = {"自動選択", "AdG+TAM"};
            String[] valueArray = {"auto", "adgeneration"};
            preference.setEntries(keys);
            preference.setEntryValues(valueArray);
            // The default applies only while no value is yet stored under the key.
            preference.setDefaultValue("auto");
            category3.addPreference(preference);
        }
    }

    public final void addClassPreference(PreferenceCategory category, String title, IconType type, int color, Class fragmentClass) {
        String str = "";
        // Class entries show an empty summary and pass the title and code 5 along with the class.
        addPreference(category, title, str, type, color, new SettingsClickListener(this, fragmentClass, title, 5));
    }

    public final void addPreference(PreferenceCategory category, String title, String summary, IconType type, int color, Preference.OnPreferenceClickListener callback) {
        // The context comes from requireContext(), not from the activity passed to populateScreen.
        Context context = requireContext();
        Preference preference = PreferenceFactory.create(context);
        preference.setTitle(title);
        // The icon is set through the base helper, so it gets the same size 32 as on the other
        // screens.
        setPreferenceIcon(preference, type, color);
        preference.setSummary(summary);
        preference.setOnPreferenceClickListener(callback);
        category.addPreference(preference);
    }

    public SettingsFragment(int i) {
    }
}
