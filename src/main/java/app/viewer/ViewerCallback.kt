/*
 * Acts as the viewer activity's callback, with its behavior fixed by mode. It resumes a request
 * after a login, turns a finished fetch into UI cleanup, an error toast or a login retry, builds
 * long-press popup menus for list rows, and refreshes the list after its data changes. The
 * branches read and write the activity's fields, such as mNetworking, mFetcher, mRetryCount and
 * mCurrentLocation, and this class keeps no state of its own. The fetch path and the login path
 * feed each other: an authorization failure opens a login dialog, and its result comes back
 * through a new instance in mode 0 that re-runs the stored request.
 */
package app.viewer

import tkmv.R

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.activity.AppSettings
import app.activity.ReadHistory
import app.keymap.IconLoader
import app.tracking.MixiUtils
import app.ui.handlers.FeedAdapter
import app.connection.MixiAuthHelper
import app.fetch.FetchResult
import app.fetch.FetchResultType
import app.viewer.util.ViewerUtils
import icon.IconType
import jp.quasatro.util.MyContext
import jp.quasatro.util.MyLog
import jp.quasatro.util.TkConfig
import app.actionsheet.MenuEntry
import tkmv.model.ElementKind
import tkmv.model.ListItem
import app.text.StringUtils
import tkmv.parser.MZ3ParserUtil

// mode 0: login result, 1: fetch finished, 2: long click on a row, else: list data changed
class ViewerCallback(
    @JvmField val activity: MainActivityBase,
    @JvmField val mode: Int,
) : (Any?) -> Any {
    /**
     * The argument's type depends on mode: Boolean for 0, FetchResult for 1, a row index for 2 and
     * Unit otherwise; an argument of the wrong type fails its cast. Mode 2 returns true to report
     * the long click as handled, and every other mode returns Unit.
     */
    override fun invoke(it: Any?): Any {
        when (mode) {
            0 -> {
                // After a successful login the stored request is downloaded again and the retry
                // count grows. The next authorization failure then goes to the failure dialog
                // instead of another login prompt.
                if (it as Boolean) {
                    activity.mNetworking = false
                    activity.doDownloadByThread(activity.mHttpRequestData)
                    activity.mRetryCount += 1
                } else {
                    // A cancelled login leaves the screen idle again.
                    activity.doStop()
                }
            }
            1 -> {
                val fetchResult = it as FetchResult
                activity.logger.dd("TkMixiViewerBase.onFinish: type[${fetchResult.type}]")
                // A page answered as to a logged-out visitor is handled as an authorization error.
                val loggedOut = fetchResult.type == FetchResultType.SUCCESS &&
                        !ViewerUtils.isMixiLoginSucceeded(fetchResult.responseText, "MainActivityBase")
                // Rerouting the type means a logged-out success never reaches the SUCCESS branch,
                // yet the failure dialog still receives the original result object.
                when (if (loggedOut) FetchResultType.REFRESH_API_AUTH_CODE else fetchResult.type) {
                    // ERROR and SUCCESS share the same cleanup. Networking ends, the fetcher
                    // reference is dropped, toolbar buttons are redrawn with the current icon
                    // color, and both the progress bar and the pull-to-refresh spinner are hidden.
                    FetchResultType.ERROR -> {
                        activity.mNetworking = false
                        activity.mFetcher = null
                        activity.updateToolbarButtons(AppSettings.getIconColor())
                        val currentLocation = activity.mCurrentLocation
                        MyLog.dd("closeProgressBarAndSwipeRefresh[$currentLocation]")
                        activity.setSupportProgressBarVisibility(false)
                        // The safe call skips the spinner when the layout has no swipe refresh
                        // view.
                        activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                            ?.isRefreshing = false
                        // The network error toast appears only while the activity window has
                        // focus, so a fetch that finishes behind another window shows nothing.
                        if (activity.hasWindowFocus()) {
                            Toast.makeText(activity.applicationContext, R.string.error_network, 0)
                                .show()
                        }
                    }
                    FetchResultType.SUCCESS -> {
                        activity.mNetworking = false
                        // The fetcher is cleared before onFinishDownload runs, so that handler
                        // already sees no fetch in progress.
                        activity.mFetcher = null
                        activity.updateToolbarButtons(AppSettings.getIconColor())
                        val currentLocation = activity.mCurrentLocation
                        MyLog.dd("closeProgressBarAndSwipeRefresh[$currentLocation]")
                        activity.setSupportProgressBarVisibility(false)
                        activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                            ?.isRefreshing = false
                        activity.onFinishDownload(fetchResult)
                    }
                    FetchResultType.REFRESH_API_AUTH_CODE -> {
                        // Worked case: with mRetryCount at 0, the first failure opens the login
                        // dialog. A successful login raises the count to 1 and re-runs the
                        // request; if the page still answers as logged out, the saved cookies are
                        // removed and the failure dialog is shown instead of another prompt. The
                        // count is not reset in this class.
                        if (activity.mRetryCount >= 1) {
                            val sharedPreferences = MyContext.getContext().getSharedPreferences("TkViewer", 0)
                            val editor = sharedPreferences.edit()
                            // Removing the stored cookies means the next login starts without the
                            // old session; apply writes the change asynchronously.
                            editor.remove("mixi_cookies")
                            editor.apply()
                            activity.showLoginFailedDialog(fetchResult)
                        } else {
                            val logger = activity.logger
                            logger.ii("ログイン画面表示")
                            // The dialog's outcome arrives in a new callback in mode 0, which
                            // either retries the download or stops.
                            MixiAuthHelper(activity, true).showAuthDialog(ViewerCallback(activity, 0))
                        }
                    }
                    else -> {
                    }
                }
            }
            2 -> {
                // The argument is the adapter position of the pressed row; it is used both to read
                // the item and to find the row's on-screen view.
                val longClickIndex = (it as Number).toInt()
                val menuHelper = ContextMenuHelper(activity, 0)
                MyLog.i("** OnLongClick at [$longClickIndex]")
                // During top-menu move mode a long press only leaves that mode, and during a
                // multi-touch zoom it does nothing; either way the press still counts as handled.
                if (activity.mTopMenuMoveMode) {
                    activity.cancelTopMenuMoveMode()
                } else if (!activity.mMultiTouchZooming) {
                    val recyclerView = activity.findViewById<View>(R.id.list) as RecyclerView
                    val elements = (recyclerView.adapter as FeedAdapter).items
                    // get throws if the position lies outside the adapter's items.
                    val elementAtItem = elements.get(longClickIndex) as ListItem
                    // findViewByPosition returns null for a row that is not laid out; the folder
                    // and basic-row branches assert the view with !!.
                    val viewAtPosition = recyclerView.layoutManager?.findViewByPosition(longClickIndex)
                    // Folder entries get their own menu only on the top page and the group page.
                    if (activity.mCurrentLocation.isSameHostAndPath("https://mixi.jp/") || activity.mCurrentLocation.url == "tkmv://mixi.jp/group") {
                        if (elementAtItem.isFolderType()) {
                            viewAtPosition!!
                            // The pressed position is stored on the activity before any entry is
                            // added; each listener is given only the popup, the helper and an
                            // action number.
                            activity.mLastSelectedContextMenuInfoPosition = longClickIndex
                            val themedContext = MixiUtils.wrapWithThemedContext(viewAtPosition)
                            // Create, config and group folders get no shortcut entry; every other
                            // folder type does.
                            if (elementAtItem.type != ElementKind.CREATE && elementAtItem.type != ElementKind.CONFIG && elementAtItem.type != ElementKind.GROUP) {
                                val applicationContext = activity.applicationContext
                                MixiUtils.addItemWithIcon(
                                    themedContext,
                                    applicationContext,
                                    "シ\u30e7\u30fcトカ\u30c3\u30c8作成",
                                    IconType.SHARE,
                                    -15028010,
                                    TopMenuClickListener(themedContext, menuHelper, 7),
                                )
                            }
                            // Hiding and moving are offered only on the top page, not on the group
                            // page.
                            if (activity.mCurrentLocation.isSameHostAndPath("https://mixi.jp/")) {
                                MixiUtils.addItemWithIcon(themedContext, activity.applicationContext, "非表示", IconType.TRASH, -48060, TopMenuClickListener(themedContext, menuHelper, 8))
                                if (activity.mLastSelectedContextMenuInfoPosition > 0 || activity.mLastSelectedContextMenuInfoPosition < elements.size - 1) {
                                    MixiUtils.addItemWithIcon(themedContext, activity.applicationContext, "このメニュ\u30fcを移動する", IconType.LIST, -15028010, TopMenuClickListener(themedContext, menuHelper, 9))
                                }
                            }
                            themedContext.mode = 5
                            themedContext.build()
                            themedContext.show()
                        }
                    }
                    // This check and the basic-row check sit outside the page check, so profile
                    // and basic rows get menus on any page.
                    if (elementAtItem.type == ElementKind.PROFILE) {
                        ContextMenuHelper(activity, 2).showContextMenu(viewAtPosition, elementAtItem, longClickIndex)
                    }
                    // A basic row always gets open and share entries, then one open entry per
                    // child element, then entries that depend on the row's URL.
                    if (elementAtItem.type == ElementKind.BASIC_ELEMENT) {
                        val localActivity: MainActivityBase = activity
                        val contextMenuPopup = MixiUtils.wrapWithThemedContext(viewAtPosition!!)
                        activity.mLastSelectedContextMenuInfoPosition = longClickIndex
                        val context = localActivity.applicationContext
                        val openIcon = IconType.FORWARD
                        MixiUtils.addItemWithIcon(contextMenuPopup, context, "開く", openIcon, -15028010, ClickActionListener(contextMenuPopup, menuHelper, viewAtPosition, 1))
                        MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "共有", IconType.SHARE, -15028010, TopMenuClickListener(contextMenuPopup, menuHelper, 2))
                        val childElements = elementAtItem.children
                        val mutableSubMenuItems = contextMenuPopup.entries
                        // A null child list is treated as empty.
                        for (childElement in childElements ?: emptyList()) {
                            val forwardIcon = openIcon
                            val actionListener = ClickActionListener(contextMenuPopup, menuHelper, childElement, 2)
                            // Each child entry is built directly; if loading its icon runs out of
                            // memory, the error is logged and the entry is still added without an
                            // icon.
                            val menuItem = MenuEntry()
                            menuItem.title = childElement.text
                            try {
                                menuItem.icon = IconLoader.loadIcon(localActivity.applicationContext, forwardIcon, 32, -15028010)
                            } catch (exception: OutOfMemoryError) {
                                MyLog.e(exception)
                            }
                            menuItem.listener = actionListener
                            mutableSubMenuItems.add(menuItem)
                        }
                        // Regex.matches must match the whole URL, hence the trailing .*; both http
                        // and https are accepted.
                        if (Regex("https?://mixi\\.jp/(view_bbs|view_enquete|view_event)\\.pl.*").matches(elementAtItem.url)) {
                            MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, elementAtItem.title, IconType.FORWARD, -15028010, ItemClickListener(contextMenuPopup, elementAtItem, menuHelper))
                            MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "既読にする", IconType.CHECK, -15028010, TopMenuClickListener(contextMenuPopup, menuHelper, 3))
                            MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "未読にする", IconType.BACK, -15028010, TopMenuClickListener(contextMenuPopup, menuHelper, 4))
                            if (!activity.mCurrentLocation.isSameHostAndPath("https://mixi.jp/")) {
                                // The topic ID is taken from the board URL and looked up in the
                                // read history.
                                val topicCount = ReadHistory.getTopicCount(MZ3ParserUtil.extractTopicIdFromBbsUrl(elementAtItem.url))
                                // A count of -2 offers the restore entry, and any other count
                                // offers the hide entry.
                                if (topicCount == -2) {
                                    MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "表示に戻す", IconType.BACK, -15028010, TopMenuClickListener(contextMenuPopup, menuHelper, 5))
                                } else {
                                    MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "非表示にする", IconType.BLOCK, -48060, TopMenuClickListener(contextMenuPopup, menuHelper, 6))
                                }
                                // In debug mode the stored read position is shown as an extra
                                // entry.
                                if (TkConfig.getDebugMode()) {
                                    MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, StringUtils.concat("既読位置：", topicCount), IconType.INFO, -14728086, MultiScreenClickListener(0, contextMenuPopup))
                                }
                            }
                            // Reporting is offered only when the current URL equals new_bbs.pl
                            // exactly, so any query string excludes it.
                            if (activity.mCurrentLocation.url == "https://mixi.jp/new_bbs.pl") {
                                MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "通報する", IconType.WARNING, -48060, ItemClickListener(contextMenuPopup, menuHelper, elementAtItem, 3))
                            }
                        }
                        // Diary, voice and news rows get read and unread entries with action
                        // numbers 0 and 1, distinct from the 3 and 4 used for board rows.
                        if (Regex("https?://mixi\\.jp/view_diary\\.pl.*").matches(elementAtItem.url) || Regex("https?://mixi\\.jp/view_voice\\.pl.*").matches(elementAtItem.url) || Regex("https?://news\\.mixi\\.jp/view_news\\.pl.*").matches(elementAtItem.url)) {
                            MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "既読にする", IconType.CHECK, -15028010, TopMenuClickListener(contextMenuPopup, menuHelper, 0))
                            MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "未読にする", IconType.BACK, -15028010, TopMenuClickListener(contextMenuPopup, menuHelper, 1))
                        }
                        // Message rows in the inbox, outbox or notice box, identified by a
                        // lowercase alphanumeric ID, get multi-select and delete entries.
                        if (Regex("https?://api\\.mixi-platform\\.com/2/messages/@me/@(inbox|outbox|noticebox)/[0-9a-z]+.*").matches(elementAtItem.url)) {
                            MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "複数選択(一括削除)", IconType.TAGS, -48060, ItemClickListener(contextMenuPopup, menuHelper, elementAtItem, 0))
                            MixiUtils.addItemWithIcon(contextMenuPopup, localActivity.applicationContext, "削除する", IconType.TRASH, -48060, ItemClickListener(contextMenuPopup, menuHelper, elementAtItem, 1))
                        }
                        contextMenuPopup.mode = 5
                        contextMenuPopup.build()
                        contextMenuPopup.show()
                    }
                }
                // True consumes the long click for every row, even when no menu was shown.
                return true
            }
            else -> {
                // The cast enforces that this mode receives only Unit.
                it as Unit
                activity.logger.dd("viewModel.notifyDataSetChanged: 更新")
                val recyclerView = activity.findViewById<RecyclerView>(R.id.list)
                // The whole list is rebound; a missing list or adapter is skipped without error.
                recyclerView?.adapter?.notifyDataSetChanged()
            }
        }
        return Unit
    }
}
