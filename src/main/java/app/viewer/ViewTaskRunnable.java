/*
 * Runnable that performs one of three MainActivityBase tasks picked by its action code: 0 redraws
 * the list, 1 opens the top page, and any other code reloads.
 */
package app.viewer;

import tkmv.R;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class ViewTaskRunnable implements Runnable {
    public final int action;
    public final MainActivityBase owner;

    public ViewTaskRunnable(MainActivityBase owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        MainActivityBase mainActivityBase = this.owner;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(mainActivityBase, "this$0");
                // Code 0 looks the list up by id on each run and does nothing when either the view
                // or its adapter is missing. notifyDataSetChanged rebinds every visible row rather
                // than animating specific changes.
                RecyclerView recyclerView = (RecyclerView) mainActivityBase.findViewById(R.id.list);
                if (recyclerView == null) {
                    return;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(mainActivityBase, "this$0");
                mainActivityBase.openTopPage();
                return;
            default:
                Intrinsics.checkNotNullParameter(mainActivityBase, "this$0");
                mainActivityBase.doReload();
                return;
        }
    }
}
