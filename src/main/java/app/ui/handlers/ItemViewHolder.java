/*
 * Holds the icon and title views of one list row so they can be reused.
 */
package app.ui.handlers;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public ImageView icon;
    public TextView title;
}
