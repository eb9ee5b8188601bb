/*
 * Adds one list setting that picks how article lists open, saved as a string under
 * NewsListSortParam.
 */
package app.settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

public  final  class NewsSortPreferences extends BasePreferenceFragment {

    @Override
    public final void populateScreen( @NonNull final FragmentActivity activity, @NonNull final PreferenceScreen screen){

        // 記事一覧の表示形式
        Preference ppf = new ListPreference(activity,null);
        ppf.setKey("NewsListSortParam");
        ppf.setTitle("記事一覧の表示形式");

        setPreferenceIcon(ppf, IconType.NEWSPAPER, -15435521);
        var values1 = new String[]{"注目のニュース", "最新のニュース"};
        // Values pair with labels by index: 注目のニュース (featured) stores "1" and 最新のニュース (latest)
        // stores "0", so the default "1" selects featured.
        var values2 = new String[]{"1", "0"};
        ((ListPreference) ppf).setEntries(values1);
        ((ListPreference) ppf).setEntryValues(values2);
        ppf.setDefaultValue("1");
        ppf.setSummary("国内や経済等の一覧を開く際の表示形式を設定します");
        screen.addPreference(ppf);


    }
}
