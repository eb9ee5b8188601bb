package app.settings;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

/**
 * 設定 > デザイン設定画面。
 */
public final class IconSettingsFragment extends BasePreferenceFragment {

    @Override
    public final void populateScreen(FragmentActivity activity, PreferenceScreen screen) {
        // Two entries, in this order: the icon set and the tool icon colors. Both are drawn in the
        // same color as the design entries of SettingsFragment.
        Preference preference = a0.a(activity);
        preference.y("アイコンセット");
        setPreferenceIcon(preference, W0.a_2.FLAG, -48060);
        preference.x("全体のアイコンを変更します");
        preference.f = new R1.c_2(23, activity);
        screen.B(preference);

        Context colorContext = activity;
        Preference toolIconColorPreference = a0.a(colorContext);
        toolIconColorPreference.y("ツールアイコンの配色");
        setPreferenceIcon(toolIconColorPreference, W0.a_2.PROGRESS_3, -48060);
        toolIconColorPreference.x("画面下部のツールアイコンの配色を設定します");
        // Unlike the icon set entry, this callback receives both the fragment and the activity.
        toolIconColorPreference.f = new androidx.fragment.app.c_2(this, 6, activity);
        screen.B(toolIconColorPreference);
    }
}
