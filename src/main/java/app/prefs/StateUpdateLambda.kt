package app.prefs

/**
 * Stateを更新する。
 *
 *  [state] 対象Prefs
 *  [change] 変換処理。結果は MutablePreferences であること
 */
suspend fun StateUpdateLambda(state: PreferencesState,
                              change: (suspend (PreferencesState) -> PreferencesState)): PreferencesState {

    // The result must be MutablePreferences, or the cast throws. It is frozen before it is
    // returned.
    val result = change(state)
    (result as MutablePreferences).frozen.set(true)
    return result
}
