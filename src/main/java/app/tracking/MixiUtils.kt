/*
 * Collects the helpers the screens share. The one piece of shared state is the analytics handle.
 * logSelectItemEvent fills that handle through initAnalytics the first time it is needed, then
 * sends a select_item event, so callers need not set it up first. showProfileMenuDialog builds an
 * ordered list of ListItem entries, optionally led by a profile link taken from the visible feed,
 * shows it in a grid inside an AlertDialog and passes clicks to CategoryItemClickListener. The
 * remaining methods are small view and icon utilities: adding action sheet entries, looking up
 * child views, rethrowing a boxed failed Result and picking a drawable variant for an icon style.
 */
package app.tracking

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.GridView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import app.actionsheet.ActionSheetHolder
import app.actionsheet.MenuEntry
import icon.IconType
import app.keymap.IconLoader
import app.viewer.ActionDispatcher
import app.viewer.MenuRegistry
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.util.Collections
import jp.quasatro.util.MyLog
import tkmv.R
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.ViewMode
import app.ui.handlers.CategoryItemClickListener
import app.ui.handlers.ContentsSelectionAdapter
import app.ui.handlers.FeedAdapter

/**
 * Helpers shared by the screens: analytics events, lifecycle scopes, view lookup, icon variants and the
 * profile menu dialog.
 */
object MixiUtils {
    /**
     * Stays null until initAnalytics runs; logSelectItemEvent checks it on every call and sets it
     * up on demand.
     */
    @JvmField
    var analytics: FirebaseAnalytics? = null

    /**
     * Stores the Firebase analytics instance, then hands l to the startup log line; the lazy path
     * in logSelectItemEvent passes 0.
     */
    @JvmStatic
    fun initAnalytics(l: Long) {
        analytics = Firebase.analytics
        MyLog.dWithElapsedTime("startupseq[{elapsed}ms] tracker setup done", l)
    }

    /**
     * Collections.singletonList gives a fixed one-element list, so add or remove on the result
     * throws UnsupportedOperationException.
     */
    @JvmStatic
    fun <T> wrapInList(element: T): List<T> = Collections.singletonList(element)

    /**
     * The scope is bound to the owner's lifecycle, so coroutines launched in it are cancelled when
     * that lifecycle is destroyed.
     */
    @JvmStatic
    fun getLifecycleScope(owner: LifecycleOwner): LifecycleCoroutineScope = owner.lifecycle.coroutineScope

    /**
     * Alias of getLifecycleScope that returns the same scope for the same owner.
     */
    @JvmStatic
    fun scopeOf(owner: LifecycleOwner): LifecycleCoroutineScope = getLifecycleScope(owner)

    /**
     * Page views are not a separate event; they go out as select_item with path as the list id.
     */
    @JvmStatic
    fun trackPageView(path: String) = logSelectItemEvent(path)

    @JvmStatic
    fun logSelectItemEvent(path: String) {
        // The path is logged before any analytics check, so it appears in the log even when no
        // event is sent.
        MyLog.dd("[$path]")
        // The first event of a run may be the call that creates the analytics instance.
        if (analytics == null) {
            initAnalytics(0)
        }
        // Read into a local so that the null check and logEvent use the same instance even if the
        // shared field is reassigned in between.
        val b1: FirebaseAnalytics? = analytics
        if (b1 != null) {
            val bundle = Bundle()
            // For example, path "diary" is sent as select_item with item_list_id=diary.
            bundle.putString("item_list_id", path)

            b1.logEvent("select_item", bundle)
        }
    }

    /**
     * Shows the content menu dialog, and the order of steps matters. The adapter is attached
     * before show(). The window width is changed after show() on the created dialog. The click
     * listener receives the same dialog and list, so a clicked grid position refers to the same
     * ListItem the adapter displayed.
     */
    @JvmStatic
    fun showProfileMenuDialog(activity: Activity, showDebugItems: Boolean, dispatcher: ActionDispatcher?) {
        MyLog.ii("start")

        // メニューを表示
        val inflater = activity.layoutInflater
        // Inflated with no parent, so the root's layout attributes are not applied here; the
        // dialog hosts the view later through setView.
        val layout = inflater.inflate(R.layout.dialog_profile_list_menu, null)
        val contentsList = layout.findViewById<GridView>(R.id.contents_list_view)

        // 表示中のリストからプロフィールのURLを探す
        var profileUrl: String? = null
        // Only a RecyclerView with this id is searched. A missing view or a different view type
        // leaves profileUrl null. The adapter is cast to FeedAdapter directly, so any other
        // adapter type makes the cast throw.
        val windowContent = activity.findViewById<View>(R.id.list)
        if (windowContent is RecyclerView) {
            // Stops at the first PROFILE item, so when there are several, the earliest one's URL
            // is used.
            for (element in (windowContent.adapter as FeedAdapter).items) {
                val item = element as ListItem
                if (item.type == ElementKind.PROFILE) {
                    profileUrl = item.url
                    break
                }
            }
        }

        val topPageList = ArrayList<ListItem>()

        // The profile entry is added only when a URL was found. Without one, the list starts with
        // the profile-edit entry and every later position moves up by one.
        if (profileUrl != null) {
            topPageList.add(ListItem(ElementKind.CATEGORY,
                    ElementGroup.Other, "プロフィール", profileUrl,
                    R.drawable.profile, ViewMode.ViewWithDetailViewRaw))
        }

        topPageList.add(ListItem(ElementKind.CATEGORY,
                ElementGroup.Other, "プロフィールの編集", "https://mixi.jp/edit_profile.pl",
                R.drawable.menu_config, ViewMode.ViewWithDetailViewRaw))

        // プロフィール写真リスト
        topPageList.add(MenuRegistry.profileImage)

        topPageList.add(ListItem(ElementKind.CATEGORY,
                ElementGroup.Other, "mixiの設定変更", "https://mixi.jp/edit_account.pl",
                R.drawable.menu_config, ViewMode.ViewWithDetailViewRaw))

        topPageList.add(MenuRegistry.myCommentHistory)

        // mixi ボイス
        topPageList.add(MenuRegistry.recentVoice)
        topPageList.add(MenuRegistry.myVoice)
        topPageList.add(MenuRegistry.voiceTopicList)
        topPageList.add(MenuRegistry.searchVoice)

        // 日記
        topPageList.add(MenuRegistry.friendDiaryLatest)
        topPageList.add(MenuRegistry.myDiaryList)
        topPageList.add(MenuRegistry.recentCommentedDiary)
        topPageList.add(MenuRegistry.diaryWithComments)

        // アルバム
        topPageList.add(MenuRegistry.photoHome)

        // コミュニティ
        topPageList.add(MenuRegistry.communityNewPosts)
        topPageList.add(MenuRegistry.communityCommentHistory)
        topPageList.add(MenuRegistry.communityList)
        topPageList.add(MenuRegistry.bookmarkCommunities)
        topPageList.add(MenuRegistry.searchCommunity)

        // 友人
        topPageList.add(MenuRegistry.friendsList)
        topPageList.add(MenuRegistry.bookmarkFriends)
        topPageList.add(MenuRegistry.searchFriends)
        topPageList.add(MenuRegistry.recommendMembers)

        // メッセージ
        topPageList.add(MenuRegistry.messageInbox)
        topPageList.add(MenuRegistry.messageOutbox)
        topPageList.add(MenuRegistry.messageNoticebox)
        topPageList.add(MenuRegistry.messageTrash)

        // mixiトピックス
        topPageList.add(MenuRegistry.newsList)
        topPageList.add(MenuRegistry.accessRanking)
        topPageList.add(MenuRegistry.searchNews)

        // mixiのその他の機能
        topPageList.add(MenuRegistry.visitorList)
        topPageList.add(MenuRegistry.myVisitors)
        topPageList.add(MenuRegistry.calendar)
        topPageList.add(MenuRegistry.friendActivity)
        topPageList.add(MenuRegistry.checkList)
        topPageList.add(MenuRegistry.appList)
        topPageList.add(MenuRegistry.pickupReviews)
        topPageList.add(MenuRegistry.operatorNotice)

        // デバッグ用メニュー
        if (showDebugItems) {
            // The three configuration entries come last and only when showDebugItems is true, so
            // they never shift the positions of the entries before them.
            topPageList.add(MenuRegistry.designConfig)
            topPageList.add(MenuRegistry.iconsetConfig)
            topPageList.add(MenuRegistry.detailConfig)
        }

        //  GridViewにアダプタをセットする
        val contentsListAdapter = ContentsSelectionAdapter(activity, topPageList)
        // The same topPageList is passed to the click listener below, so both work from one list.
        contentsList.adapter = contentsListAdapter

        // kick off the menu dialog
        val builder = AlertDialog.Builder(activity)
        builder.setView(layout)

        // タイトルを設定
        builder.setTitle("mixiコンテンツ")

        // create() comes before show(), and the window attributes below are changed on the
        // dialog's existing window after it is shown.
        val dialog = builder.create()
        dialog.show()

        // 横幅いっぱいにする
        val wmlp = dialog.window!!.attributes
        // MATCH_PARENT stretches the dialog to the full window width instead of the default dialog
        // width.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        // The attributes are assigned back so that the window applies the changed width.
        dialog.window!!.attributes = wmlp

        // The listener is attached only after the dialog is shown. It receives the dialog, the
        // menu list and the dispatcher, which may be null.
        val itemClickListener = CategoryItemClickListener(dialog, topPageList, dispatcher)
        contentsList.onItemClickListener = itemClickListener
    }

    /**
     * Appends one entry to holder.entries, with its icon loaded by passing kind, 32 and iconColor
     * to IconLoader.load. If loading runs out of memory, the error is logged and the entry is
     * still added, keeping whatever icon MenuEntry starts with.
     */
    @JvmStatic
    fun addItemWithIcon(
            holder: ActionSheetHolder, context: Context, title: String?,
            kind: IconType, iconColor: Int, listener: View.OnClickListener?) {

        val entry = MenuEntry()
        entry.title = title
        try {
            entry.icon = IconLoader.load(context, kind, 32, iconColor)
        } catch (e: OutOfMemoryError) {
            MyLog.e(e)
        }

        entry.listener = listener
        holder.entries.add(entry)
    }

    /**
     * The holder gets a theme wrapper over the view's context, so views it builds use
     * Theme_ActionSheet rather than the view's own theme.
     */
    @JvmStatic
    fun wrapWithThemedContext(v: View): ActionSheetHolder = ActionSheetHolder(ContextThemeWrapper(v.context, R.style.Theme_ActionSheet), v)

    /**
     * Matches by class name, then reads the public exception field by reflection and throws what
     * it holds. Null, a plain value or any other object returns with no effect.
     */
    @JvmStatic
    fun throwIfFailure(e: Any?) {
        // a failed kotlin.Result arrives boxed as kotlin.Result.Failure
        if (e != null && e.javaClass.name == "kotlin.Result\$Failure") {
            throw e.javaClass.getField("exception").get(e) as Throwable
        }
    }

    /**
     * Searches only the children. Each child's subtree is checked in index order and the first
     * match is returned, so view itself is never matched even if its own id equals id. A null or
     * non-ViewGroup view gives null.
     */
    @JvmStatic
    fun findChildViewById(view: View?, id: Int): View? {
        if (view !is ViewGroup) {
            return null
        }
        val childCount = view.childCount
        for (index in 0 until childCount) {
            val found: View? = view.getChildAt(index).findViewById(id)
            if (found != null) {
                return found
            }
        }
        return null
    }

    /**
     * On an empty group this throws IndexOutOfBoundsException with the child count in the message,
     * where getChildAt alone would return null.
     */
    @JvmStatic
    fun getFirstChildOrThrow(group: ViewGroup): View =
        group.getChildAt(0) ?: throw IndexOutOfBoundsException("Index: 0, Size: ${group.childCount}")

    // Picks the icon variant for the given style
    @JvmStatic
    fun mapIconResIdToVariant(iconResId: Int, iconStyle: Int, isPrimary: Boolean): Int {
        // icon_standard ignores the style: primary keeps icon_standard, and otherwise
        // icon_standard_alt is returned.
        if (iconResId == R.drawable.icon_standard) {
            return if (isPrimary) R.drawable.icon_standard else R.drawable.icon_standard_alt
        }
        // Style 2 keeps the base menu drawables and switches to the _alt ones only when isPrimary
        // is false. For example, menu_voice with isPrimary false gives menu_voice_alt. Unlisted
        // ids come back unchanged.
        if (iconStyle == 2) {
            return when (iconResId) {
                R.drawable.menu_diary -> if (isPrimary) R.drawable.menu_diary else R.drawable.menu_diary_alt
                R.drawable.menu_voice -> if (isPrimary) R.drawable.menu_voice else R.drawable.menu_voice_alt
                R.drawable.menu_friends -> if (isPrimary) R.drawable.menu_friends else R.drawable.menu_friends_alt
                R.drawable.menu_community -> if (isPrimary) R.drawable.menu_community else R.drawable.menu_community_alt
                R.drawable.menu_message -> if (isPrimary) R.drawable.menu_message else R.drawable.menu_message_alt
                R.drawable.menu_footprints -> if (isPrimary) R.drawable.menu_footprints else R.drawable.menu_footprints_alt
                R.drawable.menu_photo -> if (isPrimary) R.drawable.menu_photo else R.drawable.menu_photo_alt
                R.drawable.menu_news -> if (isPrimary) R.drawable.menu_news else R.drawable.menu_news_alt
                R.drawable.menu_calendar -> if (isPrimary) R.drawable.menu_calendar else R.drawable.menu_calendar_alt
                R.drawable.menu_config -> if (isPrimary) R.drawable.menu_config else R.drawable.menu_config_alt
                R.drawable.menu_app -> if (isPrimary) R.drawable.menu_app else R.drawable.menu_app_alt
                else -> iconResId
            }
        }
        // Any style other than 2 maps to the menu1_ drawables. For example, menu_diary with
        // isPrimary true gives menu1_diary. Ids not listed here are returned as they are.
        return when (iconResId) {
            R.drawable.menu_diary -> if (isPrimary) R.drawable.menu1_diary else R.drawable.menu1_diary_alt
            R.drawable.menu_voice -> if (isPrimary) R.drawable.menu1_voice else R.drawable.menu1_voice_alt
            R.drawable.menu_friends -> if (isPrimary) R.drawable.menu1_friends else R.drawable.menu1_friends_alt
            R.drawable.menu_community -> if (isPrimary) R.drawable.menu1_community else R.drawable.menu1_community_alt
            R.drawable.menu_message -> if (isPrimary) R.drawable.menu1_message else R.drawable.menu1_message_alt
            R.drawable.menu_footprints -> if (isPrimary) R.drawable.menu1_footprints else R.drawable.menu1_footprints_alt
            R.drawable.menu_photo -> if (isPrimary) R.drawable.menu1_photo else R.drawable.menu1_photo_alt
            R.drawable.menu_news -> if (isPrimary) R.drawable.menu1_news else R.drawable.menu1_news_alt
            R.drawable.menu_calendar -> if (isPrimary) R.drawable.menu1_news else R.drawable.menu1_news_alt
            R.drawable.menu_config -> if (isPrimary) R.drawable.menu1_config else R.drawable.menu1_config_alt
            R.drawable.menu_app -> if (isPrimary) R.drawable.menu1_app else R.drawable.menu1_app_alt
            else -> iconResId
        }
    }
}
