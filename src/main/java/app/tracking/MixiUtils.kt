package app.tracking

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.widget.GridView
import androidx.core.view.allViews
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.actionsheet.ActionSheetHolder
import app.actionsheet.MenuEntry
import app.icon.IconKind
import app.keymap.IconLoader
import app.viewer.ActionDispatcher
import app.viewer.MenuRegistry
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import java.io.File
import java.io.Serializable
import java.util.Collections
import jp.quasatro.util.MyLog
import tkmv.R
import tkmv.model.ElementGroup
import tkmv.model.ElementKind
import tkmv.model.ListItem
import tkmv.model.ViewMode
import app.ui.handlers.CategoryItemClickListener
import app.ui.handlers.ContentsSelectionAdapter
import tkmv.ui.MyRowAdapter

/**
 * Stays null until initAnalytics runs. logSelectItemEvent sets it up on first use if startup has
 * not done so yet.
 */
@JvmField
var analytics: FirebaseAnalytics? = null

/**
 * l is the base time for the elapsed-time startup log line. logSelectItemEvent passes 0 when it
 * sets up the tracker on first use.
 */
fun initAnalytics(l: Long) {
    analytics = Firebase.analytics
    MyLog.dWithElapsedTime("startupseq[{elapsed}ms] tracker setup done", l)
}

/**
 * A parent built against an older interface lacks onNestedFling and throws AbstractMethodError.
 * That case is logged and reported as not consumed.
 */
fun ViewParent.dispatchNestedFling(view: View, f1: Float, f2: Float, consumed: Boolean): Boolean {
    try {
        return I.g0_2.a(this, view, f1, f2, consumed)
    } catch (e1: AbstractMethodError) {
        Log.e("ViewParentCompat", "ViewParent $this does not implement interface method onNestedFling", e1)
    }

    return false
}

/**
 * As with dispatchNestedFling, a parent lacking onNestedPreFling counts as not having consumed the
 * pre-fling.
 */
fun ViewParent.dispatchNestedPreFling(view: View, f1: Float, f2: Float): Boolean {
    try {
        return I.g0_2.b(this, view, f1, f2)
    } catch (e1: AbstractMethodError) {
        Log.e("ViewParentCompat", "ViewParent $this does not implement interface method onNestedPreFling", e1)
    }

    return false
}

@JvmField
var nativeAdIcon: com.socdm.d.adgeneration.nativead.icon.b_2? = null

/**
 * Empty becomes the shared emptyList() and one element becomes an immutable singleton list. Longer
 * lists are returned as the same instance.
 */
fun <T> List<T>.simplifyList(): List<T> = when (this.size) {
    0 -> emptyList()
    1 -> wrapInList(this[0])
    else -> this
}

fun <T> wrapInList(element: T): List<T> = Collections.singletonList(element)

/**
 * The non-empty result is backed by the vararg array, not copied.
 */
fun <T> createListOf(vararg elements: T): List<T> =
    if (elements.size > 0) elements.asList() else emptyList()

fun View.setViewLifecycleOwner(owner: LifecycleOwner?) {
    // Passing null clears the owner tag.
    setTag(R.id.view_tree_lifecycle_owner, owner)
}

fun LifecycleOwner.getLifecycleCoroutineScope(): LifecycleCoroutineScope = lifecycle.coroutineScope

fun <T> createSetOf(vararg elements: T): Set<T> = when {
    elements.size > 0 -> when (elements.size) {
        0 -> emptySet()
        1 -> Collections.singleton(elements[0])
        else -> elements.toSet()
    }
    else -> emptySet()
}

/**
 * If the tracker still cannot be created, the event is only written to the debug log.
 */
fun logSelectItemEvent(path: String) {
    MyLog.dd("[$path]")
    if (analytics == null) {
        initAnalytics(0)
    }
    val b1: FirebaseAnalytics? = analytics
    if (b1 != null) {
        val bundle = Bundle()
        bundle.putString("item_list_id", path)

        b1.logEvent("select_item", bundle)
    }
}

fun View.clearViewTags() {

    for (v in allViews) {

        var h = v.getTag(R.id.inline_style_tag_id) as N.a_2?

        if (h == null) {
            h = N.a_2()
            v.setTag(R.id.inline_style_tag_id, h)
        }

        val listeners = h.a
        val lastIndex = listeners.getLastIndex()
        if (-1 < lastIndex) {
            c.d_2.q(listeners[lastIndex])
            // a registered listener is not supported here
            throw NullPointerException()
        }
    }
}

/**
 * Returns -1 for an empty list.
 */
fun List<*>.getLastIndex(): Int = size - 1

fun showProfileMenuDialog(activity: Activity, showDebugItems: Boolean, dispatcher: ActionDispatcher?) {
    MyLog.ii("start")

    // メニューを表示
    val inflater = activity.layoutInflater
    val layout = inflater.inflate(R.layout.dialog_profile_list_menu, null)
    val contentsList = layout.findViewById<GridView>(R.id.contents_list_view)

    // 表示中のリストからプロフィールのURLを探す
    var profileUrl: String? = null
    val windowContent = activity.findViewById<View>(2131230750)
    if (windowContent is RecyclerView) {
        // This cast throws ClassCastException if the RecyclerView holds any other adapter type.
        // The first PROFILE item wins. If there is none, the profile entry is left out.
        for (element in (windowContent.adapter as MyRowAdapter).items) {
            val item = element as ListItem
            if (item.type == ElementKind.PROFILE) {
                profileUrl = item.url
                break
            }
        }
    }

    // Entries are shown in the order they are added here. The debug entries are always appended
    // last.
    val topPageList = ArrayList<ListItem>()

    if (profileUrl != null) {
        topPageList.add(ListItem(ElementKind.CATEGORY,
                ElementGroup.Other, "プロフィール", profileUrl,
                R.drawable.profile, ViewMode.ViewWithDetailViewRaw))
    }

    topPageList.add(ListItem(ElementKind.CATEGORY,
            ElementGroup.Other, "プロフィールの編集", "https://mixi.jp/edit_profile.pl",
            2131165295, ViewMode.ViewWithDetailViewRaw))

    // プロフィール写真リスト
    topPageList.add(MenuRegistry.profileImage)

    topPageList.add(ListItem(ElementKind.CATEGORY,
            ElementGroup.Other, "mixiの設定変更", "https://mixi.jp/edit_account.pl",
            2131165295, ViewMode.ViewWithDetailViewRaw))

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
        topPageList.add(MenuRegistry.designConfig)
        topPageList.add(MenuRegistry.iconsetConfig)
        topPageList.add(MenuRegistry.detailConfig)
    }

    //  GridViewにアダプタをセットする
    val contentsListAdapter = ContentsSelectionAdapter(activity, topPageList)
    contentsList.adapter = contentsListAdapter

    // kick off the menu dialog
    val builder = AlertDialog.Builder(activity)
    builder.setView(layout)

    // タイトルを設定
    builder.setTitle("mixiコンテンツ")

    // The dialog must exist before the click listener, because CategoryItemClickListener receives
    // it.
    val dialog = builder.create()
    dialog.show()

    // 横幅いっぱいにする
    val wmlp = dialog.window!!.attributes
    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
    dialog.window!!.attributes = wmlp

    val itemClickListener = CategoryItemClickListener(dialog, topPageList, dispatcher)
    contentsList.onItemClickListener = itemClickListener
}

fun addItemWithIcon(
        holder: ActionSheetHolder, context: Context, title: String?,
        kind: IconKind, iconColor: Int, listener: View.OnClickListener?) {

    val entry = MenuEntry()
    entry.title = title
    // If the icon bitmap runs out of memory, the error is logged and the entry is still added
    // without an icon.
    try {
        entry.icon = IconLoader.load(context, kind, 32, iconColor)
    } catch (e: OutOfMemoryError) {
        MyLog.e(e)
    }

    entry.listener = listener
    holder.entries.add(entry)
}

fun wrapWithThemedContext(v: View): ActionSheetHolder = ActionSheetHolder(i.e_2(v.context, R.style.Theme_ActionSheet), v)

fun createFailure(exception: Throwable): e3.f_2 = e3.f_2(exception)

fun addSuppressedException(e: Throwable, exception: Throwable) {
    // Throwable.addSuppressed rejects self-suppression, so the same instance is skipped.
    if (e !== exception) {
        val sdkVersion = m3.a_2.a

        // addSuppressed exists only from API 19. A null level is treated as new enough.
        if (sdkVersion == null || sdkVersion >= 19) {
            e.addSuppressed(exception)
        } else {
            l3.a_2.a?.invoke(e, exception)
        }
    }
}

fun throwIfFailure(e: Any?) {
    if (e is e3.f_2) {
        throw e.a
    }
}

fun getActivityAnimationResId(context: Context, attr: Int): Int {
    val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
    // Returns -1 when the animation style does not define attr. The array is recycled only after
    // the id has been read.
    val resourceId = array.getResourceId(0, -1)
    array.recycle()
    return resourceId
}

fun checkAdSessionStarted(adSession: I2.l_2) {
    // The started check runs first, so a session that was never started reports "not started" even
    // if it is also finished.
    if (!adSession.f) {
        throw IllegalStateException("AdSession is not started")
    }
    checkAdSessionNotFinished(adSession)
}

fun checkAdSessionNotFinished(adSession: I2.l_2) {
    if (adSession.g) {
        throw IllegalStateException("AdSession is finished")
    }
}

fun checkImpressionOwnerNative(adSession: I2.l_2) {
    if (I2.i_2.NATIVE != adSession.b.a) {
        throw IllegalStateException("Impression event is not expected from the Native AdSession")
    }
}

fun checkArgumentNotNull(value: Any?, message: String?) {
    if (value == null) {
        throw IllegalArgumentException(message)
    }
}

fun checkParameterNotNull(value: Any?, message: String?) {
    if (value == null) {
        throw IllegalArgumentException(message)
    }
}

fun checkNotEmpty(value: String?, message: String?) {
    // TextUtils.isEmpty rejects both null and "".
    if (TextUtils.isEmpty(value)) {
        throw IllegalArgumentException(message)
    }
}

// Scrollbar extent of the laid out children
fun computeScrollExtent(state: l0.a0_2, orientation: l0.B_2, startChild: View?, endChild: View?,
                        layoutManager: l0.O_2, smoothScrollbarEnabled: Boolean): Int {
    // Every estimate is 0 when there are no children, b() is 0, or either edge child is missing.
    if (layoutManager.v() != 0 && state.b() != 0 && startChild != null && endChild != null) {
        if (!smoothScrollbarEnabled) {
            // Without smooth scrolling the extent counts items. For example, C values 3 and 7 give
            // 5.
            return Math.abs(l0.O_2.C(startChild) - l0.O_2.C(endChild)) + 1
        }
        val extent = orientation.b(endChild) - orientation.d(startChild)
        // The pixel span is capped at g().
        return Math.min(orientation.g(), extent)
    }
    return 0
}

// Scrollbar offset estimated from the laid out children
fun computeScrollOffset(state: l0.a0_2, orientation: l0.B_2, startChild: View?, endChild: View?,
                        layoutManager: l0.O_2, smoothScrollbarEnabled: Boolean, reverseLayout: Boolean): Int {
    if (layoutManager.v() != 0 && state.b() != 0 && startChild != null && endChild != null) {
        val minPosition = Math.min(l0.O_2.C(startChild), l0.O_2.C(endChild))
        val maxPosition = Math.max(l0.O_2.C(startChild), l0.O_2.C(endChild))
        // In a reversed layout, the items before are counted from the far end. For example, b() =
        // 100 and maxPosition = 60 give 39.
        val itemsBefore = if (reverseLayout) {
            Math.max(0, state.b() - maxPosition - 1)
        } else {
            Math.max(0, minPosition)
        }
        if (!smoothScrollbarEnabled) {
            return itemsBefore
        }
        val laidOutArea = Math.abs(orientation.b(endChild) - orientation.d(startChild))
        val itemRange = Math.abs(l0.O_2.C(startChild) - l0.O_2.C(endChild)) + 1
        // For example, 500 px laid out over 5 items gives 100 per item.
        val avgSizePerRow = laidOutArea.toFloat() / itemRange
        // For example, 3 items before at 100 per item give 300, plus f() - d(startChild) for the
        // partly scrolled first child.
        return Math.round(itemsBefore * avgSizePerRow + (orientation.f() - orientation.d(startChild)))
    }
    return 0
}

// Scrollbar range estimated from the laid out children
fun computeScrollRange(state: l0.a0_2, orientation: l0.B_2, startChild: View?, endChild: View?,
                       layoutManager: l0.O_2, smoothScrollbarEnabled: Boolean): Int {
    if (layoutManager.v() != 0 && state.b() != 0 && startChild != null && endChild != null) {
        if (!smoothScrollbarEnabled) {
            return state.b()
        }
        val laidOutArea = orientation.b(endChild) - orientation.d(startChild)
        val itemRange = Math.abs(l0.O_2.C(startChild) - l0.O_2.C(endChild)) + 1
        // For example, 500 px over 5 items with b() = 100 gives 10000.
        return (laidOutArea.toFloat() / itemRange * state.b()).toInt()
    }
    return 0
}

/**
 * An IntArray is widened into a new LongArray, and a LongArray is returned as the same instance.
 * Null or any other type gives null.
 */
fun toLongArrayOrNull(serializable: Serializable?): LongArray? {
    val value: Any? = serializable
    if (value is IntArray) {
        val result = LongArray(value.size)
        for (i in value.indices) {
            result[i] = value[i].toLong()
        }
        return result
    }
    if (value is LongArray) {
        return value
    }
    return null
}

fun checkToIndex(toIndex: Int, size: Int) {
    // toIndex equal to size is allowed because it is an exclusive end.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

// Deletes the files below a directory; the directories themselves are kept
fun deleteFilesRecursively(file: File): Boolean {
    // false only when a directory cannot be listed. A failed delete of a plain file still returns
    // true.
    if (file.isDirectory) {
        val files = file.listFiles() ?: return false
        var result = true
        for (child in files) {
            // Recursion goes first, so one failure does not stop the remaining children from being
            // processed.
            result = deleteFilesRecursively(child) && result
        }
        return result
    }
    file.delete()
    return true
}

fun expandedCapacity(oldCapacity: Int, minCapacity: Int): Int {
    // A negative minCapacity means the caller's size already overflowed Int.
    if (minCapacity < 0) {
        throw AssertionError("cannot store more than MAX_VALUE elements")
    }
    // Growth is about 1.5x plus 1. For example, 10 becomes 16. If that is too small, minCapacity
    // 40 gives highestOneBit(39) shl 1 = 64.
    var newCapacity = oldCapacity + (oldCapacity shr 1) + 1
    if (newCapacity < minCapacity) {
        newCapacity = Integer.highestOneBit(minCapacity - 1) shl 1
    }
    // An overflowed result is clamped to Int.MAX_VALUE.
    return if (newCapacity < 0) Int.MAX_VALUE else newCapacity
}

fun findViewInChildren(view: View?, id: Int): View? {
    // The view itself is never matched. Only its children's subtrees are searched, and the first
    // child in order wins.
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
 * Throws when the group has no children.
 */
fun ViewGroup.getFirstChild(): View =
    getChildAt(0) ?: throw IndexOutOfBoundsException("Index: 0, Size: $childCount")

// Picks the icon variant for the given style
fun getIconVariant(iconResId: Int, iconStyle: Int, isPrimary: Boolean): Int {
    // This id maps the same way for every style.
    if (iconResId == 2131165487) {
        return if (isPrimary) 2131165487 else 2131165488
    }
    // Style 2 keeps the given id for the primary variant and uses the next id for the other. Ids
    // not listed are returned unchanged in every style.
    if (iconStyle == 2) {
        return when (iconResId) {
            2131165297 -> if (isPrimary) 2131165297 else 2131165298
            2131165309 -> if (isPrimary) 2131165309 else 2131165310
            2131165301 -> if (isPrimary) 2131165301 else 2131165302
            2131165293 -> if (isPrimary) 2131165293 else 2131165294
            2131165303 -> if (isPrimary) 2131165303 else 2131165304
            2131165299 -> if (isPrimary) 2131165299 else 2131165300
            2131165291 -> if (isPrimary) 2131165291 else 2131165292
            2131165307 -> if (isPrimary) 2131165307 else 2131165308
            2131165305 -> if (isPrimary) 2131165305 else 2131165306
            2131165295 -> if (isPrimary) 2131165295 else 2131165296
            2131165289 -> if (isPrimary) 2131165289 else 2131165290
            else -> iconResId
        }
    }
    return when (iconResId) {
        2131165297 -> if (isPrimary) 2131165319 else 2131165320
        2131165309 -> if (isPrimary) 2131165329 else 2131165330
        2131165301 -> if (isPrimary) 2131165323 else 2131165324
        2131165293 -> if (isPrimary) 2131165315 else 2131165316
        2131165303 -> if (isPrimary) 2131165325 else 2131165326
        2131165299 -> if (isPrimary) 2131165321 else 2131165322
        2131165291 -> if (isPrimary) 2131165313 else 2131165314
        2131165307 -> if (isPrimary) 2131165327 else 2131165328
        2131165305 -> if (isPrimary) 2131165327 else 2131165328
        2131165295 -> if (isPrimary) 2131165317 else 2131165318
        2131165289 -> if (isPrimary) 2131165311 else 2131165312
        else -> iconResId
    }
}

fun injectScriptContentIntoHtml(scriptContent: String?, html: String?): String {
    val scriptTag = "<script type=\"text/javascript\">$scriptContent</script>"
    checkNotEmpty(html, "HTML is null or empty")
    // checkNotEmpty has already thrown for null or empty, so html is non-null here.
    val content: String = html!!

    // ranges of the HTML comments
    val comments = ArrayList<IntArray>()
    val length = content.length
    var index = 0
    // Each range is [index of "<!--", index of "-->"]. An unterminated comment runs to the end of
    // the text.
    while (index < length) {
        val start = content.indexOf("<!--", index)
        if (start >= 0) {
            val end = content.indexOf("-->", start)
            if (end >= 0) {
                comments.add(intArrayOf(start, end))
                index = end + 3
                continue
            }
            comments.add(intArrayOf(start, length))
        }
        index = length
    }
    val commentRanges = comments.toTypedArray()

    // Sized for the tag plus the page, with a little slack.
    val builder = StringBuilder(scriptTag.length + content.length + 16)
    // The attempts run in this order and the first one that returns true wins. If none applies,
    // the script tag is put in front of the whole page.
    return if (H2.b_2.b(content, builder, H2.b_2.b, scriptTag, commentRanges)
            || H2.b_2.a(content, builder, H2.b_2.a, scriptTag, commentRanges)
            || H2.b_2.b(content, builder, H2.b_2.d, scriptTag, commentRanges)
            || H2.b_2.a(content, builder, H2.b_2.c, scriptTag, commentRanges)
            || H2.b_2.b(content, builder, H2.b_2.f, scriptTag, commentRanges)
            || H2.b_2.a(content, builder, H2.b_2.e, scriptTag, commentRanges)
            || H2.b_2.a(content, builder, H2.b_2.g, scriptTag, commentRanges)) {
        builder.toString()
    } else {
        scriptTag + content
    }
}
