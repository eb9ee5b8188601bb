/*
 * Lets the user pick a photo album or a photo from the photo API and returns the choice to the
 * caller through setResult. onCreate picks a mode from the launching intent and reads the stored
 * list/thumbnail preference. fetchByMode then starts a GET request inside lifecycleScope, and
 * onAlbumResponse parses the reply into the shared data item and installs a RecyclerView adapter.
 * Row and cell taps reach onItemSelected through onRowClick or clickListener. In album-list mode,
 * choosing an album opens another instance of this activity for that album's photos, and
 * photoLauncher passes the child's result up. lastResponse lets the view toggle redraw without
 * fetching again.
 */
package tkmv.compose

import tkmv.R

import app.elnetia.AlbumListAdapter
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import android.view.Window
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.base.BaseActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fetch.HttpMethod
import app.fetch.MixiApiClient
import app.fetch.RequestClient
import app.activity.ApiException
import app.activity.AppSettings
import app.activity.MixiUrl
import composer.AdContainer
import app.compose.AlbumItemClickAdapter
import app.compose.ElneTiaCollector
import app.compose.ElneTiaFactory
import app.webview.AppUtilityHandler
import jp.quasatro.util.IOUtil
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.ProgressDialogSupport
import jp.quasatro.util.TkConfig
import kotlinx.coroutines.launch
import app.viewer.DialogClickListener2
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import contract.ViewerService
import org.koin.android.ext.android.inject
import service.AlbumAdapterFactory
import tkmv.core.uihelper.MyRowAdapterInterface
import tkmv.parser.MixiGraphAPIParser
import app.keymap.AppSetupUtils
import app.tracking.MixiUtils

class AlbumPhotoPicker : BaseActivity() {
    /**
     * Read from the intercept launch's replace_key extra; set only in that mode.
     */
    private var replaceKey: String? = null
    /**
     * The photo-list endpoint from the URL extra. fetchByMode uses it with !!, which is reached
     * only in MushroomAlbumPhoto mode, and onCreate sets that mode only when both URL and TITLE
     * are non-null.
     */
    private var url: String? = null
    /**
     * Shown as the action bar title and used as the prefix of any TITLE passed back up.
     */
    private var pickerTitle: String? = null
    /**
     * True shows a photo list and false shows thumbnails; it is saved under
     * AlbumPhotoPickerPhotoListMode.
     */
    private var photoListMode = false
    /**
     * Body of the latest reply that passed the 200 OK check, parsed again when the user switches
     * view mode.
     */
    private var lastResponse: String? = null

    /** The Koin viewer service, which makes the album and photo list adapters. */
    private val viewerService: ViewerService by inject()
    /**
     * An unchecked cast of the injected service, so this throws ClassCastException if the service
     * does not implement AlbumAdapterFactory.
     */
    private val adapterProvider: AlbumAdapterFactory
        get() = viewerService as AlbumAdapterFactory

    /**
     * Stays MushroomAlbum when onCreate matches no action and URL or TITLE is missing, so a plain
     * launch with no extras shows the album list.
     */
    private var mode: AdContainer = AdContainer.MushroomAlbum
    /**
     * Created on first show in a fetch method; onAlbumResponse closes it.
     */
    @JvmField
    val progressDialog: Lazy<ProgressDialogSupport> =
        lazy { ProgressDialogSupport() }
    /**
     * Parse target shared by both parsers; each adapter is built from its items list.
     */
    private val data: ListItem = ListItem(ElementKind.BASIC_ELEMENT, ElementGroup.Other, "", "", "", "")

    /**
     * On RESULT_OK with data, returns the child's NEXT and a TITLE made of this title and a slash
     * (when this title is set) and the child's title, then closes. A cancelled child, or one without data, leaves this screen
     * open.
     */
    private val photoLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val intent = result.data
                if (intent != null) {
                    val next = intent.getStringExtra("NEXT")
                    val nextTitle = intent.getStringExtra("TITLE")
                    setResult(RESULT_OK, Intent().apply {
                        // For example, pickerTitle "Trip" with child title "Beach" returns
                        // "Trip/Beach"; with no pickerTitle it returns "Beach".
                        putExtra("TITLE", if (pickerTitle != null) "$pickerTitle/$nextTitle" else nextTitle)
                        putExtra("NEXT", next)
                        // A photo quote chosen in the child goes back to the text plug-in host.
                        putExtra("replace_key", intent.getStringExtra("replace_key"))
                    })

                    // Closing here means each nested picker passes its child's result to its own
                    // caller in turn.
                    finish()
                }
            }
        }

    /**
     * Evaluated on first use in fetchByMode or fetchAlbumList, where the value is cast to
     * RequestClient.
     */
    private val requestClient: Lazy<Any?> = lazy(ElneTiaFactory(this, 1))
    val listenerProvider: Lazy<Any?> = lazy(ElneTiaFactory(this, 0))

    /** Thumbnail cells carry their row's position as tag; the cell (cell1..3) tells which of the row's photos was tapped. */
    val clickListener = View.OnClickListener { v ->
        val row = (findViewById<RecyclerView>(R.id.my_recycler_view).adapter as MyRowAdapterInterface).items[v.tag as Int]
        // Maps the view id to a column: cell1 gives 0, cell2 gives 1, cell3 gives 2. Tapping cell2
        // with tag 5 selects items[5].items[1].
        onItemSelected(row.items[listOf(R.id.cell1, R.id.cell2, R.id.cell3).indexOf(v.id)])
    }

    /**
     * Parses a photo-list reply, passing null as an empty string, and rebuilds the layout manager
     * and adapter. List mode uses the factory with click kind 1; thumbnail mode uses
     * AlbumListAdapter with kind 2. The menu toggles call it again.
     */
    @Throws(ApiException::class)
    private fun loadPhotoListJson(response: String?) {
        MixiGraphAPIParser.parsePhotoListJson(response ?: "", data, photoListMode)

        val recyclerView = findViewById<RecyclerView>(R.id.my_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val items = data.items
        recyclerView.adapter = if (photoListMode) {
            adapterProvider.createAdapter(
                this, items, AlbumItemClickAdapter(1, this)
            )
        } else {
            AlbumListAdapter(this, items, AlbumItemClickAdapter(2, this))
        }
    }

    /**
     * Closes the progress dialog before any check, so the dialog is gone even when this throws.
     * The reply is accepted only if the status line contains "200 OK".
     */
    @Throws(ApiException::class)
    fun onAlbumResponse(body: String?, requestLocation: MixiUrl, headerLine: String?) {
        progressDialog.value.close()

        if (TkConfig.getDebugMode()) {
            IOUtil.dumpFileToInternalStorageAppFilesDirectory("20_photo_response.txt", body)
        }
        if (headerLine == null || !headerLine.contains("200 OK")) {
            MixiUtils.logSelectItemEvent("/error/album_picker/_failed_to_fetch")
            throw ApiException("アルバムが取得できませんでした…")
        }
        // Set only after the status check, so a failed fetch keeps the earlier body for the view
        // toggle.
        lastResponse = body

        // Exact match with the literal that fetchAlbumList requests; any other URL is treated as a
        // photo list.
        if (requestLocation.url == "https://api.mixi-platform.com/2/photo/albums/@me/@self") {
            MixiGraphAPIParser.parsePhotoAlbumJson(body ?: "", data)

            val recyclerView = findViewById<RecyclerView>(R.id.my_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(this)
            val items = data.items
            MyLog.dd("size=${items.size}")
            recyclerView.adapter =
                adapterProvider.createAdapter(this, items, AlbumItemClickAdapter(0, this))
        } else {
            loadPhotoListJson(body)
        }
    }

    /**
     * The result depends first on mode and then, in photo mode, on the item type.
     */
    private fun onItemSelected(item: ListItem) {
        when (mode) {
            AdContainer.MushroomAlbum -> {
                // Opens this same activity with URL and TITLE, which sends the child into
                // MushroomAlbumPhoto mode; linkText "123" gives .../mediaItems/@me/@self/123.
                val resultIntent = Intent(this, AlbumPhotoPicker::class.java)
                resultIntent.putExtra(
                    "URL",
                    "https://api.mixi-platform.com/2/photo/mediaItems/@me/@self/${item.linkText}"
                )
                resultIntent.putExtra("TITLE", item.title)
                photoLauncher.launch(resultIntent, null)
            }

            // Returns the album's id (linkText) and name (title) straight to the caller.
            AdContainer.AlbumSelect -> {
                val albumId = item.linkText
                val albumName = item.title
                MyLog.d("selected album id[$albumId], name[$albumName]")

                val intent = Intent()
                intent.putExtra("ALBUM_ID", albumId)
                intent.putExtra("ALBUM_NAME", albumName)
                setResult(RESULT_OK, intent)
                finish()
            }

            else -> {
                // Reached in MushroomAlbumPhoto mode. ALBUM_LIST items offer three quote choices
                // in a dialog; any other item returns its body at once.
                when (item.type) {
                    ElementKind.ALBUM_LIST -> {
                        // 写真を引用

                        // 小サイズか大サイズか選択する
                        val selections = arrayOf("写真(小)を日記に引用する", "写真(大)を日記に引用する", "URLを引用する")
                        val dlg = AlertDialog.Builder(this)
                        dlg.setItems(selections, DialogClickListener2(item, 2, this))
                        dlg.create()
                        dlg.show()
                    }

                    else -> {
                        // A parent picker's photoLauncher receives this result and adds its own
                        // title as a prefix.
                        val intent = Intent()
                        intent.putExtra("NEXT", item.body)
                        intent.putExtra("TITLE", pickerTitle)
                        setResult(RESULT_OK, intent)

                        finish()
                    }
                }
            }
        }
    }

    /**
     * Config and orientation are set before super.onCreate. Window features must be requested
     * before setContentView adds content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppSetupUtils.initAppConfig(this)
        requestedOrientation = AppSettings.screenOrientation

        super.onCreate(savedInstanceState)

        supportRequestWindowFeature(Window.FEATURE_PROGRESS)
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS)

        setContentView(R.layout.album_picker)

        val action = intent.action
        MyLog.i("AlbumPhotoPicker#onCreate [$action]")
        // The intercept action gives the album list with replace_key; the albumselect action
        // returns an album; any other action needs URL and TITLE to show photos.
        if (action != null && action == "com.adamrocker.android.simeji.ACTION_INTERCEPT") {
            // マッシュルームIME経由で起動
            replaceKey = intent.getStringExtra("replace_key")

            mode = AdContainer.MushroomAlbum
        } else if (action != null && action == "jp.quasatro.android.tkmixiviewer.albumselect") {
            // アルバムを選択する
            mode = AdContainer.AlbumSelect
        } else {
            url = intent.getStringExtra("URL")
            pickerTitle = intent.getStringExtra("TITLE")

            MyLog.d(" url[$url]")
            MyLog.d(" title[$pickerTitle]")

            if (url != null && pickerTitle != null) {
                mode = AdContainer.MushroomAlbumPhoto

                // The !! throws if the theme provides no action bar.
                supportActionBar!!.title = pickerTitle
            }
        }

        // Read before fetchByMode, so the first photo render already uses the saved view mode.
        photoListMode =
            PreferenceManager.getDefaultSharedPreferences(MyContext.getContext())
                .getBoolean("AlbumPhotoPickerPhotoListMode", false)

        fetchByMode()
    }

    /**
     * apply() writes to SharedPreferences in the background; the in-memory field is already
     * updated.
     */
    private fun savePhotoListMode() {
        val context = MyContext.getContext()
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        pref.edit()
            .putBoolean("AlbumPhotoPickerPhotoListMode", photoListMode)
            .apply()
    }

    /**
     * The list and thumbnail items exist only in photo mode, with order 0 and 1; cancel uses order
     * 2 so it sorts after them.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (mode == AdContainer.MushroomAlbumPhoto) {
            var i = 0
            menu.add(Menu.NONE, MENU_ALBUM_PHOTO_PICKER_LIST_MODE, i++, "リスト表示")
            menu.add(Menu.NONE, MENU_ALBUM_PHOTO_PICKER_THUMB_MODE, i++, "サムネイル表示")
        }

        var i = 2
        menu.add(Menu.NONE, MENU_CLOSE, i++, "キャンセル")

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the option that switches away from the current view is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (mode == AdContainer.MushroomAlbumPhoto) {
            menu.findItem(MENU_ALBUM_PHOTO_PICKER_LIST_MODE).isVisible = !photoListMode
            menu.findItem(MENU_ALBUM_PHOTO_PICKER_THUMB_MODE).isVisible = photoListMode
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // リスト表示
            MENU_ALBUM_PHOTO_PICKER_LIST_MODE -> {
                photoListMode = true
                savePhotoListMode()
                // 再表示
                try {
                    // Redraws from the cached body without a network call; a parse failure is
                    // ignored and the menu event still counts as handled.
                    loadPhotoListJson(lastResponse)
                } catch (ignored: ApiException) {
                }
                true
            }

            // サムネイル表示
            MENU_ALBUM_PHOTO_PICKER_THUMB_MODE -> {
                photoListMode = false
                savePhotoListMode()
                // 再表示
                try {
                    loadPhotoListJson(lastResponse)
                } catch (ignored: ApiException) {
                }
                true
            }

            // キャンセル
            MENU_CLOSE -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows a progress dialog before each request; onAlbumResponse closes it. The work runs in
     * lifecycleScope, so destroying the activity cancels it. Other modes fetch nothing.
     */
    fun fetchByMode() {
        when (mode) {

            AdContainer.MushroomAlbum, AdContainer.AlbumSelect -> fetchAlbumList()


            AdContainer.MushroomAlbumPhoto -> {
                progressDialog.value.show(this, "フォトアルバムを取得しています")
                val request = MixiApiClient(
                    url!!, HttpMethod.Get, AppUtilityHandler(11),
                    requestClient.value as RequestClient
                )
                lifecycleScope.launch {
                    ElneTiaCollector(request, this@AlbumPhotoPicker).collect()
                }
            }

            else -> {}
        }
    }

    private fun fetchAlbumList() {
        progressDialog.value.show(this, "写真一覧を取得しています")
        val request = MixiApiClient(
            "https://api.mixi-platform.com/2/photo/albums/@me/@self",
            HttpMethod.Get, AppUtilityHandler(11), requestClient.value as RequestClient
        )
        lifecycleScope.launch {
            ElneTiaCollector(request, this@AlbumPhotoPicker).collect()
        }
    }

    companion object {

        // options menu
        private const val MENU_CLOSE = 5
        /**
         * Option-menu item ids, also checked in onPrepareOptionsMenu and onOptionsItemSelected.
         */
        private const val MENU_ALBUM_PHOTO_PICKER_LIST_MODE = 149
        private const val MENU_ALBUM_PHOTO_PICKER_THUMB_MODE = 150

        /**
         * Row taps are ignored unless the current adapter implements MyRowAdapterInterface;
         * otherwise the row at position goes to onItemSelected.
         */
        @JvmStatic
        fun onRowClick(picker: AlbumPhotoPicker, position: Int) {
            val recyclerView = picker.findViewById<RecyclerView>(R.id.my_recycler_view)
            MyLog.i("** OnClick at [$position]")

            if (recyclerView.adapter is MyRowAdapterInterface) {
                val item = (recyclerView.adapter as MyRowAdapterInterface).items[position]
                picker.onItemSelected(item)

            }
        }
    }
}
