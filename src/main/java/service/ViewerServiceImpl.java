package service;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.ui.handlers.FeedAdapter;
import contract.ViewerService;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tkmv.model.ListItem;

public final class ViewerServiceImpl implements ViewerService, AlbumAdapterFactory {

    /**
     * The album picker's list rows (the albums, or the photos one a row) in the main list's row
     * adapter; a tap gives the listener the row's position.
     */
    @Override
    public RecyclerView.Adapter<?> createAdapter(BaseActivity activity, ArrayList<ListItem> items, Function1<? super Integer, Unit> listener) {
        return new FeedAdapter(null, activity, items, position -> listener.invoke((Integer) position), null, null);
    }
}
