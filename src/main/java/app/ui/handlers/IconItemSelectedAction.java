/*
 * Two-argument function that adapts an icon dialog's item-selected event to a one-argument
 * callback. The index is only unboxed, and just the chosen IconItem is forwarded.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import jp.quasatro.util.IconAlertDialogUtil;

public final class IconItemSelectedAction extends Lambda implements Function2 {
    public final Function1 callback;

    public IconItemSelectedAction(Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object index, Object item) {
        ((Number) index).intValue();
        IconAlertDialogUtil.IconItem iconItem = (IconAlertDialogUtil.IconItem) item;
        // A null item fails here with an exception, before the callback runs.
        Intrinsics.checkNotNullParameter(iconItem, "iconItem");
        this.callback.invoke(iconItem);
        return Unit.INSTANCE;
    }
}
