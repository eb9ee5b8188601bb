/*
 * Builds a local store and a repository-backed source from the installation store's application
 * context. It answers sample-rate queries with the first value in 0.0..1.0, trying the local
 * store, then the repository, and otherwise returning 1.0. resolveSampleRate loads both sources,
 * while getSampleRate only reads them.
 */
package app.datacollection

import android.content.Context
import app.backend.BackendFactory
import app.backend.StoreDefaults
import app.viewer.util.InstallationStore
import app.coroutines.Provider
import app.interop.InteropProvider
import app.intrinsics.CloseableUtils
import app.storage.DefaultSettingsMigration

class CollectionSettings(
    firebaseApp: InstallationStore,
    remoteProvider: Provider,
    localProvider: Provider,
    consentProvider: InteropProvider
) {

    companion object SettingsCompanion {
        // Settings store shared per Context
        private val Context.storeDelegate by CloseableUtils.createDelegate(
            StoreDefaults.ioDispatcher,
            DefaultSettingsMigration(ToolbarVisibilityListener)
        )
    }

    private val localStore: SettingsStore
    private val remoteSource: SettingsStore

    init {
        firebaseApp.ensureInitialized()
        val context: Context = firebaseApp.applicationContext
        val backend = BackendFactory.create(firebaseApp)
        val contextStore = ContextStore(context)
        val remote = RemoteSettingsSource(backend, remoteProvider)
        val store = context.storeDelegate
        localStore = contextStore
        val repository = SettingsRepository(localProvider, consentProvider, backend, remote, store)
        remoteSource = repository
    }

    /**
     * Loads in sequence: the repository load starts only after the local load returns, and an
     * exception from the local load skips it.
     */
    suspend fun resolveSampleRate() {
        localStore.load()
        remoteSource.load()
    }

    /**
     * Example: a local 1.5 is rejected and a remote 0.25 is returned; a local null with a remote
     * NaN gives 1.0.
     */
    fun getSampleRate(): Double {
        val localRate = localStore.readSampleRate()

        if (localRate != null && localRate.isEfficient()) {
            return localRate
        }

        val remoteRate = remoteSource.readSampleRate()

        if (remoteRate != null && remoteRate.isEfficient()) {
            return remoteRate
        }

        return 1.0
    }

    /**
     * Inclusive at both ends, so 0.0 and 1.0 pass; NaN fails because every comparison with it is
     * false.
     */
    private fun Double.isEfficient(): Boolean =
        this in 0.0..1.0
}
