/*
 * Copies the state's preferences map into a new MutablePreferences, runs change on that copy and
 * returns it, so the original state's map is not edited.
 */
package app.prefs

import java.util.Collections
import java.util.LinkedHashMap

/**
 * Preferencesをコピーする。
 *
 *  [state] 対象Prefs
 *  [change] コピーに対する変更処理
 */
suspend fun PreferencesCopyLambda(state: PreferencesState,
                                  change: (suspend (MutablePreferences) -> Unit)): MutablePreferences {

    val result = MutablePreferences(
        LinkedHashMap(Collections.unmodifiableMap((state as MutablePreferences).preferencesMap)),
        false
    )
    change(result)
    return result
}
