package app.actionsheet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup sheet of actions shown at a view (a long-pressed row or button). Callers add
 * {@link MenuEntry} rows to {@link #entries}, set {@link #mode}, then call {@link #build()} and
 * {@link #show()}; an entry's listener gets the tapped row and dismisses the sheet itself.
 */
public class ActionSheetHolder {
    /** Placement: 5 lets the sheet open below the anchor, or above it when there is no room. */
    public static final int MODE_AUTO = 5;

    public final Context context;
    public final View anchor;
    public final ArrayList<MenuEntry> entries = new ArrayList<>();
    public int mode = MODE_AUTO;
    private PopupWindow window;

    public ActionSheetHolder(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    /** Builds the sheet's rows from the entries added so far. */
    public void build() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        for (MenuEntry entry : entries) {
            TextView row = new TextView(context);
            row.setText(entry.title);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setCompoundDrawablePadding(pad);
            if (entry.icon != null) {
                entry.icon.setBounds(0, 0, dp(32), dp(32));
                row.setCompoundDrawables(entry.icon, null, null, null);
            }
            row.setOnClickListener(entry.listener);
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView content = new ScrollView(context);
        content.addView(list);
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
            content.setBackgroundColor(background.data);
        }
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show() {
        if (window == null) {
            build();
        }
        if (mode == MODE_AUTO) {
            window.showAsDropDown(anchor);
        } else {
            window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
