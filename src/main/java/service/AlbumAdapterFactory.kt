package service

import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import tkmv.model.ListItem

/**
 * Makes the list adapter that shows album and photo rows (a MyRowAdapterInterface), with
 * [listener] called with the clicked row's position.
 */
interface AlbumAdapterFactory {
    fun createAdapter(activity: BaseActivity, items: ArrayList<ListItem>, listener: (Int) -> Unit): RecyclerView.Adapter<*>
}
