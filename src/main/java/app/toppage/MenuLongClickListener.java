/*
 * One long-click listener class serves two uses, chosen by mode, with the owner and argument
 * fields cast to the types that mode expects. Mode 0 opens a dialog that lets the user pick which
 * action a toolbar button performs. It passes the item list, the binder and the preference key to
 * a DialogClickHandler. Every other mode forwards the long click on a feed list row to the
 * adapter's listener, along with the row's position.
 */
package app.toppage;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.activity.AppSettings;
import app.activity.ToolbarAction;
import icon.IconType;
import app.image.ListItemViewHolder;
import app.keymap.IconLoader;
import app.text.BodyTextConverter;
import app.ui.handlers.FeedAdapter;
import app.viewer.DialogClickHandler;

import jp.quasatro.util.IconAlertDialogUtil;

import kotlin.jvm.internal.Intrinsics;

import tkmv.ui.DetailActivity;

public final class MenuLongClickListener implements View.OnLongClickListener {

    public final int mode;
    /**
     * Cast by mode: a ToolbarButtonBinder2 for mode 0, a FeedAdapter otherwise; a mismatched type
     * throws ClassCastException.
     */
    public final Object owner;
    /**
     * A preference key string for mode 0, a ListItemViewHolder otherwise.
     */
    public final Object argument;

    public MenuLongClickListener(Object obj, int i, Object obj2) {
        this.mode = i;
        this.owner = obj;
        this.argument = obj2;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int i = this.mode;
        Object obj = this.argument;
        Object obj2 = this.owner;
        switch (i) {
            case 0:
                ToolbarButtonBinder2 this$0 = (ToolbarButtonBinder2) obj2;
                String preferenceKey = (String) obj;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(preferenceKey, "$preferenceKey");
                AlertDialog.Builder builder = new AlertDialog.Builder(this$0.activity);
                // The same list backs the dialog adapter and is passed to the click handler, so
                // both see the items in this order.
                ArrayList arrayList = new ArrayList();
                int iconColor = AppSettings.getIconColor();
                DetailActivity context = this$0.activity;
                arrayList.add(new IconAlertDialogUtil.IconItem("一番上にスクロールする", BodyTextConverter.getActionIcon(context, ToolbarAction.SCROLL_TO_TOP, iconColor)));
                arrayList.add(new IconAlertDialogUtil.IconItem("一番下にスクロールする", BodyTextConverter.getActionIcon(context, ToolbarAction.SCROLL_TO_BOTTOM, iconColor)));
                arrayList.add(new IconAlertDialogUtil.IconItem("リロード", BodyTextConverter.getActionIcon(context, ToolbarAction.RELOAD, iconColor)));
                arrayList.add(new IconAlertDialogUtil.IconItem("ブラウザで開く", BodyTextConverter.getActionIcon(context, ToolbarAction.SHARE_BY_BROWSER, iconColor)));
                arrayList.add(new IconAlertDialogUtil.IconItem("終了", BodyTextConverter.getActionIcon(context, ToolbarAction.EXIT, iconColor)));
                arrayList.add(new IconAlertDialogUtil.IconItem("トップページ", BodyTextConverter.getActionIcon(context, ToolbarAction.TOP_OR_PAGES, iconColor)));
                // The cancel item uses a stop icon from IconLoader at size 32 instead of a toolbar
                // action icon.
                arrayList.add(new IconAlertDialogUtil.IconItem("キャンセル", IconLoader.createIconDrawable(context, IconType.STOP, 32, 0)));
                builder.setTitle("このボタンの機能を選択してください");
                builder.setAdapter(IconAlertDialogUtil.INSTANCE.createAdapter(context, arrayList), new DialogClickHandler(arrayList, this$0, preferenceKey, 5));
                builder.create().show();
                // Returning true consumes the long click, so the view's other long-click
                // handling does not run.
                return true;
            default:
                FeedAdapter this$02 = (FeedAdapter) obj2;
                ListItemViewHolder holder = (ListItemViewHolder) obj;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                Intrinsics.checkNotNullParameter(holder, "$holder");
                // getBindingAdapterPosition gives NO_POSITION (-1) when the holder is not bound to
                // an adapter item, for example while its row is being removed; returning false
                // then leaves the long click unconsumed.
                Integer position = holder.getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                // The adapter listener's Boolean result decides whether the click is consumed.
                return (Boolean) this$02.getLongClickListener().invoke(position);
        }
    }
}
