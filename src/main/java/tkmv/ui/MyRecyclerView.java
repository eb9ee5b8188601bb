/*
 * A RecyclerView subclass that adds no behaviour. Its three constructors forward to RecyclerView,
 * and the one-argument form passes null attributes.
 */
package tkmv.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public final class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context, null);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
