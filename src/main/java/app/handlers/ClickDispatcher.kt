package app.handlers

import app.tracking.MixiUtils

import app.ui.handlers.FeedAdapter

import app.viewer.MainActivityBase

import android.os.Message
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.socdm.d.adgeneration.interstitial.ADGInterstitial
import com.socdm.d.adgeneration.wipe.ADGWipe

import java.util.ArrayList

import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import jp.quasatro.util.MyLog

import kotlinx.coroutines.launch

import tkmv.model.ElementKind
import tkmv.model.ListItem

/**
 * Click listener whose behaviour is picked by mActionKind. The single-argument constructors fix
 * the kind to match the object they take.
 */
class ClickDispatcher : View.OnClickListener {
    @JvmField
    val mObj: Any?
    @JvmField
    var mActionKind: Int

    constructor(actionKind: Int, target: Any?) {
        mActionKind = actionKind
        mObj = target
    }

    constructor(interstitial: ADGInterstitial?) {
        mActionKind = KIND_INTERSTITIAL
        mObj = interstitial
    }

    constructor(viewer: TkMixiViewer?) {
        mActionKind = KIND_PROFILE_NOTICE
        mObj = viewer
    }

    override fun onClick(view: View?) {
        when (mActionKind) {
            KIND_DIALOG_BUTTON -> {
                val cancelObj = mObj as CancelClickListener
                var msg: Message? = null
                val negativeButton = cancelObj.mNegativeButton
                // Buttons are matched by view identity. The first button whose view was clicked
                // and whose message is set gets its message sent; otherwise no button message is
                // sent.
                msg = if (view === cancelObj.mNegativeButtonView && negativeButton != null) Message.obtain(negativeButton) else {
                    val neutralButton = cancelObj.mNeutralButton
                    if (view === cancelObj.mNeutralButtonView && neutralButton != null) Message.obtain(neutralButton) else if (view === cancelObj.mPositiveButtonView) {
                        val positiveButton = cancelObj.mPositiveButton
                        if (positiveButton != null) Message.obtain(positiveButton) else msg
                    } else msg
                }
                if (msg != null) {
                    msg.sendToTarget()
                }
                // Message 1 with the dialog is sent on every click, even when no button message
                // matched.
                cancelObj.mHandler.obtainMessage(1, cancelObj.mDialog).sendToTarget()
            }
            KIND_COLLAPSE_ACTION_VIEW -> {
                // Both the expanded item and its holder may be null; nothing happens then.
                val expandedItem = (mObj as Toolbar).M?.expandedItem
                expandedItem?.collapseActionView()
            }
            KIND_PREFERENCE -> {
                (mObj as Preference).s(view)
            }
            KIND_INTERSTITIAL -> {
                (mObj as ADGInterstitial).dismiss()
            }
            KIND_WIPE -> {
                (mObj as ADGWipe).dismiss()
            }
            else -> {
                val currentTimeMillis = System.currentTimeMillis()
                MyLog.i("** OnClick for ProfileNotice")
                val activity = mObj as MainActivityBase
                val container = activity.findViewById<View>(0x7f08001e)
                val adapter = (container as RecyclerView).adapter
                val items = (adapter as FeedAdapter).items
                var noticeIndex = 0
                var notice: ListItem? = null
                // Only the first PROFILE_NOTICE item is used, and its index is passed on to
                // runNoticeAction.
                for (index in 0 until items.size) {
                    val item = items[index] as ListItem
                    if (item.kind == ElementKind.PROFILE_NOTICE) {
                        notice = item
                        noticeIndex = index
                        break
                    }
                }
                if (notice != null) {
                    var firstAction: ListItem? = null
                    var secondAction: ListItem? = null
                    var thirdAction: ListItem? = null
                    // the notice's actions are told apart by the ordinal of their element type
                    for (child in notice.children as ArrayList<ListItem>) {
                        // Ordinals follow the enum's declaration order, so reordering the element
                        // types changes which child lands where.
                        when (child.elementType.ordinal) {
                            42 -> firstAction = child
                            43 -> secondAction = child
                            44 -> thirdAction = child
                        }
                    }
                    MyLog.dWithElapsedTime(" notice ready [{elapsed}ms]", currentTimeMillis)
                    // keep only the action that belongs to the tapped button
                    if (view?.id != 0x7f080121) {
                        firstAction = null
                    }
                    // Each check hands the earlier result on unless its own button was tapped.
                    // Tapping the second button nulls firstAction, keeps secondAction, then copies
                    // it into thirdAction.
                    if (view?.id != 0x7f0800cb) {
                        secondAction = firstAction
                    }
                    if (view?.id != 0x7f08022c) {
                        thirdAction = secondAction
                    }
                    val action = thirdAction
                    if (action != null) {
                        MyLog.dd("showProgressBarAndSwipeRefresh[" + activity.mCurrentLocation.name + "]")
                        // Progress is shown before launching, so the user sees the refresh while
                        // the coroutine runs.
                        activity.setSupportProgressBarVisibility(true)
                        val layout = activity.findViewById<SwipeRefreshLayout>(0x7f0801f2)
                        if (layout != null) {
                            layout.isRefreshing = true
                        }
                        MixiUtils.scopeOf(activity).launch {
                            activity.runNoticeAction(action, noticeIndex)
                        }
                        // launch returns at once, so this time covers only setup, not the action
                        // itself.
                        MyLog.dWithElapsedTime(" notice done [{elapsed}ms]", currentTimeMillis)
                    }
                }
            }
        }
    }

    companion object {
        private const val KIND_DIALOG_BUTTON = 0
        private const val KIND_COLLAPSE_ACTION_VIEW = 1
        private const val KIND_PREFERENCE = 2
        private const val KIND_INTERSTITIAL = 3
        private const val KIND_WIPE = 4
        private const val KIND_PROFILE_NOTICE = 5
    }

}
