/*
 * Delivers the activity's fetcher result to its fetch-complete listener; requires a non-null
 * fetcher.
 */
package app.viewer

class FetchCompleteTask(
    @JvmField val activity: MainActivityBase,
) {
    suspend fun run() {
        val fetcher = activity.mFetcher!!
        fetcher.deliverResult(activity.mFetchCompleteListener)
    }
}
