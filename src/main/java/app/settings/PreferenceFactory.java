package app.settings;

import android.content.Context;

import androidx.preference.Preference;

/**
 * Plain action rows of the settings pages: a Preference with no stored value.
 */
final class PreferenceFactory {
    private PreferenceFactory() {
    }

    static Preference create(Context context) {
        return new Preference(context);
    }
}
