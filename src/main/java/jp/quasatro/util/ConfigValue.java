/*
 * Holds one preference setting: its storage key, a default that can be replaced, and a current
 * value that starts as the default and changes through setValue; toString prints the current
 * value, giving "null" when it is null.
 */
package jp.quasatro.util;

public final class ConfigValue<T> {
    private T defaultValue;
    private final String prefKey;
    private T value;

    public ConfigValue(T defaultValue, String prefKey) {
        this.defaultValue = defaultValue;
        this.prefKey = prefKey;
        this.value = defaultValue;
    }

    public final T getDefaultValue() {
        return this.defaultValue;
    }

    public final String getPrefKey() {
        return this.prefKey;
    }

    public final T getValue() {
        return this.value;
    }

    public final void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
