package model

import app.activity.AppSettings

/**
 * Menu icons come in a dark and a light variant; dark themes take the light (alternative) one.
 */
object MenuIconSetting {
    @JvmStatic
    fun isAlternative(): Boolean {
        return AppSettings.getThemeStyle() != android.R.style.Theme_Light
    }
}
