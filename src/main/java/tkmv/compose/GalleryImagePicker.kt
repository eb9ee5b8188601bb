/*
 * Shows a grid of gallery images for picking several at once. onCreate starts loading the images
 * in a coroutine on the lifecycle scope, then binds the grid's item clicks and the OK and cancel
 * buttons. updateTitleAndButton reads the selected ids from the grid's adapter to show the count
 * out of 20 in the title. It enables OK only when at least one image is selected.
 */
package tkmv.compose

import tkmv.R

import android.os.Bundle
import android.widget.Button
import android.widget.GridView
import app.base.BaseActivity
import app.io.MessageRepository
import app.compose.GalleryLoadCoroutine
import jp.quasatro.util.MyLog
import kotlinx.coroutines.launch
import app.compose.GalleryImageAdapter
import app.compose.GalleryItemClickListener
import app.tracking.MixiUtils
import app.viewer.MultiClickListener
import app.viewer.MultiScreenClickListener

class GalleryImagePicker : BaseActivity() {

    fun updateTitleAndButton() {
        val formatString = getString(R.string.gallery_title)
        // The adapter may be null when none is attached yet; the selection then counts as empty.
        val adapter = findViewById<GridView>(R.id.gallery_grid).adapter as GalleryImageAdapter?
        val selectedIds = adapter?.selectedIds ?: listOf()

        // 選択枚数をタイトルに表示する
        title = "$formatString [${selectedIds.size}/20]"

        // OK stays disabled until at least one id is selected.
        findViewById<Button>(R.id.btn_compose_ok).isEnabled = selectedIds.isNotEmpty()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_image_picker)

        MyLog.d("GalleryImagePicker.onCreate")


        // 画像一覧を非同期で読み込む
        val messageRepository = MessageRepository(this, 19)
        // Loading runs in a coroutine, so onCreate goes on binding listeners without waiting for
        // the images.
        MixiUtils.getLifecycleScope(messageRepository.primary as BaseActivity).launch {
            GalleryLoadCoroutine(messageRepository).load()
        }

        // イベントのバインディング
        val gridview = findViewById<GridView>(R.id.gallery_grid)
        gridview.onItemClickListener = GalleryItemClickListener(
            gridview,
            this
        )

        findViewById<Button>(R.id.btn_compose_ok).setOnClickListener(
            MultiClickListener(
                gridview,
                4,
                this
            )
        )

        findViewById<Button>(R.id.btn_gallery_cancel).setOnClickListener(
            MultiScreenClickListener(
                4,
                this
            )
        )

        // Called once at the end so the title and the disabled OK button are right before any
        // selection or load result.
        updateTitleAndButton()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }


}
