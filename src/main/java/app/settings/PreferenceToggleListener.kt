package app.settings

import androidx.preference.Preference

internal class PreferenceToggleListener(
    private val preferences: ArrayList<Preference>,
    private val group: Int,
) : Preference.OnPreferenceChangeListener {
    /**
     * In every group, the Boolean is passed to each preference in the list. A non-Boolean value
     * throws ClassCastException. Returns true so the new value is stored.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (group) {
            0 -> {
                val on = newValue as Boolean
                preferences.forEach { it.isEnabled = on }
            }

            else -> {
                val on = newValue as Boolean
                preferences.forEach { it.isEnabled = on }
            }
        }
        return true
    }
}
