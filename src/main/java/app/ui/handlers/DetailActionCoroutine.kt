/*
 * Delivers an ActionCallback with the reload mode to the activity's non-null current request.
 */
package app.ui.handlers

import app.callbacks.ActionCallback
import tkmv.ui.DetailActivity

suspend fun detailActionCoroutine(activity: DetailActivity, mode: ReloadMode) {
    activity.getCurrentRequest()!!.deliverResult(ActionCallback(activity, 10, mode))
}
