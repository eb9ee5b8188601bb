package app.viewer

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.quasatro.android.tkmixiviewer.TkMixiViewer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import tkmv.R
import tkmv.model.ListItem

/** The rows the main screen's list shows. */
internal fun rows(activity: TkMixiViewer): List<ListItem> {
    val list = activity.findViewById<RecyclerView>(R.id.list)
    @Suppress("UNCHECKED_CAST")
    val items = MainActivityBase::class.java.getDeclaredField("items").apply { isAccessible = true }.get(activity) as List<ListItem>
    assertTrue(list.adapter!!.itemCount >= items.size)
    return items
}

internal fun relayout(list: RecyclerView) {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 800)
}

/** The row's view, scrolled into view and laid out on screen. */
internal fun rowView(activity: TkMixiViewer, which: (ListItem) -> Boolean): View {
    val list = activity.findViewById<RecyclerView>(R.id.list)
    val pos = rows(activity).indexOfFirst(which)
    assertTrue(pos >= 0)
    list.scrollToPosition(pos)
    relayout(list)
    return list.findViewHolderForAdapterPosition(pos)!!.itemView
}

/** Taps the row, as a finger would: scrolled into view, then a click on its view. */
internal fun tapRow(activity: TkMixiViewer, which: (ListItem) -> Boolean) {
    rowView(activity, which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
