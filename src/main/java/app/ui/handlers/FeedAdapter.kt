/*
 * Binds a list of ListItem entries to RecyclerView rows built from one shared row layout,
 * switching between folder headers, ordinary entries and a profile notice panel with three
 * buttons. onCreateViewHolder inflates the row once, caches its child views in a
 * ListItemViewHolder and attaches the click handlers, and onBindViewHolder then restyles those
 * cached views on every bind. Read state drives colors: the title color comes from colorFor, fed
 * by counts parsed from the item URL or body and by ReadHistory lookups. Thumbnails go through
 * loadImage, which shows a cached bitmap at once or starts a background request. Notice buttons
 * are styled by setupNoticeButton from the item's hidden flag, a stored viewed timestamp and a
 * cached top-page file's modification time.
 */
package app.ui.handlers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import tkmv.R
import app.activity.AppSettings
import app.activity.BitmapCache
import app.activity.ReadHistory
import app.activity.TextZoomSettings
import androidx.appcompat.app.AppCompatActivity
import app.links.LinkHandler
import app.image.ImageLoadRequest
import app.image.ListItemViewHolder
import app.keymap.IconLoader
import app.loader.AndroidHelper
import app.tracking.MixiUtils
import app.toppage.MenuLongClickListener
import icon.IconType
import app.viewer.MainActivityBase
import app.viewer.MultiClickListener
import tkmv.core.uihelper.MyRowAdapterInterface
import app.viewer.util.ViewerUtils

import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.ElementGroup
import tkmv.model.Theme
import tkmv.model.ViewMode
import tkmv.parser.MZ3ParserUtil

import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.StorageUtil
import jp.quasatro.util.StringUtil
import jp.quasatro.util.TkUtil

/**
 * Rows are taken from items by position, so callers that change the list must call refresh.
 * listener may be null, but rows of type PROFILE_NOTICE dereference it in setupNoticeButton. The
 * two click lambdas are only checked for null here; the handlers built in onCreateViewHolder
 * receive this adapter.
 */
class FeedAdapter(
        private val listener: MainActivityBase?,
        private val activity: AppCompatActivity,
        override val items: ArrayList<ListItem>,
        val clickListener: ((Any?) -> Any)?,
        val longClickListener: ((Any?) -> Any)?,
        private val linkHandler: LinkHandler?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MyRowAdapterInterface {

    // 選択モード状態
    var selectionMode: Boolean = false

    /**
     * Inflater from the activity, reused for every row created in onCreateViewHolder.
     */
    private val inflater: LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Resource id of the theme's selectableItemBackground, resolved once in init and applied to
     * the inner lvItem view of every non-folder row.
     */
    private val selectableBackground: Int

    init {
        // set background resource for click cue feedback
        val outValue = TypedValue()
        val theme = activity.theme
        theme?.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        // resourceId stays 0 if the attribute did not resolve, which makes setBackgroundResource
        // clear the background rather than fail.
        selectableBackground = outValue.resourceId
    }

    companion object {

        /**
         * 既読色を決定
         */
        @JvmStatic
        fun colorFor(totalCommentCount: Int, readCommentCount: Int): Int {
            // Returns -1 to mean "keep the default color"; callers test for that sentinel before
            // calling setTextColor. -2 forces the date color regardless of the totals.
            return if (readCommentCount == -1) {
                // 未知->タイトルと同色
                -1
            } else if (readCommentCount == -2) {
                Theme.dateTextColor
            } else {
                // Worked examples: total 10 and read 10 give the date color, total 12 and read 10
                // give the emphasis color, and read 0 with total 0 also counts as already read.
                if (totalCommentCount <= readCommentCount) {
                    // 過去の既読->日付と同色
                    Theme.dateTextColor
                } else {
                    // 未読の新着->インパクトのある色
                    Theme.emphasisTextColor
                }
            }
        }
    }

    /** Redraws every row after the list changed. */
    fun refresh() = notifyDataSetChanged()

    /**
     * Only the list size counts; extra header or footer rows do not exist here.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Every view touched in one branch is reset in the other branches, because recycled holders
     * keep whatever the previous bind left behind; any new field set here needs a matching reset
     * on the other path.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // UI更新
        val vh = holder as ListItemViewHolder

        // 範囲外を表示した場合は何もしない
        if (position >= items.size) return

        // The row position indexes straight into items, which is also used below to look at
        // position + 1.
        val item = items[position]

        AndroidHelper.setTextWithImageTags(activity, vh.titleText, item.title, null)

        // In selection mode a check icon appears only on new BASIC_ELEMENT rows; other rows use
        // INVISIBLE so titles stay aligned, while outside selection mode GONE frees the space.
        if (selectionMode) {
            if (item.type == ElementKind.BASIC_ELEMENT && item.isNew) {
                vh.badgeImage.visibility = View.VISIBLE
                vh.badgeImage.setImageDrawable(IconLoader.loadIcon(activity, IconType.CHECK))
            } else {
                vh.badgeImage.visibility = View.INVISIBLE
            }
        } else {
            vh.badgeImage.visibility = View.GONE
        }

        // Each bind stamps the item with the current time, so the value changes whenever the row
        // scrolls back on screen.
        item.timestamp = System.currentTimeMillis()
        // Large icons unless a font size below 100 is set; -1 (unset) and values of 100 or more
        // both give true, while 90 gives false.
        val largeIcon = !(AppSettings.fontSize != -1 && AppSettings.fontSize < 100)
        val margin = TkUtil.dipToPixel(activity, 1)
        val lp: ViewGroup.MarginLayoutParams

        // サムネイル画像
        val thumbImage = vh.thumbImage
        val imageUrl = item.imageUrl
        // The thumbnail size depends on the item type, e.g. 60 for comments and 24 for any type
        // not listed, and the same 1-dip margin goes on all four sides.
        if (imageUrl != null) {
            loadImage(item, imageUrl, thumbImage, 96)

            lp = thumbImage.layoutParams as ViewGroup.MarginLayoutParams
            val size = TkUtil.dipToPixel(activity, when (item.type) {
                ElementKind.PROFILE_NOTICE -> 44
                ElementKind.COMMENT_ELEMENT -> 60
                ElementKind.MIXI_CHECK -> 100
                else -> 24
            })

            lp.width = size
            lp.height = size
            lp.bottomMargin = margin
            lp.topMargin = margin
            lp.rightMargin = margin
            lp.leftMargin = margin
            thumbImage.layoutParams = lp
        } else {
            // Replacing the tag with an empty string keeps a stale async load that matches on the
            // old URL tag from filling this recycled view.
            thumbImage.tag = ""
            thumbImage.visibility = View.GONE
        }

        //
        // バッジアイコン
        //
        val badgeImage = vh.iconImage
        // The badge icon is chosen from item.order, while the title's left icon below uses
        // item.number; a result of 0 hides the badge.
        val iconId = MixiUtils.mapIconResIdToVariant(item.order, AppSettings.iconSet, largeIcon)
        if (iconId != 0) {
            try {
                badgeImage.visibility = View.VISIBLE
                badgeImage.setImageResource(iconId)
            } catch (e: OutOfMemoryError) {
                MyLog.e(e)
            }

        } else {
            badgeImage.visibility = View.GONE
        }

        // Folder rows act as section headers: a gradient background, large centered text and no
        // date, body, count, divider or photo.
        if (item.isFolderType) {
            //
            // 以下はフォルダタイプ
            //
            val titleView = vh.titleText
            vh.titleText.visibility = View.VISIBLE
            vh.dateText.visibility = View.VISIBLE
            @Suppress("DEPRECATION")
            titleView.setBackgroundDrawable(Theme.categoryGradient)

            // While the top menu is in move mode, the row at the last context-menu position is
            // drawn in red to mark the entry being moved.
            if (listener != null && listener.mTopMenuMoveMode && position == listener.mLastSelectedContextMenuInfoPosition) {
                titleView.setTextColor(Color.RED)
            } else {
                titleView.setTextColor(Color.BLACK)
            }
            titleView.textSize = TextZoomSettings.textSizeLarge
            titleView.gravity = Gravity.CENTER_VERTICAL

            // タイトルの左側アイコン
            val leftIconId = MixiUtils.mapIconResIdToVariant(item.number, AppSettings.iconSet, largeIcon)

            // 右端にリンク開きシンボルを入れる
            val rightResId: Int
            // No arrow is drawn without a listener, for the location already shown, or when the
            // item has no URL.
            if (listener == null
                    || listener.mCurrentLocation.url == item.url
                    || item.url.isNullOrEmpty()) {
                rightResId = 0

            } else {
                // External-browser and Custom Tabs items get the external-link symbol; other
                // groups get the community arrow and everything else the plain arrow, each in the
                // large or small variant.
                when (item.viewType) {
                    ViewMode.ViewWithExternalBrowser,
                    ViewMode.ViewWithCustomTabs -> rightResId = if (largeIcon) R.drawable.external_l else R.drawable.external_s
                    else -> rightResId = if (item.type == ElementKind.GROUP) {
                        if (largeIcon) R.drawable.ic_right_comm_l else R.drawable.ic_right_comm_s
                    } else {
                        if (largeIcon) R.drawable.ic_right_l else R.drawable.ic_right_s
                    }
                }
            }

            try {
                titleView.setCompoundDrawablesWithIntrinsicBounds(leftIconId, 0, rightResId, 0)
            } catch (e: OutOfMemoryError) {
                MyLog.e(e)
            }


            vh.dateText.visibility = View.GONE
            vh.commentText.visibility = View.GONE
            vh.commentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            vh.countText.visibility = View.GONE
            vh.countText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            // divider is nullable in the holder and asserted here; a layout without R.id.divider
            // would throw on every folder row.
            vh.divider!!.visibility = View.GONE

            vh.photoImage.visibility = View.GONE
            vh.photoImage.tag = "dummy tag"

            vh.countLabel.visibility = View.GONE

            // フォルダ行のパディングを小さくする
            holder.itemView.setPadding(0, 2, 0, 2)


        } else {
            //
            // 以下はフォルダ以外
            //
            //
            // タイトル
            //

            if (item.title.isEmpty() && item.date.isEmpty()) {
                // A row with neither title nor date collapses both views instead of leaving an
                // empty line.
                vh.titleText.visibility = View.GONE
                vh.dateText.visibility = View.GONE
            } else {
                vh.titleText.visibility = View.VISIBLE
                vh.dateText.visibility = View.VISIBLE
            }


            val dateColor: Int = Theme.bodyTextColorValue

            // 既読管理の対象外の場合のタイトル色
            val defaultColor: Int = Theme.titleTextColor

            // 既読色（-1 は既読管理の対象外）
            val titleColor: Int

            // Hidden items always use the emphasis color and skip URL-based read tracking.
            if (item.isHidden) {
                titleColor = Theme.emphasisTextColor
            } else {
                val url = item.url
                // Topic, poll and event pages take the total comment count from the URL's
                // comment_count parameter first, or else from a number in parentheses in the body.
                if (Regex("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*").matches(url)) {
                    val rc: Int
                    // 新着コメントか？
                    val tc: Int
                    if ((item.url?.contains("comment_count=") == true)) {
                        // URL中にある
                        val commentCount =
                                StringUtil.extractMatchStringNN("[?&]comment_count=([0-9]+)", item.url, "-1")
                        // tc ends as -1 when extraction falls back to the "-1" passed in, and read
                        // tracking is then skipped.
                        tc = Integer.parseInt(commentCount)
                    } else {
                        val commentCount =
                                StringUtil.extractMatchStringNN(".*\\(([0-9]+)\\)", item.body, "-1")
                        tc = Integer.parseInt(commentCount)
                    }

                    // Read tracking needs both a positive topic id and a known count; otherwise rc
                    // is -1 and the default color applies. For example, tc 15 against 12 stored
                    // reads gives the emphasis color.
                    val topicId = MZ3ParserUtil.extractTopicIdFromBbsUrl(url)

                    // 既読管理
                    rc = if (topicId > 0 && tc != -1) {
                        val readCommentCount = ReadHistory.getTopicCount(topicId)
                        colorFor(tc, readCommentCount)
                    } else {
                        // 非対応
                        -1
                    }

                    titleColor = rc
                } else if (Regex("https?://mixi\\.jp/view_voice\\.pl.*").matches(url)) {
                    // For these pages the total comes from item.index rather than the URL, and -1
                    // there disables read tracking.
                    val c = item.index

                    val idPair = ViewerUtils.parseOwnerAndPostTime(url)

                    val rc: Int
                    rc = if (idPair != null && c != -1) {
                        val readCommentCount = ReadHistory.getContentCount(idPair.ownerId, idPair.id)
                        colorFor(c, readCommentCount)
                    } else {
                        // 非対応
                        -1
                    }
                    titleColor = rc
                } else if (Regex("https?://mixi\\.jp/view_diary\\.pl.*").matches(url)) {
                    val c = item.index

                    val idPair = ViewerUtils.parseOwnerAndId(url)

                    val rc: Int
                    rc = if (idPair != null && c != -1) {
                        val readCommentCount = ReadHistory.getVoiceCount(idPair.ownerId, idPair.id)
                        colorFor(c, readCommentCount)
                    } else {
                        // 非対応
                        -1
                    }
                    titleColor = rc
                } else if (Regex("https?://news\\.mixi\\.jp/view_news\\.pl.*").matches(url)) {
                    // News entries have no counts, only a flag: flagged ones take the date color,
                    // and unflagged or unparsable ones keep the default.
                    val idPair = ViewerUtils.parseMediaIds(url)

                    if (idPair != null) {
                        if (ReadHistory.isFlagged(idPair.ownerId, idPair.id)) {
                            // 既読
                            titleColor = Theme.dateTextColor // 日付と同色
                        } else {
                            // 未読
                            titleColor = -1
                        }
                    } else {
                        // 非対応
                        titleColor = -1
                    }
                } else {
                    // URLs matching none of the patterns, including a null URL, keep the default
                    // title color.
                    titleColor = -1
                }
            }

            // タイトル色
            val titleView = vh.titleText
            titleView.setBackgroundResource(0)
            // -1 falls back to the theme title color; otherwise the read-state color from above is
            // used.
            titleView.setTextColor(if (titleColor != -1) titleColor else defaultColor)
            titleView.textSize = TextZoomSettings.textSizeMedium
            titleView.setLines(1)
            titleView.gravity = Gravity.FILL

            // タイトルの左側アイコン
            val leftIconId = MixiUtils.mapIconResIdToVariant(item.number, AppSettings.iconSet, largeIcon)

            try {
                titleView.setCompoundDrawablesWithIntrinsicBounds(leftIconId, 0, 0, 0)
            } catch (e: OutOfMemoryError) {
                MyLog.e(e)
            }


            //
            // 日時
            //
            val dateView = vh.dateText
            if (item.date.isNotEmpty()) {
                dateView.textSize = TextZoomSettings.textSizeSmall
                dateView.visibility = View.VISIBLE

                dateView.text = item.date
                dateView.setTextColor(Theme.dateTextColor)
            } else {
                dateView.visibility = View.GONE
            }


            //
            // 本文
            //
            val commentCountView = vh.commentText
            val divider = vh.divider // 区切り線

            commentCountView.textSize = TextZoomSettings.textSizeMedium
            commentCountView.visibility = View.VISIBLE

            // The body text view reuses titleColor when read state is known, so read and unread
            // rows differ in body color too; without read state it uses the body color.
            AndroidHelper.setTextWithImageTags(activity, commentCountView, item.body, linkHandler)
            commentCountView.setTextColor(if (titleColor != -1) titleColor else dateColor)


            //
            // 区切り線
            //
            // 次の行が無いか、次の行がフォルダ属性なら区切り線を出さない
            var hideDivider = true
            // The divider shows only when a following row exists and is not a folder, so the last
            // row and the row before a section header have none. For example, at position 4 in a
            // list of 5, no divider.
            val hasNextItem = position + 1 < items.size
            if (hasNextItem) {
                val nextItem = items[position + 1]
                if (!nextItem.isFolderType) {
                    hideDivider = false
                }
            }

            // Notice and check rows never show a divider even when the next row would allow it.
            if (item.type === ElementKind.PROFILE_NOTICE
                    || item.type === ElementKind.COMMUNITY_CHECK
                    || item.type === ElementKind.MIXI_CHECK
                    || hideDivider) {
                divider!!.visibility = View.GONE
            } else {
                // 区切り線表示
                divider!!.visibility = View.VISIBLE
                divider.setBackgroundColor(Theme.listDividerColor)
            }


            //
            // ２行目本文
            //
            val commentView = vh.countText
            // extra holds an optional second body line shown in the small date color; null hides
            // it.
            if (item.extra != null) {

                commentView.textSize = TextZoomSettings.textSizeSmall
                commentView.visibility = View.VISIBLE
                val extraBody = item.extra!!

                AndroidHelper.setTextWithImageTags(activity, commentView, extraBody, null)
                commentView.setTextColor(Theme.dateTextColor)
            } else {
                commentView.visibility = View.GONE
            }


            //
            // ホーム画像
            //
            val pictureSize = AppSettings.homePictureSize
            val thumbUrl = item.thumbUrl
            if (thumbUrl != null && thumbUrl.isNotEmpty()) {
                // A picture size setting of 0 shows only a small photo icon beside the title
                // instead of an image view.
                if (pictureSize == 0) {
                    // 画像は表示せず、タイトルの左側にアイコンを出す
                    try {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_small, 0, 0, 0)
                    } catch (e: OutOfMemoryError) {
                        MyLog.e(e)
                    }

                    vh.photoImage.visibility = View.GONE
                    vh.photoImage.tag = "dummy tag"
                } else {
                    // photoImageView
                    vh.photoImage.visibility = View.VISIBLE
                    val photoView = vh.photoImage

                    // Returns the cached bitmap or null; in the null case the image arrives later
                    // from the background request.
                    val bitmap = loadImage(item, thumbUrl, photoView, 0)

                    val lp = photoView.layoutParams as ViewGroup.MarginLayoutParams
                    @Suppress("DEPRECATION")
                    val display = activity.windowManager.defaultDisplay
                    @Suppress("DEPRECATION")
                    val width = display.width * 2 / 3 - TkUtil.dipToPixel(activity, 80)
                    // pictureSize is a percentage of that budget. With 480 px and a setting of 50
                    // the square view is 240 px on each side.
                    val size = width * pictureSize / 100
                    lp.width = size
                    lp.height = size
                    lp.bottomMargin = margin
                    lp.topMargin = margin
                    lp.rightMargin = margin
                    lp.leftMargin = margin
                    photoView.layoutParams = lp

                    // adjustImageSize is called in both cases; only the bitmap argument differs.
                    if (bitmap != null) {
                        AndroidHelper.adjustImageSize(photoView, bitmap, activity, item)
                    } else {
                        AndroidHelper.adjustImageSize(photoView, null, activity, item)
                    }
                }
            } else {
                vh.photoImage.tag = "dummy tag"
                vh.photoImage.visibility = View.GONE
            }

            // 下段
            if (item.name == null && item.tag == null) {
                vh.countLabel.visibility = View.GONE
            } else {
                // The lower line joins the name, the tag and an optional subtitle, each after its
                // own image tag, separated by two spaces. It is built when either name or tag is
                // non-null.
                val buf = StringBuilder()

                buf.append("[m:1001]").append(item.name)

                buf.append("  ").append("[m:1002]").append(item.tag)

                if (item.subtitle != null && item.subtitle!!.isNotEmpty()) {
                    buf.append("  ").append("[m:1003]").append(item.subtitle)
                }

                vh.countLabel.visibility = View.VISIBLE
                vh.countLabel.textSize = TextZoomSettings.textSizeSmall
                vh.countLabel.setTextColor(Theme.dateTextColor)
                AndroidHelper.setTextWithImageTags(activity, vh.countLabel, buf.toString(), null)
            }


            // Link rows override the settings above: 10-dip padding on all sides, hidden body,
            // forced divider and a larger title.
            if (item.type === ElementKind.URL_SELECTION) {
                //
                // リンク要素の時の専用処理
                //

                // 余白を入れる
                val padding = TkUtil.dipToPixel(listener, 10)
                holder.itemView.setPadding(padding, padding, padding, padding)

                // 本文は非表示
                commentCountView.visibility = View.GONE

                // 区切り線は表示
                divider.visibility = View.VISIBLE

                // タイトルの色を変える
                titleView.setTextColor(Theme.bodyTextColorValue)

                // タイトルの文字サイズを拡大
                titleView.textSize = TextZoomSettings.textSizeLarge
            }

            // Notice messages move the title into the body view and clear the title, so the text
            // is shown once in the body style.
            if (item.type === ElementKind.NOTICE_MESSAGE) {
                //
                // 特殊メッセージの時の専用処理
                //

                titleView.text = ""

                // タイトルを本文欄に表示
                commentCountView.text = item.title

                // 本文を表示
                commentCountView.visibility = View.VISIBLE

                // タイトルの色を変える
                titleView.setTextColor(Theme.bodyTextColorValue)
            }

            // The selector is built once per holder and then reused. Later changes to the
            // background image or alpha do not rebuild it for holders that already have one.
            if (vh.selectorBackground == null) {
                val listSelector = StateListDrawable()
                listSelector.addState(
                        intArrayOf(android.R.attr.state_selected),
                        ColorDrawable(Theme.mainViewListBgColorForSelection))
                if (AppSettings.bgImagePath != null) {
                    // 背景画像がある場合は透過度を反映する
                    val c = Theme.mainViewListBgColorTranslucent
                    // With a background image, alpha is 255 minus the configured value; for
                    // example a setting of 55 gives alpha 200 over the translucent theme color.
                    val argb = Color.argb(
                            255 - AppSettings.bgImageAlpha,
                            Color.red(c),
                            Color.green(c),
                            Color.blue(c))
                    listSelector.addState(
                            intArrayOf(),
                            ColorDrawable(argb))
                } else {
                    listSelector.addState(
                            intArrayOf(),
                            ColorDrawable(Theme.mainViewListBgColor))
                }

                vh.selectorBackground = listSelector

            }
            // The state drawable colors the whole row, selected or not, while the inner lvItem
            // view below gets the ripple or highlight for touches.
            @Suppress("DEPRECATION")
            holder.itemView.setBackgroundDrawable(vh.selectorBackground)

            val userRow = holder.itemView.findViewById<View>(R.id.lvItem)
            userRow.setBackgroundResource(selectableBackground)


            // 全ての場合に線を引く
            holder.itemView.setPadding(0, 0, 0, TkUtil.dipToPixel(activity, 0.5f).toInt())
        }

        // プロフィールお知らせ枠の処理
        if (item.type === ElementKind.PROFILE_NOTICE) {
            // まずは親レイアウトを表示
            vh.container.visibility = View.VISIBLE

            // 親のコンテンツは不要
            vh.titleText.visibility = View.GONE
            // The PROFILE_NOTICE branch runs after the folder and non-folder branches, so it
            // overrides their visibility choices for this row type.
            vh.dateText.visibility = View.GONE
            vh.commentText.visibility = View.GONE
            vh.countText.visibility = View.GONE

            // 子の内容をボタンに設定
            var iineNotice: ListItem? = null
            var commentNotice: ListItem? = null
            var visitorNotice: ListItem? = null
            // Children are matched by menuId; with duplicates the last one wins, and a missing one
            // stays null, which setupNoticeButton shows with the first-page image.
            for (child in item.items) {
                when (child.menuId) {
                    ElementGroup.IineNotice ->
                        // いいね通知
                        iineNotice = child

                    ElementGroup.CommentNotice ->
                        // コメント通知
                        commentNotice = child

                    ElementGroup.VisitorNotice ->
                        // 訪問者通知
                        visitorNotice = child

                    else -> {
                    }
                }
            }

            // いいね
            MyLog.dd("イイネ通知:[" + iineNotice?.title + "][" + iineNotice?.isHidden + "]")
            // The three buttons are handled alike; they differ only in view ids, drawables and the
            // preference key of each viewed timestamp.
            var button = holder.itemView.findViewById<View>(R.id.topBtnNoticeIine) as Button
            var textView = holder.itemView.findViewById<View>(R.id.topTxtNoticeIineUnreadCount) as TextView
            setupNoticeButton(button, textView, iineNotice, R.drawable.btn_main_first_iine, R.drawable.btn_main_before_iine, R.drawable.btn_main_iine, "NoticeViewedHtmlTimestampForIine")

            // コメント
            MyLog.dd("コメント通知:[" + commentNotice?.title + "][" + commentNotice?.isHidden + "]")
            button = holder.itemView.findViewById<View>(R.id.topBtnNoticeComment) as Button
            textView = holder.itemView.findViewById<View>(R.id.topTxtNoticeCommentUnreadCount) as TextView
            setupNoticeButton(button, textView, commentNotice, R.drawable.btn_main_first_comment, R.drawable.btn_main_before_comment, R.drawable.btn_main_comment, "NoticeViewedHtmlTimestampForComment")

            // 訪問者
            MyLog.dd("訪問者通知:[" + visitorNotice?.title + "][" + visitorNotice?.isHidden + "]")
            button = holder.itemView.findViewById<View>(R.id.topBtnNoticeVisitor) as Button
            textView = holder.itemView.findViewById<View>(R.id.topTxtNoticeVisitorUnreadCount) as TextView
            setupNoticeButton(button, textView, visitorNotice, R.drawable.btn_main_first_visitor, R.drawable.btn_main_before_visitor, R.drawable.btn_main_visitor, "NoticeViewedHtmlTimestampForVisitor")

            // パネルの高さを文字サイズに合わせる
            val layout = holder.itemView.findViewById<View>(R.id.panelMain) as LinearLayout
            val param = layout.layoutParams
            // The panel height follows the text size. For example, a medium size of 16 gives 43.2,
            // truncated to 43 before conversion.
            param.height = TkUtil.dipToPixel(listener, (TextZoomSettings.textSizeMedium * 2.7).toInt())
            layout.layoutParams = param

        } else {
            // まずは親レイアウトを非表示
            vh.container.visibility = View.GONE
        }

    }

    /**
     * Child views are looked up once here and cached on the holder, so onBindViewHolder never
     * calls findViewById for them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means layout parameters from the row's root element are not
        // applied against the RecyclerView.
        val view = inflater.inflate(R.layout.row_complex_list1, null)
        val holder = ListItemViewHolder(view)
        holder.badgeImage = view.findViewById(R.id.lvthumb)
        holder.titleText = view.findViewById(R.id.lvtop)
        holder.dateText = view.findViewById(R.id.lvbottom)
        holder.thumbImage = view.findViewById(R.id.ListItemViewHolder)
        holder.commentText = view.findViewById(R.id.lvcomment)
        holder.countText = view.findViewById(R.id.lvcomment2)
        holder.divider = view.findViewById(R.id.divider)
        holder.iconImage = view.findViewById(R.id.lvbadge)
        holder.photoImage = view.findViewById(R.id.lvphoto)
        holder.container = view.findViewById(R.id.panelMain)
        holder.countLabel = view.findViewById(R.id.lvcomment_label)

        // リスナ設定
        if (clickListener != null) {
            // Handlers are attached only when the matching lambda was supplied; each gets this
            // adapter and the holder so it can resolve the bound position later.
            view.setOnClickListener(MultiClickListener(this, 10, holder))
        }
        if (longClickListener != null) {
            view.setOnLongClickListener(MenuLongClickListener(this, 1, holder))
        }

        return holder
    }

    /**
     * 画像をキャッシュから読み込む。キャッシュに無ければバックグラウンドで読み込んで後から表示する。
     *
     * @return キャッシュから読み込んだbitmap
     */
    fun loadImage(item: ListItem, url: String, imageView: ImageView, limitSize: Int): Bitmap? {
        // タグを持たせておく
        imageView.tag = url

        // キャッシュにあればそこから読む
        val cachedBitmap = BitmapCache.get(url)
        // A cache hit shows the image at once and makes the view visible; the caller still
        // receives the bitmap for sizing.
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap)
            imageView.visibility = View.VISIBLE
        } else {
            // 読み込み中はINVISIBLEにしておく
            imageView.setImageBitmap(null)
            imageView.visibility = View.INVISIBLE

            try {
                // バックグラウンド読み込み（後からタグを使って画像を表示させる）
                val request = ImageLoadRequest(activity, imageView, item, url, limitSize)
                request.start()
            } catch (e: Throwable) {
                MyLog.e(e)
            }
        }
        // Non-null only on a cache hit; any exception while starting the background request is
        // logged and the view stays invisible and empty.
        return cachedBitmap
    }


    /**
     * Three background states exist: first page when the item is missing, the read image when it
     * is hidden, and the unread image otherwise. The count text is filled only for hidden items.
     */
    fun setupNoticeButton(
            button: Button,
            textView: TextView,
            item: ListItem?,
            resId1stPage: Int,
            resIdRead: Int,
            resIdUnread: Int,
            viewedTimestampKey: String) {
        // まずアイコンを設定
        if (item == null) {
            // 取得できなかった場合
            button.setBackgroundResource(resId1stPage)
        } else {
            if (item.isHidden) {
                button.setBackgroundResource(resIdRead)
            } else {
                button.setBackgroundResource(resIdUnread)
            }
        }

        // Requires a non-null listener; both click handlers come from that activity.
        val mainActivity = listener!!
        button.setOnClickListener(mainActivity.onClickProfileNotice)
        button.setOnLongClickListener(mainActivity.onLongClickProfileNotice)

        // 件数表示
        if (item != null && item.isHidden) {
            // The start time only feeds the elapsed-time log messages below.
            val start = System.currentTimeMillis()

            val context = MyContext.getContext()

            val viewedTimestamp = PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong(viewedTimestampKey, 0)

            // Compares the cached top-page file with the stored viewed timestamp, which defaults
            // to 0 when never stored.
            val cacheFile: File? = StorageUtil.getInternalStorageAppFilesDirectoryFile(activity, "toppage.html")
            if (cacheFile == null) {
                // キャッシュファイルが取得できない
                MyLog.wWithElapsedTime("toppage cache checked, null: {elapsed}ms", start)
                // Without a cache file the button shows the unread image and no count.
                button.setBackgroundResource(resIdUnread)
                textView.text = ""

            } else if (cacheFile.exists() && cacheFile.lastModified() <= viewedTimestamp) {
                // 確認済みのキャッシュの場合（未読なし状態）
                MyLog.dWithElapsedTime("toppage cache checked, 確認済みなので新着表示にしない" +
                        ": file[${cacheFile.lastModified()}]" +
                        ", viewedTimestamp[$viewedTimestamp]" +
                        " {elapsed}ms", start)
                // A file modified at or before the viewed timestamp means the user already saw it:
                // for example, a file at 1000 with a stored value of 1200 gives no count.
                button.setBackgroundResource(resIdUnread)
                textView.text = ""

            } else {
                // まだ見てない場合
                MyLog.dWithElapsedTime("toppage cache checked, 未確認なので新着表示にする: {elapsed}ms", start)

                // タイトルの括弧の中の数値を抜き出す（例： (100)→"100"）
                val count = StringUtil.extractBetweenString(item.title, "(", ")")

                // The count is the text between the title's first parentheses, so "(3)" gives 3;
                // with no parentheses the text stays blank.
                if (count != null) {
                    // 未読がある場合は新着件数を表示
                    textView.text = "　　$count"
                } else {
                    textView.text = ""
                }
            }

        } else {
            textView.text = ""
        }

        // higher z-order
        try {
            // Looked up by reflection so the call only takes effect where TextView has
            // setElevation; a missing method raises an exception, which is logged, and the label
            // keeps its default z-order.
            val setElevationMethod = TextView::class.java.getMethod("setElevation", Float::class.javaPrimitiveType!!)
            setElevationMethod.invoke(textView, 50f)
        } catch (e: Exception) {
            MyLog.e(e)
        }
    }
}
