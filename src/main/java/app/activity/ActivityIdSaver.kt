/*
 * After pausing 200 ms without blocking, stores the id that follows the given activity id in
 * shared preferences.
 */
package app.activity

import android.content.SharedPreferences
import jp.quasatro.util.MyLog
import kotlinx.coroutines.delay

internal class ActivityIdSaver(
    private val preferences: SharedPreferences,
    private val activityId: Long,
) {

    suspend fun save() {
        delay(200)

        // activity id 保存
        val editor = preferences.edit()
        // Saves one past the given value, so an activityId of 41 is stored as 42.
        editor.putLong("ActivityId", activityId + 1)
        editor.apply()
        MyLog.d("new activity id saved.")
    }
}
