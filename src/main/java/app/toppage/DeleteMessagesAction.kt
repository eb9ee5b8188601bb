/*
 * Deletes messages by id off the main thread, closes the repository's progress dialog, and reports
 * the deleted count in a toast. A null count shows a failure toast, and the success callback never
 * runs in that case. The callback runs half a second later, inside the activity's lifecycle scope.
 */
package app.toppage

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.io.MessageRepository
import app.viewer.MainActivityBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DeleteMessagesAction(
    private val repo: MessageRepository,
    private val idList: Array<String>,
    private val onSuccess: Runnable,
) {

    suspend fun run() {
        // Throws ClassCastException if the repository's primary is not a MainActivityBase.
        val activity = repo.primary as MainActivityBase
        activity.mySetProgress(-1)

        val deletedCount = withContext(Dispatchers.IO) {
            MessageRepository.deleteMessages(repo, idList)
        }
        // Closed before the result is checked, so the dialog goes away on failure too.
        repo.progressDialog.close()
        if (deletedCount == null) {
            Toast.makeText(activity, "削除に失敗しました", Toast.LENGTH_LONG).show()
            return
        }
        Toast.makeText(activity, deletedCount.toString() + "件のメッセージを削除しました", Toast.LENGTH_LONG).show()

        // Because this uses lifecycleScope, the callback is cancelled if the activity is destroyed
        // during the 500 ms delay.
        activity.lifecycleScope.launch {
            delay(500)
            onSuccess.run()
        }
    }

}
