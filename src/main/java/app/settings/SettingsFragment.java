package app.settings;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.quasatro.util.TkConfig;

/**
 * The top-level settings list. Categories appear in the order they are added, and each entry
 * either runs a callback or opens the listed fragment class.
 */
public final class SettingsFragment extends BasePreferenceFragment {

    /**
     * When true the login category is left out. Both constructors leave it false.
     */
    public boolean loginCategoryAdded;

    public SettingsFragment() {
        this.loginCategoryAdded = false;
    }

    @Override
    public final void populateScreen(FragmentActivity activity, PreferenceScreen screen) {
        // The login category comes first, and only while loginCategoryAdded is false.
        if (!this.loginCategoryAdded) {
            PreferenceCategory category = new PreferenceCategory(activity, null);
            category.y("ログイン設定");
            screen.B(category);
            addPreference(category, "mixiログイン設定", "メールアドレスとパスワードを設定します", W0.a_2.LOGIN, -15435521, new androidx.fragment.app.c_2(activity, 5, this));
        }
        PreferenceCategory category = new PreferenceCategory(activity, null);
        category.y("デザイン設定");
        screen.B(category);
        W0.a_2 bagIcon = W0.a_2.BAG;
        int iconColor = -48060;
        addPreference(category, "テーマと文字サイズ", "アプリ全体のテーマ変更と背景画像の設定、文字サイズの調整を行います", bagIcon, iconColor, new R1.c_2(22, this));
        addClassPreference(category, "デザイン設定", bagIcon, iconColor, IconSettingsFragment.class);
        PreferenceCategory category1 = new PreferenceCategory(activity, null);
        category1.y("全般設定");
        screen.B(category1);
        // iconColor is reassigned, so every entry from here on shares this one color.
        iconColor = -15435521;
        addClassPreference(category1, "トップページ", W0.a_2.HOME, iconColor, HomePreferences.class);
        addClassPreference(category1, "マイミク一覧", W0.a_2.USERS, iconColor, MyMixiListWebViewFragment.class);
        addClassPreference(category1, "メッセージ", W0.a_2.MAIL, iconColor, MessageQuoteLengthFragment.class);
        addClassPreference(category1, "ニュース", W0.a_2.NEWSPAPER, iconColor, NewsSortPreferences.class);
        PreferenceCategory category2 = new PreferenceCategory(activity, null);
        category2.y("その他");
        screen.B(category2);
        addClassPreference(category2, "ジェスチャ", W0.a_2.RIGHT_THIN, iconColor, GestureSettingsFragment.class);
        addClassPreference(category2, "ツールバー", W0.a_2.PROGRESS_3, iconColor, ToolbarPreferences.class);
        W0.a_2 otherIcon = W0.a_2.TOOLS;
        addClassPreference(category2, "その他", otherIcon, iconColor, ViewerPreferences.class);
        addClassPreference(category2, "投稿設定", W0.a_2.PENCIL, iconColor, PostPreferences.class);
        // otherIcon is shared by "その他" and "詳細設定".
        addClassPreference(category2, "詳細設定", otherIcon, iconColor, AdvancedSettingsFragment.class);
        // The debug category exists only while TkConfig reports debug mode.
        if (TkConfig.INSTANCE.getDebugMode()) {
            PreferenceCategory category3 = new PreferenceCategory(activity, null);
            category3.y("デバッグ設定");
            screen.B(category3);
            ListPreference preference = new ListPreference(activity, null);
            preference.w("DebugAdConfig");
            preference.y("デバッグ用広告設定");
            setPreferenceIcon(preference, bagIcon, -48060);
            // The pairs go through a LinkedHashMap, and keys and values are read back in the same
            // order. So each label sits at the same index as its stored code, and "自動選択" stores
            // "auto".
            e3.e_2[] pairs = {new e3.e_2("自動選択", "auto"), new e3.e_2("AdG+TAM", "adgeneration")};
            LinkedHashMap map = new LinkedHashMap(f3.q_2.F(pairs.length));
            f3.r_2.a0(map, pairs);
            ArrayList list = new ArrayList(map.size());
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                list.add((String) ((Map.Entry) it.next()).getKey());
            }
            String[] keys = (String[]) list.toArray(new String[0]);
            ArrayList values = new ArrayList(map.size());
            Iterator valueIterator = map.entrySet().iterator();
            while (valueIterator.hasNext()) {
                values.add((String) ((Map.Entry) valueIterator.next()).getValue());
            }
            String[] valueArray = (String[]) values.toArray(new String[0]);
            preference.d0 = keys;
            preference.e0_3 = valueArray;
            // "auto" must stay equal to one of the codes above for the default to match an entry.
            preference.t = "auto";
            category3.B(preference);
        }
    }

    /**
     * Class entries always get an empty summary. The callback carries this fragment, the class and
     * the title.
     */
    public final void addClassPreference(PreferenceCategory category, String title, W0.a_2 type, int color, Class fragmentClass) {
        String str = "";
        addPreference(category, title, str, type, color, new f1.a_2(this, fragmentClass, title, 5));
    }

    public final void addPreference(PreferenceCategory category, String title, String summary, W0.a_2 type, int color, e0.j_2 callback) {
        // The context comes from J(), not from the activity passed to populateScreen.
        Context context = J();
        Preference preference = a0.a(context);
        preference.y(title);
        setPreferenceIcon(preference, type, color);
        preference.x(summary);
        preference.f = callback;
        category.B(preference);
    }

    /**
     * loginCategoryAdded keeps Java's default false here.
     */
    public SettingsFragment(int i) {
    }
}
