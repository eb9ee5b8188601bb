/*
 * Manages three photo slots on a post screen. It starts the camera into a new file in app storage
 * and takes the result either as a URI in the returned intent or as that file. showPhoto then
 * scales, saves and shows an image in a slot's view. Six launchers are registered at construction,
 * a gallery one and a camera one per slot, with handler indices 0–5; registerForActivityResult
 * requires this before the activity is STARTED. cameraIntent must run before a camera launch
 * because it sets photoFile and captureTime, which onCameraResult and showPhoto read afterwards.
 */
package app.compose

import tkmv.R

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import app.base.BaseActivity
import app.keymap.AppSetupUtils
import app.media.PhotoSaver

import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.StorageUtil
import jp.quasatro.util.TkUtil
import jp.quasatro.util.TkUtilException
import java.io.File

/**
 * 写真の選択・撮影・表示を担当するヘルパー。
 */
class PhotoCaptureHelper(
    @JvmField val activity: BaseActivity,
    @JvmField val loadAction: ((Any?, Any?) -> Any?)?
) {
    // 外部からの参照用
    var photo1Selected = false
    var photo2Selected = false
    var photo3Selected = false
    var ready = true

    // 内部状態
    var photoFile: File? = null
    /**
     * Set from the clock by cameraIntent and passed, with photoFile, to the image loader and to
     * PhotoSaver.
     */
    @JvmField var captureTime = 0L
    var photoName1 = "photo1"
    var photoName2 = "photo2"
    var photoName3 = "photo3"

    // ActivityResult Launchers
    @JvmField val galleryLauncher1 = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 0)
    )
    @JvmField val galleryLauncher2 = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 1)
    )
    @JvmField val galleryLauncher3 = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 2)
    )
    /**
     * Camera launchers take handler indices 3–5, after the gallery ones' 0–2; launchCamera picks
     * one by slot 1–3.
     */
    val cameraLauncher1 = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 3)
    )
    val cameraLauncher2 = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 4)
    )
    val cameraLauncher3 = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityResultHandler(this, 5)
    )
    /**
     * Handed to PhotoSaver.save; its own result callback does nothing.
     */
    val permissionLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        { }
    )

    /**
     * Scales the image to 150 dp square first. A null bitmap returns before anything is saved or
     * shown.
     */
    fun showPhoto(slot: Int, photoUri: Uri?) {
        val dp = TkUtil.dipToPixel(activity, 150)
        val dp2 = TkUtil.dipToPixel(activity, 150)
        val currentPhotoFile = photoFile
        val path = currentPhotoFile?.absolutePath
        val bitmap = ImageUtil.INSTANCE.loadAndResizeImage(photoUri, dp, dp2, activity, captureTime, path)
        if (bitmap == null) return

        // スロット別のUI参照をIntで管理（未知のスロットは1枚目扱い）
        var photoViewId: Int = R.id.photo1
        var buttonViewId: Int = R.id.button_photo1
        var photoName = "photo1.jpg"
        // A slot outside 1–3 keeps the photo1 defaults. For example, slot 0 saves photo1.jpg into
        // the first view, but no selected flag is set because the later when has no matching
        // branch.
        when (slot) {
            1 -> { photoViewId = R.id.photo1; buttonViewId = R.id.button_photo1; photoName = "photo1.jpg" }
            2 -> { photoViewId = R.id.photo2; buttonViewId = R.id.button_photo2; photoName = "photo2.jpg" }
            3 -> { photoViewId = R.id.photo3; buttonViewId = R.id.button_photo3; photoName = "photo3.jpg" }
        }

        // The view, button and flag change only when save reports success; otherwise the screen
        // stays as it was.
        val ok = PhotoSaver.save(activity, photoName, photoUri, captureTime, photoFile, permissionLauncher)
        if (ok) {
            activity.findViewById<ImageView>(photoViewId).setImageBitmap(bitmap)
            activity.findViewById<Button>(buttonViewId).visibility = View.GONE
            when (slot) {
                1 -> photo1Selected = true
                2 -> photo2Selected = true
                3 -> photo3Selected = true
            }
            // Activity に写真表示の更新を通知する
            (activity as? BasePostActivity)?.updatePhotoViews()

            // Logs O for a filled slot and - for an empty one, e.g. [O][-][-] after only slot 1.
            MyLog.i("photo selection[${if (photo1Selected) "O" else "-"}][${if (photo2Selected) "O" else "-"}][${if (photo3Selected) "O" else "-"}]")
        }
    }

    /**
     * Handles two result shapes. A URI in the intent's data is dispatched as is. Otherwise the
     * photo is assumed to be in photoFile, which is dispatched, added to MediaStore and then
     * cleared, so a second empty result for the same capture shows the toast.
     */
    fun onCameraResult(data: Intent?, slot: Int, callback: UriResultDispatcher) {
        if (data?.data != null) {
            val uri = data.data!!
            MyLog.i("picture taken(typeA) [$uri]")
            callback.dispatch(slot, uri)
        } else {
            if (photoFile == null) {
                Toast.makeText(activity, "写真を取得できませんでした。再度選択してください。", Toast.LENGTH_LONG).show()
                return
            }
            val uri = Uri.fromFile(photoFile!!)
            MyLog.i("picture taken(typeB) [$uri]")
            callback.dispatch(slot, uri)

            // アルバムに登録
            val values = ContentValues()
            values.put(MediaStore.Images.Media.TITLE, photoFile!!.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.Images.ImageColumns.DATA, photoFile!!.absolutePath)
            activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            photoFile = null
        }
    }

    /**
     * Reads the file from the root of filesDir. A null bitmap is logged and leaves the view and
     * button unchanged; a TkUtilException is logged and swallowed.
     */
    fun loadSavedImage(photoViewId: Int, buttonViewId: Int, photoName: String) {
        val iv = activity.findViewById<ImageView>(photoViewId)
        val dp = TkUtil.dipToPixel(activity, 150)
        val dp2 = TkUtil.dipToPixel(activity, 150)

        try {
            val filePath = activity.filesDir.absolutePath + "/" + photoName
            val bitmap = ImageUtil.INSTANCE.loadResizedImage(filePath, dp, dp2)
            if (bitmap == null) {
                MyLog.e("ロード失敗[$photoName]")
                return
            }
            iv.setImageBitmap(bitmap)
            activity.findViewById<Button>(buttonViewId).visibility = View.GONE
        } catch (e: TkUtilException) {
            MyLog.e(e)
        }
    }

    /**
     * Starts the camera through [launcher] into a new file; [handleTakePicture] takes its result.
     */
    fun dispatchTakePictureIntent(launcher: ActivityResultLauncher<Intent>) {
        try {
            // cameraIntent runs inside the try, so photoFile and captureTime are set even when no
            // camera app is found.
            launcher.launch(cameraIntent(), null)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "no camera app", Toast.LENGTH_SHORT).show()
        }
    }

    /** A camera result from [dispatchTakePictureIntent]: the photo goes to loadAction (or slot 1). */
    fun handleTakePicture(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is handled; a cancelled capture leaves photoFile set for the next
            // attempt.
            onCameraResult(result.data, 1, UriResultDispatcher(this, 0))
        }
    }

    /** Sets captureTime and photoFile (a new file for the camera to write) and builds the intent. */
    private fun cameraIntent(): Intent {
        // captureTime and the file name come from two separate clock reads, so the name's number
        // can be slightly greater than captureTime.
        captureTime = System.currentTimeMillis()
        val fileName = "${System.currentTimeMillis()}.jpg"
        val saveDir = StorageUtil.getInternalStorageAppFilesDirectoryAsFile(activity)
        photoFile = File(saveDir, fileName)

        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        val absolutePath = photoFile!!.absolutePath
        // When EXTRA_OUTPUT is given, the camera may return no data; onCameraResult covers that
        // case by reading photoFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppSetupUtils.getFileUri(activity, absolutePath))
        return intent
    }

    /**
     * A slot outside 1–3 still sets photoFile and captureTime, but launches nothing.
     */
    fun launchCamera(slot: Int) {
        try {
            val intent = cameraIntent()

            when (slot) {
                1 -> cameraLauncher1.launch(intent, null)
                2 -> cameraLauncher2.launch(intent, null)
                3 -> cameraLauncher3.launch(intent, null)
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "no camera app", Toast.LENGTH_SHORT).show()
        }
    }
}
