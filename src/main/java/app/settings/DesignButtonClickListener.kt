/*
 * Handles clicks on the design-settings screen, choosing the behavior by the action code fixed at
 * construction. Codes 0 to 4 launch an image picker, clear the background image, open a color
 * picker, open a color-code entry dialog, or reset the selected color key. The color actions all
 * start from the label selected in the designConfig_SpinnerKey spinner. The store and reset paths
 * end by reapplying the theme and refreshing the spinner and views.
 */
package app.settings

import tkmv.R

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import app.activity.AppSettings
import app.compose.FocusSoftInputListener
import app.tracking.MixiUtils
import app.viewer.DialogClickListener2
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import tkmv.config.DesignConfig
import tkmv.model.Theme
import yuku.ambilwarna.AmbilWarnaDialog

internal class DesignButtonClickListener(
    private val config: DesignConfig,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val b = config
        when (action) {
            0 -> {
                with(b) {
                    // Builds a GET_CONTENT intent for openable images, wraps it in a chooser and
                    // hands it to the config's imagePicker launcher.
                    val target = Intent("android.intent.action.GET_CONTENT")
                    target.addCategory(Intent.CATEGORY_OPENABLE)
                    target.type = "image/*"
                    val chooser = Intent.createChooser(target, "select file")
                    imagePicker.launch(chooser, null)
                }
            }

            1 -> {
                with(b) {
                    // The path is nulled and saved before reflectSettingsToView, so the refresh
                    // reads the updated setting.
                    AppSettings.bgImagePath = null
                    AppSettings.saveConfig()
                    reflectSettingsToView()
                }
            }

            2 -> {
                with(b) {
                    val spinner = findViewById<Spinner>(R.id.designConfig_SpinnerKey)
                    val targetText = spinner.selectedItem as String
                    // labelToColor gives the label's current color string; if Color.parseColor
                    // rejects it, the error is logged and the picker starts from 0x000000.
                    val defaultColorCode = DesignConfig.labelToColor(targetText)

                    var defColor = 0x000000
                    try {
                        defColor = Color.parseColor(defaultColorCode)
                    } catch (e: IllegalArgumentException) {
                        MyLog.e(e)
                    }

                    // ColorPickedListener stores the chosen color when OK is pressed.
                    val ambilWarnaDialog = AmbilWarnaDialog(b, defColor, ColorPickedListener(b))
                    ambilWarnaDialog.show()
                }
            }

            3 -> {
                with(b) {
                    val edittext = EditText(b)

                    val spinner = findViewById<Spinner>(R.id.designConfig_SpinnerKey)
                    val targetText = spinner.selectedItem as String
                    // The field is prefilled with the label's current color string, and
                    // HexColorInputFilter is applied to typed input.
                    edittext.setText(DesignConfig.labelToColor(targetText))

                    edittext.filters = arrayOf(HexColorInputFilter())

                    // type text
                    edittext.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)

                    // OK hands the text to DialogClickListener2 with code 12, and the neutral
                    // button only dismisses. The dialog is kept in the config's dialog field and
                    // is shown only after the focus listener is attached.
                    dialog = AlertDialog.Builder(b)
                        .setTitle("カラー変更")
                        .setMessage("カラーコードを入力してください")
                        .setView(edittext)
                        .setPositiveButton(
                            "OK",
                            DialogClickListener2(edittext, 12, b)
                        )
                        .setNeutralButton("キャンセル", null)
                        .create()
                    edittext.onFocusChangeListener = FocusSoftInputListener(1, b)

                    dialog!!.show()
                }
            }

            4 -> {
                with(b) {
                    // reset selected key
                    val spinner = findViewById<Spinner>(R.id.designConfig_SpinnerKey)
                    val targetText = spinner.selectedItem as String
                    // Removing the key, rather than writing a value, drops the stored color for
                    // this label, and commit() finishes before the theme is reapplied.
                    val key = findPreferenceKey(targetText)

                    val prefs: SharedPreferences =
                        MyContext.getContext().getSharedPreferences("TkViewer", Context.MODE_PRIVATE)
                    with(prefs.edit()) {
                        remove(key)
                        commit()
                    }

                    Theme.applyTheme(this, AppSettings.getThemeStyle())
                    populatePrefSpinner(spinner)
                    reflectSettingsToView()
                }
            }

            else -> {
                with(b) {
                    // Any action code outside 0 to 4 logs the commit event, returns RESULT_OK to
                    // the caller and closes the screen.
                    MixiUtils.logSelectItemEvent("/config/design/commit")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }
}
