/*
 * Saves a color chosen in the color-picker dialog as a hex string under the preference key for the
 * label selected in the design spinner. It then reapplies the theme and refreshes the spinner and
 * views of the owning DesignConfig.
 */
package app.settings

import tkmv.R

import android.content.Context
import android.content.SharedPreferences
import android.widget.Spinner
import app.activity.AppSettings
import jp.quasatro.util.MyContext
import tkmv.config.DesignConfig
import tkmv.model.Theme
import yuku.ambilwarna.AmbilWarnaDialog

internal class ColorPickedListener(
    private val config: DesignConfig,
) : AmbilWarnaDialog.OnAmbilWarnaListener {

    override fun onOk(dialog: AmbilWarnaDialog, color: Int) {
        val c = config
        val spinner = c.findViewById<Spinner>(R.id.designConfig_SpinnerKey)
        val targetText = spinner.selectedItem as String

        // build key name
        with(c) {
            val key = findPreferenceKey(targetText)

            val prefs: SharedPreferences =
                MyContext.getContext().getSharedPreferences("TkViewer", Context.MODE_PRIVATE)
            with(prefs.edit()) {
                putString(key, DesignConfig.toHexColor(color))
                // commit() writes synchronously, so the value is stored before the theme is
                // reapplied below.
                commit()
            }

            Theme.applyTheme(this, AppSettings.getThemeStyle())
            populatePrefSpinner(spinner)
            reflectSettingsToView()
        }
    }

    /**
     * Cancelling the picker leaves the stored colors unchanged.
     */
    override fun onCancel(dialog: AmbilWarnaDialog) {
    }
}
