package app.settings;

import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.keymap.ShortcutIntentFactory;

/**
 * Base for settings screens. A subclass fills a fresh PreferenceScreen in populateScreen, and R
 * installs it.
 */
public abstract class BasePreferenceFragment extends e0.p_2 {

    @Override
    public final void R() {
        FragmentActivity activity = e();
        // Without an activity nothing is built and the current screen stays.
        if (activity == null) {
            return;
        }
        PreferenceScreen screen = this.a0.a(activity);
        populateScreen(activity, screen);
        e0.v_2 manager = this.a0;
        PreferenceGroup current = manager.e;
        // 画面が差し替わった場合のみ再バインドを要求する
        if (screen != current) {
            // c0 is set on every real replacement. Message 1 is posted only while d0 holds and
            // none is already queued, so repeated calls post it once.
            if (current != null) {
                current.n();
            }
            manager.e = screen;
            c0 = true;
            if (d0) {
                Handler handler = this.f0;
                if (!handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }
    }

    public abstract void populateScreen(FragmentActivity activity, PreferenceScreen preferenceScreen);

    public final void setPreferenceIcon(Preference preference, W0.a_2 type, int color) {
        // Icons are always built at size 32 in the given color.
        V0.a_2 icon = ShortcutIntentFactory.createIcon(e(), type, 32, color);
        // The icon is replaced and h() called only when it differs from the current one.
        if (preference.k != icon) {
            preference.k = icon;
            preference.j = 0;
            preference.h();
        }
    }
}
