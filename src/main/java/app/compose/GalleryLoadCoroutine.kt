package app.compose

import tkmv.R

import android.widget.GridView
import app.base.BaseActivity
import app.io.MessageRepository
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** ギャラリー画像一覧を非同期でロードする coroutine */
internal class GalleryLoadCoroutine(
    val host: MessageRepository,
) {
    /**
     * The dialog is shown before the IO load. It is closed after the adapter is set, or when no list is loaded.
     */
    suspend fun load() {
        host.progressDialog.show(host.primary as BaseActivity, "Loading...")

        @Suppress("UNCHECKED_CAST")
        val list = withContext(Dispatchers.IO, ImageListLoader(host, null) as suspend CoroutineScope.() -> ArrayList<Uri>?)
        if (list == null) {
            host.progressDialog.close()
            return
        }
        val gridView = (host.primary as BaseActivity).findViewById<GridView>(R.id.gallery_grid)

        // A new adapter starts with empty selectedIds, so earlier selections are lost.
        val adapter = GalleryImageAdapter(host.primary as BaseActivity, list)
        gridView.adapter = adapter

        host.progressDialog.close()
    }
}
