/*
 * Thin wrapper that starts CacheCleaner's daily cleanup from a coroutine.
 */
package app.toppage

class CacheCleanerRunner(private val cacheCleaner: CacheCleaner) {

    suspend fun run() {
        cacheCleaner.cleanOldFiles()
    }
}
