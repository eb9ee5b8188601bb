package app.viewer

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.tracking.MixiUtils
import binding.ViewBinding
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import app.detail.ListScroller
import tkmv.core.ui.MyGestureOverlayView
import tkmv.ui.MyRecyclerView

/**
 * Each call builds a new object chosen by viewKind: 0 a checked view binding, 1 and 2 viewer
 * callbacks, 3 a list scroller, any other value a SavedStateViewModelFactory.
 */
class LazyViewFactory(
    viewer: TkMixiViewer,
    @JvmField val viewKind: Int,
) : () -> Any {
    @JvmField
    val viewer: MainActivityBase = viewer

    override fun invoke(): Any {
        return when (viewKind) {
            0 -> {
                val content: View = viewer.findViewById(android.R.id.content)
                // android.R.id.content is the frame that holds the inflated layout, so the layout
                // root is its first child.
                val rootView = MixiUtils.getFirstChildOrThrow(content as ViewGroup)
                // Every view of the layout must be present; the first missing one is reported
                var missingId = 2131230721
                // Each id is stored before its lookup, so an early return leaves missingId naming
                // the first view that was absent.
                run check@{
                    if (MixiUtils.findChildViewById(rootView, 2131230721) as ImageButton? == null) return@check
                    missingId = 2131230723
                    if (MixiUtils.findChildViewById(rootView, 2131230723) as ImageButton? == null) return@check
                    missingId = 2131230750
                    if (MixiUtils.findChildViewById(rootView, 2131230750) as MyRecyclerView? == null) return@check
                    missingId = 2131230752
                    if (MixiUtils.findChildViewById(rootView, 2131230752) as ImageButton? == null) return@check
                    missingId = 2131230836
                    val layout = MixiUtils.findChildViewById(rootView, 2131230836) as RelativeLayout?
                        ?: return@check
                    missingId = 2131230975
                    if (MixiUtils.findChildViewById(rootView, 2131230975) as ImageButton? == null) return@check
                    missingId = 2131230981
                    if (MixiUtils.findChildViewById(rootView, 2131230981) as LinearLayout? == null) return@check
                    missingId = 2131230986
                    if (MixiUtils.findChildViewById(rootView, 2131230986) as TextView? == null) return@check
                    missingId = 2131230987
                    if (MixiUtils.findChildViewById(rootView, 2131230987) as MyGestureOverlayView? == null) return@check
                    missingId = 2131231159
                    if (MixiUtils.findChildViewById(rootView, 2131231159) as ImageButton? == null) return@check
                    missingId = 2131231160
                    if (MixiUtils.findChildViewById(rootView, 2131231160) as ImageButton? == null) return@check
                    missingId = 2131231218
                    val swipeRefreshLayout = MixiUtils.findChildViewById(rootView, 2131231218) as SwipeRefreshLayout?
                        ?: return@check
                    missingId = 2131231287
                    if (MixiUtils.findChildViewById(rootView, 2131231287) as ImageButton? == null) return@check
                    // Throws ClassCastException if the root is not a RelativeLayout, even when
                    // every child view was found.
                    rootView as RelativeLayout
                    return ViewBinding(layout, swipeRefreshLayout)
                }
                // getResourceName turns the numeric id into its package:type/name form for the
                // message.
                throw NullPointerException(
                    "Missing required view with ID: " + rootView.resources.getResourceName(missingId)
                )
            }
            1 -> ViewerCallback(viewer, 1)
            2 -> ViewerHandler(viewer, 0)
            // Looks the view up on the activity rather than under the layout root as kind 0 does.
            3 -> ListScroller(viewer.findViewById<View>(2131230750) as RecyclerView)
            else -> {
                SavedStateViewModelFactory(viewer.application, viewer, null)
            }
        }
    }
}
