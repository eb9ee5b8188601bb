/*
 * Builds an ActionCallback with code 11 for the detail screen and the optional PageLoadCallback,
 * then runs the MixiRequest with it.
 */
package app.ui.handlers

import app.callbacks.ActionCallback
import app.fetch.MixiRequest
import tkmv.ui.DetailActivity

/**
 * ページ内アクションを実行する。
 */
internal class PageActionCoroutine(
    private val service: MixiRequest,
    private val activity: DetailActivity,
    private val item: PageLoadCallback?
) {

    suspend fun run() {
        val reloadCallback =
            ActionCallback(activity, 11, item)
        service.execute(reloadCallback)
    }
}
