/*
 * Shows a list of BbsComment entries in a RecyclerView, one row per comment with number, nickname,
 * date, body, avatar, up to three images and a like count. onCreateViewHolder inflates a row and
 * caches its views in a PageItemViewHolder. onBindViewHolder fills those views from the item at
 * the position, styled with TextZoomSettings sizes and Theme colors. bindImage either shows a
 * cached bitmap at once, or blanks the view, makes it invisible and starts an ImageLoadRequest.
 * openImageViewer opens a URL in ImageViewerActivity.
 */
package app.ui.handlers

import tkmv.R

import app.activity.BitmapCache
import app.activity.TextZoomSettings
import app.image.ImageLoadRequest
import app.loader.AndroidHelper
import app.viewer.ClickActionListener
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkUtil
import tkmv.model.BbsComment
import tkmv.model.Theme
import tkmv.ui.ImageViewerActivity

/**
 * getItemCount and onBindViewHolder read items directly, so changes to this list show in the view
 * only after the adapter is notified.
 */
class ItemListAdapter(
    private val activity: androidx.appcompat.app.AppCompatActivity, 
    val items: ArrayList<BbsComment>
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    val imageGetter: android.text.Html.ImageGetter? = null
    private val inflater = activity.getSystemService("layout_inflater") as android.view.LayoutInflater

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.a_detail_item_title_selectable, null)
        val holder = PageItemViewHolder(view)
        holder.firstImage = view.findViewById(R.id.item_thumbnail) as android.widget.ImageView
        holder.firstText = view.findViewById(R.id.item_title) as android.widget.TextView
        holder.secondText = view.findViewById(R.id.item_subtitle) as android.widget.TextView
        holder.thirdText = view.findViewById(R.id.item_date) as android.widget.TextView
        holder.fourthText = view.findViewById(R.id.item_count) as android.widget.TextView
        holder.secondImage = view.findViewById(R.id.item_icon) as android.widget.ImageView
        holder.thirdImage = view.findViewById(R.id.item_badge) as android.widget.ImageView
        holder.fourthImage = view.findViewById(R.id.item_avatar) as android.widget.ImageView
        holder.fifthText = view.findViewById(R.id.item_footer) as android.widget.TextView
        holder.extraView = view.findViewById(R.id.item_divider) as android.view.View

        // A single ClickActionListener, built with this adapter, the row and the holder, handles
        // taps on all three content images; the avatar and text views get no listener here.
        val clickListener = ClickActionListener(this, view, holder, 8)
        holder.secondImage.setOnClickListener(clickListener)
        holder.thirdImage.setOnClickListener(clickListener)
        holder.fourthImage.setOnClickListener(clickListener)

        return holder
    }

    override fun onBindViewHolder(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as PageItemViewHolder
        // A position past the end of items leaves the recycled row showing whatever it was last
        // bound to.
        if (position >= items.size) return

        val item = items[position]

        // オリジナル番号表示
        val commentNo = item.commentNo
        val title = holder.firstText
        // A comment number of zero or below hides the number line; for example, 12 is shown as
        // [12].
        if (commentNo <= 0) {
            title.visibility = android.view.View.GONE
        } else {
            title.visibility = android.view.View.VISIBLE
            title.text = "[" + item.commentNo + "]"
            val textSize = TextZoomSettings.textSizeSmall
            title.textSize = textSize
            title.visibility = android.view.View.VISIBLE
            title.setTextColor(Theme.dateTextColor)
        }

        // ユーザ名表示
        val nickname = item.user.nickname
        val subtitle = holder.secondText
        // A null nickname hides the name line; otherwise the name is rendered through
        // setTextWithImages and kept to one line.
        if (nickname == null) {
            subtitle.visibility = android.view.View.GONE
        } else {
            subtitle.visibility = android.view.View.VISIBLE
            AndroidHelper.setTextWithImages(subtitle, nickname, this.imageGetter)
            subtitle.setTextColor(Theme.titleTextColor)
            val textSize = TextZoomSettings.textSizeMedium
            subtitle.textSize = textSize
            subtitle.setLines(1)
            subtitle.gravity = android.view.Gravity.FILL
        }

        // 投稿日時表示
        val createDate = item.createDate
        // The date and the body have no hide branch, so they are set on every bind.
        val dateStr = holder.thirdText
        dateStr.text = createDate
        val dateSize = TextZoomSettings.textSizeSmall
        dateStr.textSize = dateSize
        dateStr.setTextColor(Theme.dateTextColor)

        val countSize = TextZoomSettings.textSizeMedium
        val countStr = holder.fourthText
        countStr.textSize = countSize
        countStr.visibility = android.view.View.VISIBLE
        countStr.setTextColor(Theme.bodyTextColorValue)
        AndroidHelper.setTextWithImages(countStr, item.body, this.imageGetter)

        val itemCount = items.size
        val divider = holder.extraView
        val nextIndex = position + 1
        // The divider shows under every row except the last: with 5 items, positions 0 to 3 show
        // it and position 4 hides it.
        if (nextIndex < itemCount) {
            divider.visibility = android.view.View.VISIBLE
            divider.setBackgroundColor(Theme.listDividerColor)
        } else {
            divider.visibility = android.view.View.GONE
        }

        // This is 1 dp in pixels, used as the margin on all four sides of each bound image.
        val pxVal = TkUtil.dipToPixel(activity, 1)
        val user = item.user

        // アイコン
        val thumbUrl = user.iconUrl
        // The avatar is sized 44 dp square and passed 96 as its thumbnail value; the three content
        // images below use 200 dp and 0.
        this.bindImage(holder.firstImage, thumbUrl, pxVal, 44, 96)

        // 画像
        val imgUrl1 = item.imageUrl1
        this.bindImage(holder.secondImage, imgUrl1, pxVal, 200, 0)
        val imgUrl2 = item.imageUrl2
        this.bindImage(holder.thirdImage, imgUrl2, pxVal, 200, 0)
        val imgUrl3 = item.imageUrl3
        this.bindImage(holder.fourthImage, imgUrl3, pxVal, 200, 0)

        // 「イイネ」数表示
        val commentNoVal = item.commentNo
        val footer = holder.fifthText
        // The like line needs both a positive comment number and a positive iineCount, so a
        // comment numbered 0 hides it even when it has likes.
        if (commentNoVal <= 0 || item.iineCount <= 0) {
            footer.visibility = android.view.View.GONE
        } else {
            footer.visibility = android.view.View.VISIBLE
            footer.text = item.iineCount.toString() + "\u4eba\u304c\u30a4\u30a4\u30cd\uff01"
            val footerSize = TextZoomSettings.textSizeSmall
            footer.textSize = footerSize
            footer.setTextColor(Theme.dateTextColor)
        }
    }

    /**
     * A null URL hides the view and clears its tag. Otherwise the view is sized to padDp square in
     * pixels and given pxVal margins, whether its bitmap came from the cache or is still loading.
     */
    private fun bindImage(view: android.widget.ImageView, urlStr1: String?, pxVal: Int, padDp: Int, thumbVal: Int) {
        if (urlStr1 != null) {
            // The tag is replaced with this URL on every bind, overwriting the one left from a
            // recycled row's earlier item.
            view.tag = urlStr1
            var bmap = BitmapCache.get(urlStr1)
            if (bmap != null) {
                view.setImageBitmap(bmap)
                view.visibility = android.view.View.VISIBLE
            } else {
                // Clearing the bitmap stops a recycled row from showing the previous item's image;
                // INVISIBLE keeps its layout space.
                view.setImageBitmap(null)
                view.visibility = android.view.View.INVISIBLE
                // Any failure while starting the request is logged and swallowed, leaving the view
                // blank and invisible.
                try {
                    ImageLoadRequest(activity, view, null, urlStr1, thumbVal).start()
                } catch (e: Throwable) {
                    MyLog.e(e)
                }
            }

            // The cast requires margin-capable layout params on these image views and throws
            // otherwise.
            val params = view.layoutParams as android.view.ViewGroup.MarginLayoutParams
            val sizePx = TkUtil.dipToPixel(activity, padDp)
            params.height = sizePx
            params.width = sizePx
            val marginVal = pxVal
            params.leftMargin = marginVal
            params.topMargin = marginVal
            params.rightMargin = marginVal
            params.bottomMargin = marginVal
            view.layoutParams = params
        } else {
            // The tag becomes an empty string, so the view no longer refers to an earlier item's
            // URL.
            view.tag = ""
            view.visibility = android.view.View.GONE
        }
    }

    /**
     * Starts ImageViewerActivity with the URL parsed into the intent's data Uri.
     */
    fun openImageViewer(url: String) {
        val intent = android.content.Intent(activity, ImageViewerActivity::class.java)
        intent.data = android.net.Uri.parse(url)
        activity.startActivity(intent)
    }
}
