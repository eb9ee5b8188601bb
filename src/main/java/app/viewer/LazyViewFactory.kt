/*
 * Builds one of several viewer helpers on demand, choosing it by an integer kind, so a caller can
 * hold a producer that creates the object only when invoked. Kind 0 takes the activity's content
 * root and checks that every view the screen layout requires is present, then wraps two of them in
 * a binding. Kinds 1 to 3 create a fetch-finished callback, a handler and a list scroller, all
 * tied to the same activity. Any other kind yields a saved-state view model factory. Each call
 * creates a new object, and nothing is cached here.
 */
package app.viewer

import tkmv.R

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
 * Takes the viewer as TkMixiViewer but keeps it as MainActivityBase, which every branch uses;
 * viewKind is fixed at construction and selects the branch on each call.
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
                // The required views are searched for under the first child of the content frame,
                // not under the frame itself.
                val rootView = MixiUtils.getFirstChildOrThrow(content as ViewGroup)
                // Every view of the layout must be present; the first missing one is reported
                var missingId = R.id.toolbar_button_custom1
                // missingId is set before each lookup, so when a lookup yields null and
                // return@check leaves the block, it already names that view. For example, if the
                // list is absent the message reports R.id.list. Keep each assignment paired with
                // its lookup when adding views.
                run check@{
                    if (MixiUtils.findChildViewById(rootView, R.id.toolbar_button_custom1) as ImageButton? == null) return@check
                    missingId = R.id.toolbar_button_custom2
                    if (MixiUtils.findChildViewById(rootView, R.id.toolbar_button_custom2) as ImageButton? == null) return@check
                    missingId = R.id.list
                    if (MixiUtils.findChildViewById(rootView, R.id.list) as MyRecyclerView? == null) return@check
                    missingId = R.id.button_main_menu
                    if (MixiUtils.findChildViewById(rootView, R.id.button_main_menu) as ImageButton? == null) return@check
                    missingId = R.id.adarea
                    // Only this container and the swipe refresh layout are kept for the binding;
                    // the other views are checked for presence and then discarded.
                    val layout = MixiUtils.findChildViewById(rootView, R.id.adarea) as RelativeLayout?
                        ?: return@check
                    missingId = R.id.toolbar_button_custom3
                    if (MixiUtils.findChildViewById(rootView, R.id.toolbar_button_custom3) as ImageButton? == null) return@check
                    missingId = R.id.layoutAGroupView
                    if (MixiUtils.findChildViewById(rootView, R.id.layoutAGroupView) as LinearLayout? == null) return@check
                    missingId = R.id.topic_viewer_gesture_indicator_text_view
                    if (MixiUtils.findChildViewById(rootView, R.id.topic_viewer_gesture_indicator_text_view) as TextView? == null) return@check
                    missingId = R.id.topic_viewer_gesture_overlay_view
                    if (MixiUtils.findChildViewById(rootView, R.id.topic_viewer_gesture_overlay_view) as MyGestureOverlayView? == null) return@check
                    missingId = R.id.toolbar_button_3
                    if (MixiUtils.findChildViewById(rootView, R.id.toolbar_button_3) as ImageButton? == null) return@check
                    missingId = R.id.toolbar_button_4
                    if (MixiUtils.findChildViewById(rootView, R.id.toolbar_button_4) as ImageButton? == null) return@check
                    missingId = R.id.swipe_refresh_layout
                    val swipeRefreshLayout = MixiUtils.findChildViewById(rootView, R.id.swipe_refresh_layout) as SwipeRefreshLayout?
                        ?: return@check
                    missingId = R.id.toolbar_button_custom4
                    if (MixiUtils.findChildViewById(rootView, R.id.toolbar_button_custom4) as ImageButton? == null) return@check
                    // The cast's value is unused; it only makes a root that is not a
                    // RelativeLayout fail with ClassCastException instead of producing a binding.
                    rootView as RelativeLayout
                    // Returning inside the inline run exits invoke itself, so the throw below runs
                    // only after a lookup has failed.
                    return ViewBinding(layout, swipeRefreshLayout)
                }
                // getResourceName turns the integer ID into its package-qualified resource name
                // for the message.
                throw NullPointerException(
                    "Missing required view with ID: " + rootView.resources.getResourceName(missingId)
                )
            }
            // Kind 1 gives a callback in mode 1, the mode that processes a finished fetch.
            1 -> ViewerCallback(viewer, 1)
            2 -> ViewerHandler(viewer, 0)
            // The list is looked up at call time, so the content view must already be set; the
            // cast fails if the view is absent or is not a RecyclerView.
            3 -> ListScroller(viewer.findViewById<View>(R.id.list) as RecyclerView)
            else -> {
                // No default arguments are supplied, so view models start only from what the
                // owner's saved state holds.
                SavedStateViewModelFactory(viewer.application, viewer, null)
            }
        }
    }
}
