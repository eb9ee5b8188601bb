/*
 * Lets the user pick or shoot photos, keeps an internal JPEG copy of each, and uploads them one at
 * a time to the album chosen in the intent extras or the album picker. Each added photo appends
 * its temp file name to selectedPhotos and a matching entry to comments, and these two lists stay
 * in step by index. refreshPhotoList rebuilds the on-screen list from them. startUpload always
 * posts the head of the lists. handleUploadResponse then drops that head and either starts the
 * next upload or finishes and cleans up the temp images. The lists and the file counter are saved
 * and restored across instance state.
 */
package tkmv.compose

import tkmv.R

import app.elnetia.CommentListAdapter
import app.base.BaseActivity
import app.compose.TempImageCleaner
import app.compose.ActivityResultHandler2
import app.compose.LoadDialogCoroutine
import app.media.PhotoSaver
import app.callbacks.ActionCallback
import app.activity.ApiException
import app.activity.AppSettings
import app.activity.BitmapCache
import app.compose.PhotoCaptureHelper
import app.compose.UploadButtonClickListener
import app.compose.UploadConfirmListener
import app.compose.StoragePermissionCallback
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import icon.IconType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.Theme
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import permissions.dispatcher.ktx.constructPermissionsRequest
import app.webview.AppUtilityHandler
import app.tracking.MixiUtils
import app.keymap.AppSetupUtils
import app.keymap.IconLoader
import app.viewer.ProgressMessageSink

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.util.ArrayList

import jp.quasatro.util.IOUtil
import jp.quasatro.util.ImageUtil
import jp.quasatro.util.MyLog
import jp.quasatro.util.ProgressDialogSupport
import jp.quasatro.util.StorageUtil
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil

class PhotoUploadActivity : BaseActivity() {
    /**
     * Read from the launching intent and replaced by the album picker; startUpload dereferences it
     * with !!, so it must be set before the OK button starts an upload.
     */
    var albumId: String? = null
    @JvmField
    var albumName: String? = null

    /**
     * Set on back key down and checked on key up, so a back release whose press went to another
     * window does nothing here.
     */
    var backKeyPressed: Boolean = false
    var optionsMenu: Menu? = null

    /**
     * Created on first use; handleUploadResponse sets its progress to getMax() minus the photos
     * still waiting.
     */
    @JvmField
    val progressDialog = lazy { ProgressDialogSupport() }
    var uploadProgress: Int = 0
    /**
     * Next number for temp file names ("photo0.jpg", "photo1.jpg", …). It is saved with instance
     * state so a recreated activity does not reuse a name, and its final value is handed to
     * TempImageCleaner.
     */
    var saveImageSequence: Int = 0

    /**
     * Temp file names relative to app storage, in upload order; index i pairs with comments[i].
     */
    @JvmField
    var selectedPhotos: ArrayList<String>? = ArrayList()
    /**
     * Comment per photo, kept the same length as selectedPhotos; addPhotoFromUri appends "" for
     * each new photo.
     */
    var comments: ArrayList<String>? = ArrayList()

    /**
     * Holder whose items list is cleared and refilled by refreshPhotoList; the header's own fields
     * stay empty.
     */
    val headerItem = ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "")

    @JvmField
    val photoCaptureHelper = PhotoCaptureHelper(this) { _, uri -> addPhotoFromUri(uri as Uri?) }
    /**
     * A multi-select result arrives as clipData and each item is added in order; only when
     * clipData is absent is the single data URI used.
     */
    @JvmField
    val photoPickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK) {
            return@registerForActivityResult
        }
        val clipData = result.data?.clipData
        if (clipData != null) {
            // 複数選択
            for (index in 0..<clipData.itemCount) {
                addPhotoFromUri(clipData.getItemAt(index).uri)
            }
            return@registerForActivityResult
        }

        // 1枚だけ選択
        val uri = result.data?.data
        if (uri != null) {
            addPhotoFromUri(uri)
        }
    }
    /**
     * The capture helper reads the camera result and reports the URI back through its constructor
     * callback to addPhotoFromUri.
     */
    @JvmField
    val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        photoCaptureHelper.handleTakePicture(it)
    }
    /**
     * Adds the returned URI only on RESULT_OK with a non-null URI; a cancel changes nothing.
     */
    val uriPickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode == RESULT_OK && uri != null) {
            addPhotoFromUri(uri)
        }
    }
    /** The multi-select gallery (GalleryImagePicker) returns SELECTED_URI_LIST. */
    @JvmField
    val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler2(this, 0))

    /** PhotoCommentActivity returns the photo's comment (TEXT) or 104 to drop the photo. */
    @JvmField
    val commentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler2(this, 3))

    /**
     * On RESULT_OK with ALBUM_ID present, it switches the target album and puts the album name on
     * both the OK button and the album button; results without that key leave the current album as
     * it is.
     */
    @JvmField
    val albumPickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult

        val intent = result.data
        val extras = intent?.extras

        val buttonOk = findViewById<Button>(R.id.buttonOk)

        if (extras?.containsKey("ALBUM_ID") == true) {
            albumId = extras.getString("ALBUM_ID")
            albumName = extras.getString("ALBUM_NAME")

            buttonOk.text = "アップロード to $albumName"

            val buttonAlbum = findViewById<Button>(R.id.buttonSelectTarget)
            buttonAlbum.text = albumName
        }
    }

    /**
     * AppSetupUtils.initAppConfig and the orientation are applied before super.onCreate, so both
     * are in place when the base activity sets itself up.
     */
    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        MyLog.d("PhotoUploadActivity.onCreate")

        AppSetupUtils.initAppConfig(this)

        requestedOrientation = AppSettings.screenOrientation

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_upload)

        // Intent は必須
        val extras = intent.extras!!
        // The !! on extras means that starting without extras crashes here, while a missing
        // ALBUM_ID only leaves albumId null.
        albumId = extras.getString("ALBUM_ID")
        albumName = extras.getString("ALBUM_NAME")

        // 決定
        val buttonOk = findViewById<Button>(R.id.buttonOk)
        buttonOk.text = "アップロード"
        // UploadButtonClickListener is shared by the three buttons, and its integer tells which
        // action each button takes.
        buttonOk.setOnClickListener(UploadButtonClickListener(this, 0))

        // set album
        val buttonAlbum = findViewById<Button>(R.id.buttonSelectTarget)
        buttonAlbum.text = albumName
        buttonAlbum.setOnClickListener(UploadButtonClickListener(this, 1))

        // 写真の追加 (the add-photo sheet is anchored to this button)
        val buttonSkip = findViewById<Button>(R.id.buttonCancel)
        buttonSkip.setOnClickListener(UploadButtonClickListener(this, 2))


        // A single URI takes precedence over URI_LIST; only when neither is present does the
        // chooser dialog open.
        if (extras.containsKey("URI")) {
            val uri = extras.getParcelable<Uri?>("URI")
            if (uri != null) {
                addPhotoFromUri(uri)
            }
        } else if (extras.containsKey("URI_LIST")) {
            val list2 = extras.getParcelableArrayList<Parcelable>("URI_LIST")!!
            for (uri in list2) {
                addPhotoFromUri(uri as Uri)
            }
        } else {
            // show choices
            lifecycleScope.launch {
                val items: MutableList<String?> = ArrayList<String?>()
                items.add("カメラで撮影...")
                items.add("既存画像を選択...")

                val builder = AlertDialog.Builder(this@PhotoUploadActivity).setTitle("画像の選択").setItems(items.toTypedArray<String?>(), DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    when (which) {
                        0 -> {
                            // 撮影
                            photoCaptureHelper.dispatchTakePictureIntent(cameraLauncher)
                        }

                        1 -> {
                            // ピック
                            photoPickLauncher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/jpeg"))
                        }
                    }
                }).setOnCancelListener(DialogInterface.OnCancelListener { dialog: DialogInterface? -> finish() })
                builder.show()
            }
        }

        // Runs even while the chooser is open, so the list and the disabled OK button show before
        // any photo arrives.
        refreshPhotoList()
    }

    /**
     * Builds one LOCAL_PHOTO_LIST row per selected photo and sets a fresh adapter and layout
     * manager on every call. If comments is shorter, the missing titles are ""; for example, with
     * 3 photos and 2 comments, row 2 has an empty title.
     */
    fun refreshPhotoList() {
        headerItem.items.clear()
        val l = selectedPhotos!!.size
        val items = headerItem.items
        for (i in 0..<l) {
            val item = ListItem(ElementKind.LOCAL_PHOTO_LIST, ElementGroup.Other, "", "", "", "")
            item.title = if ((comments!!.size > i)) comments!![i] else ""
            item.imageUrl = AppSetupUtils.getFilePath(this, selectedPhotos!![i])
            items.add(item)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager: RecyclerView.LayoutManager? = LinearLayoutManager(this)
        recyclerView.setLayoutManager(layoutManager)
        val adapter = CommentListAdapter(this, items, ActionCallback(recyclerView, 8, this))
        recyclerView.setAdapter(adapter)

        // 決定
        val buttonOk = findViewById<Button>(R.id.buttonOk)
        // With no photos the OK button is disabled, which keeps startUpload from reading index 0
        // of an empty list through that button.
        buttonOk.isEnabled = (selectedPhotos!!.size != 0)
    }

    fun requestStoragePermission() {
        // The rationale step proceeds without asking. Once permission is granted the add-photo
        // sheet opens; a denial is reported.
        val builder = constructPermissionsRequest(
            StorageUtil.getRequestingPermission(),
            onShowRationale = { request ->
                request.proceed()
            },
            onPermissionDenied = StoragePermissionCallback(this, 0),
            onNeverAskAgain = StoragePermissionCallback(this, 1),
            requiresPermission = StoragePermissionCallback(this, 2)
        )

        builder.launch()
    }

    fun startUpload() {
        var url = "https://api.mixi-platform.com/2/photo/mediaItems/@me/@self/" + albumId!!

        MyLog.i("post url : [$url]")

        // コメントをエンコードして title パラメータに付加する
        val comment = comments!![0]
        if (comment.isNotEmpty()) {
            url += "?title=" + StringUtil.urlEncode(comment)
        }

        // The response goes to AppUtilityHandler and progress text to ProgressMessageSink; how
        // those reach handleUploadResponse is not set in this class.
        val apiClient = MixiApiClient(url, HttpMethod.Post, AppUtilityHandler(11), ProgressMessageSink(this, 3))

        // 画像ファイルをペイロードとする
        val absolutePath = AppSetupUtils.getFilePath(this, selectedPhotos!![0])
        val file = File(absolutePath)
        // The raw JPEG file itself is the request body, not a multipart form.
        apiClient.getRequest().body = file.asRequestBody("image/jpeg".toMediaType())

        lifecycleScope.launch { LoadDialogCoroutine(apiClient, this@PhotoUploadActivity).load() }
    }

    /**
     * A status line that lacks "201 Created" throws ApiException and leaves both lists unchanged,
     * so the failed photo stays at the head.
     */
    @Throws(ApiException::class)
    fun handleUploadResponse(response: String, code: String) {
        // Each raw response is written to a fixed file in internal storage, so only the latest one
        // is kept.
        IOUtil.dumpFileToInternalStorageAppFilesDirectory("post_response_photo_upload.json", response)

        if (!code.contains("201 Created")) {
            MixiUtils.logSelectItemEvent("/error/photo_upload/_failed_to_post")
            throw ApiException("アップロードに失敗しました・・・")
        }

        if (selectedPhotos!!.size == 0 || comments!!.size == 0) {
            // 一応チェック
            return
        }

        // 1件アップロード完了
        selectedPhotos!!.removeAt(0)
        comments!!.removeAt(0)

        // For example, with a max of 3 and 2 photos left after this removal, the progress becomes
        // 1.
        progressDialog.value.setProgress(progressDialog.value.getMax() - selectedPhotos!!.size)

        if (selectedPhotos!!.size == 0) {
            lifecycleScope.launch { progressDialog.value.close() }

            // 完了
            Toast.makeText(this, "アップロードが完了しました", Toast.LENGTH_SHORT).show()

            // 呼び出し元に成功メッセージを返す
            setResult(RESULT_OK, Intent())
            // The cleanup below is launched on lifecycleScope after finish(), and it receives the
            // sequence count, presumably to find the photoN.jpg files written so far.
            finish()

            // 一時保存した画像を片付ける
            @Suppress("UNCHECKED_CAST")
            val cleaner = TempImageCleaner(this, saveImageSequence, null) as suspend CoroutineScope.() -> Unit
            lifecycleScope.launch(Dispatchers.IO, block = cleaner)

        } else {
            // 次の1件／N件をアップロード
            startUpload()
            refreshPhotoList()
        }
    }

    /**
     * 画像をロードして内部保存し、選択リストに追加する
     * @param uri 画像のURI
     */
    fun addPhotoFromUri(uri: Uri?) {
        // ビットマップのロード
        val WH = TkUtil.dipToPixel(this, 150)
        val bitmap = ImageUtil.INSTANCE.loadAndResizeImage(
                uri, WH, WH, this,
                photoCaptureHelper.captureTime,
                photoCaptureHelper.photoFile?.absolutePath
            )
        if (bitmap == null) return

        // 下書きとして保存する
        val saveTempFileName = "photo" + saveImageSequence + ".jpg"
        // The counter advances before PhotoSaver.save, so a failed save still uses up that number
        // and the next photo gets a fresh name.
        this.saveImageSequence++
        if (PhotoSaver.save(this, saveTempFileName, uri, photoCaptureHelper.captureTime, photoCaptureHelper.photoFile, photoCaptureHelper.permissionLauncher)) {
            // 内部保存ファイルを選択リストに追加
            selectedPhotos!!.add(saveTempFileName)

            // The empty comment keeps comments the same length as selectedPhotos.
            comments?.add("") // dummy

            // Clears any cached bitmap under this path, because a recreated activity can restart
            // numbering from a restored value and write over an older file.
            BitmapCache.put(AppSetupUtils.getFilePath(this, saveTempFileName), null) // フラッシュキャッシュ

            refreshPhotoList()
        }
    }

    /**
     * The menu is kept so the hardware menu key in onKeyUp can trigger the settings item.
     */
    @Override
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.activity_composer, menu)
        this.optionsMenu = menu

        return super.onCreateOptionsMenu(menu)
    }

    @Override
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed on press, and the actual handling waits for the release.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    @Override
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyPressed) {
                // 編集内容があれば確認
                if (selectedPhotos!!.size == 0) {
                    // 画像がなければ何もせず閉じる
                    finish()
                } else {
                    // UploadConfirmListener handles OK; Cancel just closes the dialog.
                    AlertDialog.Builder(this).setTitle("確認").setMessage("この画面を閉じてよろしいですか？(入力した内容は消えます)").setPositiveButton("OK", UploadConfirmListener(this, 0)).setNeutralButton("キャンセル", null).show()
                }
            }
            backKeyPressed = false
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 設定メニュー
            if (optionsMenu != null) {
                // Runs the settings item as if it had been tapped; before the menu exists, the key
                // is consumed and does nothing.
                optionsMenu!!.performIdentifierAction(R.id.menuItemSettings, 0)
            }
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Back finishes with RESULT_CANCELED, while the send item acts exactly like tapping the OK
        // button, including its disabled state.
        if (item.getItemId() == R.id.menuItemBack) {
            setResult(RESULT_CANCELED)
            finish()
        } else if (item.getItemId() == R.id.menuItemSendKey) {
            val buttonOk = findViewById<Button>(R.id.buttonOk)
            buttonOk.performClick()
        }
        return true
    }

    /**
     * The send item copies the OK button's current text, so its title follows any album change the
     * next time the menu is prepared.
     */
    @Override
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        val menuItemSettings = menu.findItem(R.id.menuItemSettings)
        // The settings icon matches the theme: dark on light themes and white otherwise.
        val iconResId = if (Theme.isLightTheme()) R.drawable.ic_settings_black_24dp else R.drawable.ic_settings_white_24dp
        menuItemSettings.setIcon(iconResId)

        val menuItemBack = menu.findItem(R.id.menuItemBack)
        menuItemBack.setIcon(IconLoader.createIcon(this, IconType.BACK, 32, -0x5f5f60))

        val buttonOk = findViewById<Button>(R.id.buttonOk)
        val text = buttonOk.getText()
        val menuItemSendKey = menu.findItem(R.id.menuItemSendKey)
        menuItemSendKey.setTitle(text).setIcon(IconLoader.createIcon(this, IconType.UPLOAD, 32, -0x5f5f60))

        // This shared composer menu has browser and reload items that have no use on this screen.
        menu.findItem(R.id.menuItemShowBrowser).setVisible(false)
        menu.findItem(R.id.menuItemReload).setVisible(false)

        return true
    }

    /**
     * Replaces the lists that onCreate may already have filled from the intent, then redraws from
     * the restored state.
     */
    @Override
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        MyLog.i("PhotoUploadActivity: onRestoreInstanceState")

        // 画像一覧
        selectedPhotos = savedInstanceState.getStringArrayList("SELECTED_PHOTO_LIST")
        comments = savedInstanceState.getStringArrayList("COMMENT_LIST")

        // 連番
        saveImageSequence = savedInstanceState.getInt("SAVE_IMAGE_SEQUENCE")

        refreshPhotoList()
    }

    /**
     * Stores both parallel lists and the file counter under the keys that onRestoreInstanceState
     * reads.
     */
    @Override
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        MyLog.i("PhotoUploadActivity: onSaveInstanceState")

        // 画像一覧
        outState.putStringArrayList("SELECTED_PHOTO_LIST", selectedPhotos)
        outState.putStringArrayList("COMMENT_LIST", comments)

        // 連番
        outState.putInt("SAVE_IMAGE_SEQUENCE", saveImageSequence)
    }

    companion object {
        const val DEFAULT_CODE: Int = 0
    }
}
