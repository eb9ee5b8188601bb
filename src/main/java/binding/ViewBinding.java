package binding;

import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The views of the main screen layout that the main screen keeps (checked by LazyViewFactory).
 */
public final class ViewBinding {
    public final RelativeLayout adArea;
    public final SwipeRefreshLayout swipeRefreshLayout;

    public ViewBinding(RelativeLayout adArea, SwipeRefreshLayout swipeRefreshLayout) {
        this.adArea = adArea;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }
}
