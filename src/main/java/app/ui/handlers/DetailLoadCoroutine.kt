/*
 * Delivers a DetailLoadHandler to the activity's current request, which must be non-null.
 */
package app.ui.handlers

import tkmv.ui.DetailActivity

suspend fun detailLoadCoroutine(activity: DetailActivity) {
    activity.getCurrentRequest()!!.deliverResult(DetailLoadHandler(activity, 0))
}
