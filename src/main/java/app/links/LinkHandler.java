package app.links;

/**
 * Kept by the main screen's ViewModel and handed to the list rows: when an emoji image of a row
 * arrives after the row was drawn (RedrawImageGetter), onRedraw runs the redraw action the screen
 * set (for example the adapter's notifyDataSetChanged).
 */
public final class LinkHandler {
    public Runnable redrawAction;

    public void onRedraw(Object unused) {
        Runnable action = redrawAction;
        if (action != null) {
            action.run();
        }
    }
}
