package app.actionsheet;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of an {@link ActionSheetHolder}: a title with an icon, and the listener a tap calls.
 */
public class MenuEntry {
    public String title;
    public Drawable icon;
    public View.OnClickListener listener;
}
