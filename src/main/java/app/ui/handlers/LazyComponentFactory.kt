/*
 * Builds a component on demand by id. Id 0 gives a ResultCallback made from 16 and the activity;
 * any other id gives a ListScroller over the topic comment RecyclerView.
 */
package app.ui.handlers

import tkmv.R

import app.detail.ListScroller
import app.net.ResultCallback
import tkmv.ui.TopicViewerActivity

class LazyComponentFactory(
    private val activity: TopicViewerActivity,
    private val id: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (id) {
            0 -> {
                val act = activity
                val resId = 16
                ResultCallback(resId, act)
            }
            else -> {
                val act = activity
                // The lookup runs at invoke time, so the view must exist by then.
                val listener = act.findViewById(R.id.topic_viewer_comment_recycler_view) as androidx.recyclerview.widget.RecyclerView
                ListScroller(listener)
            }
        }
    }
}
