/*
 * Fills the icon settings screen with two clickable entries, one for the icon set and one for the
 * toolbar icon colors. Both are tinted with the same color, and each gets a SettingsClickListener
 * carrying its own numeric code.
 */
package app.settings;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import icon.IconType;

/**
 * 設定 > デザイン設定画面。
 */
public final class IconSettingsFragment extends BasePreferenceFragment {

    @Override
    public final void populateScreen(FragmentActivity activity, PreferenceScreen screen) {
        Preference preference = PreferenceFactory.create(activity);
        preference.setTitle("アイコンセット");
        setPreferenceIcon(preference, IconType.FLAG, -48060);
        preference.setSummary("全体のアイコンを変更します");
        preference.setOnPreferenceClickListener(new SettingsClickListener(23, activity));
        screen.addPreference(preference);

        Context colorContext = activity;
        Preference toolIconColorPreference = PreferenceFactory.create(colorContext);
        toolIconColorPreference.setTitle("ツールアイコンの配色");
        setPreferenceIcon(toolIconColorPreference, IconType.PROGRESS_3, -48060);
        toolIconColorPreference.setSummary("画面下部のツールアイコンの配色を設定します");
        // Unlike the first entry, this listener also receives the fragment itself, along with code
        // 6.
        toolIconColorPreference.setOnPreferenceClickListener(new SettingsClickListener(this, 6, activity));
        screen.addPreference(toolIconColorPreference);
    }
}
