/*
 * Builds settings screens in code. onCreatePreferences makes an empty preference screen, hands it
 * to the subclass's populateScreen to fill, and then installs it. setPreferenceIcon gives
 * subclasses one shared way to put a tinted icon of size 32 on a preference.
 */
package app.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.keymap.IconLoader;

import icon.IconType;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        FragmentActivity activity = getActivity();
        // With no attached activity there is no context for the screen, so nothing is built or
        // installed.
        if (activity == null) {
            return;
        }
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
        populateScreen(activity, screen);
        // 画面が差し替わった場合のみ再バインドを要求する (setPreferenceScreen does that check)
        setPreferenceScreen(screen);
    }

    public abstract void populateScreen(FragmentActivity activity, PreferenceScreen preferenceScreen);

    public final void setPreferenceIcon(Preference preference, IconType type, int color) {
        Drawable icon = IconLoader.createIcon(getActivity(), type, 32, color);
        preference.setIcon(icon);
    }
}
