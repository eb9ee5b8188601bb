/*
 * Takes the first emitted snapshot of the owner's data store, copies its map into a new
 * LinkedHashMap, and stores that copy wrapped in a new PrefsMap flagged true.
 */
package app.datacollection

import app.prefs.PrefsMap
import java.util.Collections
import kotlinx.coroutines.flow.first

class PreferencesLoadJob(
    private val store: PreferencesOwner
) {

    suspend fun run() {
        val prefs = store.dataStore.data().first()
        val immutable = (prefs as PrefsMap).preferencesMap
        val copy = Collections.unmodifiableMap(immutable)
        val newMap = LinkedHashMap(copy)
        store.update(PrefsMap(newMap, true))
    }
}
