/*
 * Builds grid cells for a list of image URIs. Each cell is either recycled or newly inflated, and
 * is sized to 95 dp square. Its thumbnail loads in the activity's lifecycleScope, and its preview
 * overlay shows only for positions in selectedIds. GalleryItemClickListener edits selectedIds and
 * calls notifyDataSetChanged, and this adapter reads the set on every redraw.
 */
package app.compose

import tkmv.R

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.base.BaseActivity
import jp.quasatro.util.TkUtil
import kotlinx.coroutines.launch

/** ギャラリーのグリッド一覧用 BaseAdapter */
internal class GalleryImageAdapter(
    val activity: BaseActivity,
    val uris: ArrayList<Uri>,
) : BaseAdapter() {
    val contentResolver: ContentResolver

    // どの画像が選択されたかを保持するための配列
    val selectedIds = ArrayList<Int>()     // int

    init {
        this.contentResolver = this.activity.contentResolver
    }

    override fun getCount(): Int {
        return this.uris.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        var convertView: View? = convertView

        val holder: ImagePreviewHolder
        // The holder is stored as the view's tag, so recycled cells reuse their view lookups.
        if (convertView == null) {
            // 新しく作成
            convertView =
                (
                    this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    ).inflate(R.layout.gallery_thumbnail, null)
            holder = ImagePreviewHolder()

            holder.thumbnail = convertView.findViewById<ImageView?>(R.id.imageview_thumbnail)
            holder.preview = convertView.findViewById<ImageView?>(R.id.imageview_preview)

            convertView.setTag(holder)
        } else {
            // 再利用
            holder = convertView.getTag() as ImagePreviewHolder
        }

        val px = TkUtil.dipToPixel(activity, 95)
        val py = TkUtil.dipToPixel(activity, 95)

        val layoutParams = AbsListView.LayoutParams(px, py)
        convertView.setLayoutParams(layoutParams)

        val srcUri = this.uris[position]

        // サムネイルをロード
        // サムネイルが変化した時だけロードする
        val iv = holder.thumbnail
        // The tag holds the URI string the view shows or is loading. A recycled cell that is still
        // bound to the same URI skips the reload, e.g. when scrolling back to an unchanged cell.
        val ivTag = iv!!.getTag() as String?
        if (ivTag == null || ivTag != srcUri.toString()) {
            // キャッシュにユニークキーはないのでImageViewに設定している画像のタグを使う

            iv.visibility = View.INVISIBLE
            // The tag is set before the load starts. ThumbnailLoaderCoroutine later compares it
            // with the request's path and applies the bitmap only on a match.
            iv.tag = srcUri.toString()

            // 上書き前にnullにする
            iv.setImageBitmap(null)

            val pr =
                ImageLoadRequest(convertView, this.contentResolver, iv, srcUri, px, py)

            // 非同期でサムネイル画像をロード
            activity
                .lifecycleScope
                .launch {
                    ThumbnailLoaderCoroutine(pr).load()
                }
        }

        // プレビューを設定
        val ivPreview = holder.preview
        // Runs on every getView, even when no reload happened, so a selection change shows after
        // notifyDataSetChanged.
        ivPreview!!.visibility = if (this.selectedIds.contains(position)) View.VISIBLE else View.GONE

        return convertView
    }
}
