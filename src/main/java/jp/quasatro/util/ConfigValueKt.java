/*
 * Moves values between SharedPreferences and ConfigValue holders. Each load reads the entry under
 * the holder's key, passes the holder's default for an absent key, and stores the result with
 * setValue. Each save puts the current value into an editor and does nothing when the editor is
 * null; committing or applying the editor is left to the caller. Some numbers are kept as strings,
 * so the string variants format or parse them.
 */
package jp.quasatro.util;

import android.content.SharedPreferences;

import java.util.Objects;

public final class ConfigValueKt {
    public static final void loadBooleanValue(ConfigValue<Boolean> configValue, SharedPreferences pref) {
        // Unboxing the default means a null default throws NullPointerException here.
        configValue.setValue(Boolean.valueOf(pref.getBoolean(configValue.getPrefKey(), configValue.getDefaultValue().booleanValue())));
    }

    public static final void loadFloatValueFromStringField(ConfigValue<Float> configValue, SharedPreferences pref) {
        String string = pref.getString(configValue.getPrefKey(), String.valueOf(configValue.getDefaultValue().floatValue()));
        try {
            Objects.requireNonNull(string);
            // A stored string that is not a float is logged, and the holder keeps its previous
            // value rather than taking the default.
            configValue.setValue(Float.valueOf(Float.parseFloat(string)));
        } catch (NumberFormatException e) {
            MyLog.e(e);
        }
    }

    public static final void loadIntValue(ConfigValue<Integer> configValue, SharedPreferences pref) {
        configValue.setValue(Integer.valueOf(pref.getInt(configValue.getPrefKey(), configValue.getDefaultValue().intValue())));
    }

    public static final void loadIntValueFromStringField(ConfigValue<Integer> configValue, SharedPreferences pref) {
        int value = 0;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(configValue.getDefaultValue().intValue());
            String string = pref.getString(configValue.getPrefKey(), sb.toString());
            Objects.requireNonNull(string);
            value = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            MyLog.e(e);
            StringBuilder sb2 = new StringBuilder();
            sb2.append(configValue.getDefaultValue().intValue());
            value = Integer.parseInt(sb2.toString());
        }
        configValue.setValue(Integer.valueOf(value));
    }

    public static final void loadStringValue(ConfigValue<String> configValue, SharedPreferences pref) {
        configValue.setValue(pref.getString(configValue.getPrefKey(), configValue.getDefaultValue()));
    }

    public static final void loadStringValueN(ConfigValue<String> configValue, SharedPreferences pref) {
        String string = pref.getString(configValue.getPrefKey(), configValue.getDefaultValue());
        // Unlike loadStringValue, a null result, from an absent key with a null default, throws
        // instead of being stored.
        Objects.requireNonNull(string);
        configValue.setValue(string);
    }

    public static final void saveBooleanValue(ConfigValue<Boolean> configValue, SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.putBoolean(configValue.getPrefKey(), configValue.getValue().booleanValue());
        }
    }

    public static final void saveIntValue(ConfigValue<Integer> configValue, SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.putInt(configValue.getPrefKey(), configValue.getValue().intValue());
        }
    }

    public static final void saveIntValueAsString(ConfigValue<Integer> configValue, SharedPreferences.Editor editor) {
        if (editor != null) {
            // Pairs with loadIntValueFromStringField, which parses this string back.
            editor.putString(configValue.getPrefKey(), String.valueOf(configValue.getValue().intValue()));
        }
    }

    public static final void saveStringValue(ConfigValue<String> configValue, SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.putString(configValue.getPrefKey(), configValue.getValue());
        }
    }

    public static final void saveStringValueN(ConfigValue<String> configValue, SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.putString(configValue.getPrefKey(), configValue.getValue());
        }
    }
}
