package app.toppage;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import app.activity.AppSettings;
import app.activity.ToolbarAction;
import app.keymap.IconLoader;
import icon.IconType;
import app.text.BodyTextConverter;
import jp.quasatro.util.IconAlertDialogUtil;
import tkmv.ui.TopicViewerBaseActivity;

import java.util.ArrayList;

/**
 * Long-press menu for choosing what this toolbar button does. The choice goes on to
 * ConfirmButtonChangeListener together with preferenceKey.
 */
public final class ToolbarButtonLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final String preferenceKey;
    public final ToolbarActionHandler listener;
    public final ToolbarButtonBinder owner;

    public ToolbarButtonLongClickListener(Activity activity, ToolbarButtonBinder owner, ToolbarActionHandler listener, String preferenceKey) {
        this.activity = activity;
        this.owner = owner;
        this.listener = listener;
        this.preferenceKey = preferenceKey;
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity activity = this.activity;
        ToolbarButtonBinder owner = this.owner;
        ToolbarActionHandler listener = this.listener;
        String preferenceKey = this.preferenceKey;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Item order is a contract: the tapped position is handed on as the index of the chosen
        // function. The cancel entry must stay last, because ConfirmButtonChangeListener ignores
        // the final index.
        ArrayList items = new ArrayList();
        int textColor = AppSettings.getIconColor();
        items.add(new IconAlertDialogUtil.IconItem("一番上にスクロールする", BodyTextConverter.createActionIcon(activity, ToolbarAction.SCROLL_TO_TOP, textColor)));
        items.add(new IconAlertDialogUtil.IconItem("一番下にスクロールする", BodyTextConverter.createActionIcon(activity, ToolbarAction.SCROLL_TO_BOTTOM, textColor)));
        // Only this label depends on the activity type. The icon and the action are the same
        // either way.
        items.add(new IconAlertDialogUtil.IconItem(activity instanceof TopicViewerBaseActivity ? "コメント投稿" : "つぶやきや日記の投稿", BodyTextConverter.createActionIcon(activity, ToolbarAction.CREATE_CONTENT, textColor)));
        items.add(new IconAlertDialogUtil.IconItem("リロード", BodyTextConverter.createActionIcon(activity, ToolbarAction.RELOAD, textColor)));
        items.add(new IconAlertDialogUtil.IconItem("ブラウザで開く", BodyTextConverter.createActionIcon(activity, ToolbarAction.SHARE_BY_BROWSER, textColor)));
        items.add(new IconAlertDialogUtil.IconItem("終了", BodyTextConverter.createActionIcon(activity, ToolbarAction.EXIT, textColor)));
        items.add(new IconAlertDialogUtil.IconItem("トップページ/ページ一覧", BodyTextConverter.createActionIcon(activity, ToolbarAction.TOP_OR_PAGES, textColor)));
        // The cancel entry uses a stop icon at size 32 instead of an action icon.
        items.add(new IconAlertDialogUtil.IconItem("キャンセル", IconLoader.createIcon(activity, IconType.STOP, 32, 0)));
        builder.setTitle("このボタンの機能を選択してください");
        builder.setAdapter(IconAlertDialogUtil.INSTANCE.createAdapter(activity, items), new ConfirmButtonChangeListener(items, activity, owner, listener, preferenceKey));
        builder.create().show();
        // Returning true consumes the long click, since the dialog is shown.
        return true;
    }
}
