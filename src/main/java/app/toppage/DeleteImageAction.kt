/*
 * Deletes an image by running a JSON-RPC call on the IO dispatcher and shows a toast saying
 * whether a result came back. It then clears the activity's networking state and reloads the page.
 */
package app.toppage

import android.widget.Toast
import app.detail.AdDialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteImageAction(
    val owner: AdDialogHelper,
    val path: String,
) {

    suspend fun execute() {
        val activity = owner.activity

        activity.mySetProgress(-1)

        val result = withContext(Dispatchers.IO) {
            AdDialogHelper.postJsonRpcAndAwait(owner, path)
        }

        if (result != null) {
            Toast.makeText(activity, "画像を削除しました", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(activity, "削除に失敗しました", Toast.LENGTH_LONG).show()
        }

        // These steps run after either outcome, so the page reloads even when the deletion failed.
        activity.setMNetworking(false)
        activity.setMDisableDownloadToast(true)
        activity.doReload()
    }

}
