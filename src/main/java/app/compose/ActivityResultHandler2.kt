/*
 * Routes one activity result back into PhotoUploadActivity, picking a handler by the mode fixed at
 * construction. The photo handlers turn URI data into addPhotoFromUri calls. The album handler
 * stores the returned ID and name on the activity and shows the name on the target button. The
 * text-edit handler edits or removes the entries at index uploadProgress and then calls
 * refreshPhotoList. Only the text-edit handler acts on a result code other than RESULT_OK.
 */
package app.compose

import tkmv.R

import android.net.Uri
import android.widget.Button
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import jp.quasatro.util.MyLog
import tkmv.compose.PhotoUploadActivity

/**
 * PhotoUploadActivity 用の ActivityResultCallback。
 *
 * mode による違い:
 * - mode=0: 複数選択された写真の URI リストを追加する
 * - mode=1: 1枚選択された写真の URI を追加する
 * - mode=2: 選択されたアルバムの ID と名前を反映する
 * - それ以外: 写真のテキスト編集結果を反映する
 */

class ActivityResultHandler2(
    private val activity: PhotoUploadActivity,
    private val mode: Int,
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            0 -> handlePhotoElneTiaResult(result)
            1 -> handlePhotoPickerResult(result)
            2 -> handleDialogResult(result)
            else -> handleTextEditResult(result)
        }
    }

    private fun handlePhotoElneTiaResult(result: ActivityResult) {
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                // The extra is unwrapped with !!, so an OK result whose intent lacks
                // SELECTED_URI_LIST throws; photos are added in list order.
                val cursor = data.getStringArrayListExtra("SELECTED_URI_LIST")!!
                for (uriStr in cursor) {
                    val uri = Uri.parse(uriStr)
                    MyLog.d(" uri[$uri]")
                    activity.addPhotoFromUri(uri)
                }
            }
        }
    }

    private fun handlePhotoPickerResult(result: ActivityResult) {
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                // data.data is the single picked URI, and it is passed on even when it is null.
                val uri = data.data
                activity.addPhotoFromUri(uri)
            }
        }
    }

    private fun handleDialogResult(result: ActivityResult) {
        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data!!
            activity.albumId = data.getStringExtra("ALBUM_ID")
            activity.albumName = data.getStringExtra("ALBUM_NAME")
            // The label is set after albumName is assigned, so it shows the name that was just
            // returned.
            activity.findViewById<Button>(R.id.buttonSelectTarget).text = activity.albumName
        }
    }

    private fun handleTextEditResult(result: ActivityResult) {
        val resultCode = result.resultCode
        if (resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data!!
            val updatedText = data.getStringExtra("TEXT")
            // This check keeps uploadProgress a valid index; with 3 comments, an uploadProgress of
            // 3 skips the update.
            if (activity.uploadProgress < activity.comments!!.size) {
                activity.comments!![activity.uploadProgress] = updatedText!!
                activity.refreshPhotoList()
            }
        } else if (resultCode == 104) {
            // 104: 編集中の写真を削除する
            if (activity.uploadProgress < activity.comments!!.size) {
                // Both lists are trimmed at the same index, so each comment stays paired with its
                // photo in selectedPhotos.
                activity.comments!!.removeAt(activity.uploadProgress)
                activity.selectedPhotos!!.removeAt(activity.uploadProgress)
                activity.refreshPhotoList()
            }
        }
    }
}
