/*
 * Hands the activity's lazily created value, cast to a FetchResult handler, to the download
 * thread.
 */
package app.ui.handlers

import app.fetch.FetchResult
import tkmv.ui.TopicViewerBaseActivity

/**
 * Throws if downloadThread is null.
 */
suspend fun updateStateCoroutine(activity: TopicViewerBaseActivity) {
    @Suppress("UNCHECKED_CAST")
    activity.downloadThread!!.deliverResult(activity.lazyView.value as (FetchResult) -> Any?)
}
