/*
 * Handles taps on the profile-notice buttons of the main feed. It finds the first PROFILE_NOTICE
 * item in the FeedAdapter of the RecyclerView with id 0x7f08001e, then picks the notice's child
 * action that matches the tapped view's id. If one matches, it shows the progress bar and the
 * swipe-refresh spinner, then launches the activity's runNoticeAction in its lifecycle scope.
 * Whatever target is passed in, onClick casts it to MainActivityBase.
 */
package app.handlers

import app.ui.handlers.FeedAdapter

import app.viewer.MainActivityBase

import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList

import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import jp.quasatro.util.MyLog

import kotlinx.coroutines.launch

import tkmv.model.ElementKind
import tkmv.model.ListItem

/**
 * Click listener whose behaviour is picked by mActionKind (5: the profile-notice buttons of the
 * main list). The single-argument constructor fixes the kind.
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

    /**
     * The viewer given here must also be a MainActivityBase, or the cast in onClick fails.
     */
    constructor(viewer: TkMixiViewer?) {
        mActionKind = KIND_PROFILE_NOTICE
        mObj = viewer
    }

    override fun onClick(view: View?) {
        // Only an else branch exists, so every kind runs the notice handling below.
        when (mActionKind) {
            else -> {
                val currentTimeMillis = System.currentTimeMillis()
                MyLog.i("** OnClick for ProfileNotice")
                val activity = mObj as MainActivityBase
                val container = activity.findViewById<View>(0x7f08001e)
                val adapter = (container as RecyclerView).adapter
                val items = (adapter as FeedAdapter).items
                var noticeIndex = 0
                var notice: ListItem? = null
                // The loop stops at the first PROFILE_NOTICE. Its position in items is passed on
                // with the action. When there is no notice, the tap does nothing further.
                for (index in 0 until items.size) {
                    val item = items[index] as ListItem
                    if (item.type == ElementKind.PROFILE_NOTICE) {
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
                    for (child in notice.items) {
                        // If two children share one of these ordinals, the later child wins.
                        when (child.menuId.ordinal) {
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
                    if (view?.id != 0x7f0800cb) {
                        secondAction = firstAction
                    }
                    if (view?.id != 0x7f08022c) {
                        thirdAction = secondAction
                    }
                    val action = thirdAction
                    if (action != null) {
                        MyLog.dd("showProgressBarAndSwipeRefresh[" + activity.mCurrentLocation.name + "]")
                        activity.setSupportProgressBarVisibility(true)
                        val layout = activity.findViewById<SwipeRefreshLayout>(0x7f0801f2)
                        // The lookup may return null, in which case only the progress bar is
                        // shown.
                        if (layout != null) {
                            layout.isRefreshing = true
                        }
                        // The coroutine is bound to the activity's lifecycle and is cancelled when
                        // the activity is destroyed. The done log below is written once launch
                        // returns, which can be before runNoticeAction completes.
                        activity.lifecycleScope.launch {
                            activity.runNoticeAction(action, noticeIndex)
                        }
                        MyLog.dWithElapsedTime(" notice done [{elapsed}ms]", currentTimeMillis)
                    }
                }
            }
        }
    }

    companion object {
        private const val KIND_PROFILE_NOTICE = 5
    }

}
