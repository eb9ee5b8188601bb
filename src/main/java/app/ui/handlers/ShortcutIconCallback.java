/*
 * Callback run when an icon is picked while creating a home-screen shortcut. It builds a view
 * intent for the selected list item through ViewIntents. That intent, the item's text and the
 * picked icon resource are wrapped in a launcher install-shortcut intent. The wrapper is returned
 * as RESULT_OK before CreateShortcutView finishes.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;

import jp.quasatro.util.IconAlertDialogUtil;

import tkmv.ui.CreateShortcutView;

public final class ShortcutIconCallback extends Lambda implements kotlin.jvm.functions.Function1 {
    public final CreateShortcutView view;

    public ShortcutIconCallback(CreateShortcutView createShortcutView) {
        super(1);
        this.view = createShortcutView;
    }

    @Override
    public final Object invoke(Object obj) {
        IconAlertDialogUtil.IconItem iconItem = (IconAlertDialogUtil.IconItem) obj;
        Intrinsics.checkNotNullParameter(iconItem, "it");
        int iconId = iconItem.getIconId();
        CreateShortcutView createShortcutView = this.view;
        ShortcutItem shortcutItem = createShortcutView.selectedItem;
        int initialIndex = CreateShortcutView.INITIAL_INDEX;
        String packageName = createShortcutView.getApplicationContext().getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
        // selectedItem must already be set when an icon is picked; a null value fails here.
        Intrinsics.checkNotNull(shortcutItem);
        Intent createViewIntent = ViewIntents.createViewIntent(packageName, shortcutItem.data);
        // result intent for the launcher's legacy shortcut installation
        Intent intent = new Intent();
        intent.putExtra("android.intent.extra.shortcut.INTENT", createViewIntent);
        intent.putExtra("android.intent.extra.shortcut.NAME", shortcutItem.text);
        // The icon is passed as a resource reference of this app's package, so the launcher loads
        // it by name rather than receiving a bitmap.
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(createShortcutView, iconId));
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // The launcher reads the three shortcut extras from this result intent.
        createShortcutView.setResult(-1, intent);
        createShortcutView.finish();
        return Unit.INSTANCE;
    }
}
