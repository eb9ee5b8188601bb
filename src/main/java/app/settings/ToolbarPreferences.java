/*
 * Builds the toolbar settings page: a master ShowToolbar checkbox and two checkboxes for the menu
 * and back buttons on the toolbar. The two button items are collected in a list handed to the
 * master's change listener. Their starting enabled state is copied here from the master's value.
 */
package app.settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

import java.util.ArrayList;

public final class ToolbarPreferences extends BasePreferenceFragment {

    static public final int INITIAL_INDEX = 0;

    @Override
    public final void populateScreen(@NonNull final FragmentActivity activity, @NonNull final PreferenceScreen screen) {

        // ツールバー表示
        var array = new ArrayList<Preference>();

        CheckBoxPreference showToolbar = new CheckBoxPreference(activity, null);
        showToolbar.setKey("ShowToolbar");
        showToolbar.setTitle("ツールバー表示");
        setPreferenceIcon(showToolbar, IconType.PROGRESS_3, -15435521);
        showToolbar.setSummaryOn("画面下部のツールバーを表示します");
        showToolbar.setSummaryOff("画面下部のツールバーを表示しません");
        showToolbar.setDefaultValue(true);
        showToolbar.setOnPreferenceChangeListener(new PreferenceToggleListener(array, 1));
        screen.addPreference(showToolbar);
        // Read after addPreference, since attaching to the screen loads the saved value, or the
        // true default, into the checkbox.
        boolean value = showToolbar.isChecked();

        // menuボタン表示
        CheckBoxPreference showMenuOnToolbar = new CheckBoxPreference(activity, null);
        showMenuOnToolbar.setKey("ShowMenuOnToolbar");
        showMenuOnToolbar.setTitle("menuボタン表示");
        setPreferenceIcon(showMenuOnToolbar, IconType.FOLDER, -15435521);
        showMenuOnToolbar.setSummaryOn("画面下部のツールバーにmenuボタンを表示します");
        showMenuOnToolbar.setSummaryOff("画面下部のツールバーにmenuボタンを表示しません");
        showMenuOnToolbar.setDefaultValue(true);
        screen.addPreference(showMenuOnToolbar);
        array.add((Preference) showMenuOnToolbar);

        // 戻るボタン表示
        CheckBoxPreference showBackButtonOnToolbar = new CheckBoxPreference(activity, null);
        showBackButtonOnToolbar.setKey("ShowBackButtonOnToolbar");
        showBackButtonOnToolbar.setTitle("戻るボタン表示");
        setPreferenceIcon(showBackButtonOnToolbar, IconType.LEFT, -15435521);
        showBackButtonOnToolbar.setSummaryOn("画面下部のツールバーに戻るボタンを表示します");
        showBackButtonOnToolbar.setSummaryOff("画面下部のツールバーに戻るボタンを表示しません");
        showBackButtonOnToolbar.setDefaultValue(true);
        screen.addPreference(showBackButtonOnToolbar);
        array.add((Preference) showBackButtonOnToolbar);

        // ShowToolbar の設定値を showMenuOnToolbar / showBackButtonOnToolbar に反映する
        for (Preference e : array) {
            // With the toolbar off, the menu and back-button items start disabled.
            e.setEnabled(value);
        }
    }
}
