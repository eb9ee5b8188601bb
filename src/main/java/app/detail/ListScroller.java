/*
 * Jumps a RecyclerView to its first or last row, with the row's top at the list's top. Both
 * methods cast the layout manager to LinearLayoutManager, so the list must use one.
 */
package app.detail;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.LinearLayoutManager;

import jp.quasatro.util.MyLog;

public final class ListScroller {

    public final RecyclerView recyclerView;

    public ListScroller(RecyclerView list) {
        this.recyclerView = list;
    }

    public final void scrollToBottom() {
        RecyclerView list = this.recyclerView;
        RecyclerView.Adapter<?> listAdapter = list.getAdapter();
        // The last index is the count minus one, e.g. 10 rows give position 9; with no rows it is
        // -1.
        int itemCount = listAdapter.getItemCount() - 1;
        MyLog.dd("request: pos[" + itemCount + "], y[0]");
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(itemCount, 0);
    }

    public final void scrollToTop() {
        RecyclerView list = this.recyclerView;
        MyLog.dd("request: pos[0], y[0]");
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }
}
