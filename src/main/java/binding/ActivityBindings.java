/*
 * Holds the find-in-page bar's views plus an int flags value in public final fields. The
 * constructor assigns every field once, so a binding never changes after it is built, and it has
 * no behavior of its own.
 */
package binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The find-in-page bar of the detail screen (search_area and its four children).
 */
public final class ActivityBindings {
    public final LinearLayout root;
    public final LinearLayout searchArea;
    public final Button searchClose;
    public final Button searchNext;
    public final Button searchPrev;
    public final EditText searchText;
    public final int flags;

    /**
     * Arguments are kept as given, with no null check.
     */
    public ActivityBindings(LinearLayout root, LinearLayout searchArea, Button searchClose, Button searchNext,
            Button searchPrev, EditText searchText, int flags) {
        this.root = root;
        this.searchArea = searchArea;
        this.searchClose = searchClose;
        this.searchNext = searchNext;
        this.searchPrev = searchPrev;
        this.searchText = searchText;
        this.flags = flags;
    }
}
