package app.settings

import androidx.preference.Preference
import app.preference.PreferenceValueListener
import java.io.Serializable

internal class PreferenceToggleListener(
    private val preferences: ArrayList<Preference>,
    private val group: Int,
) : PreferenceValueListener {
    /**
     * In every group, the Boolean is passed to each preference in the list. A non-Boolean value
     * throws ClassCastException.
     */
    override fun onValueChanged(preference: Preference, newValue: Serializable?) {
        when (group) {
            0 -> {
                val on = newValue as Boolean
                preferences.forEach { it.u(on) }
            }

            else -> {
                val on = newValue as Boolean
                preferences.forEach { it.u(on) }
            }
        }
    }
}
