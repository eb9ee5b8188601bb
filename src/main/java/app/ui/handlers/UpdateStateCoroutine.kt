package app.ui.handlers

import tkmv.ui.TopicViewerBaseActivity

/**
 * Throws if getHttpTask() returns null.
 */
suspend fun updateStateCoroutine(activity: TopicViewerBaseActivity) {
    activity.getHttpTask()!!.deliverResult(activity.getLazyView().value)
}
