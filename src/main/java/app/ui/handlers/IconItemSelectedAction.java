package app.ui.handlers;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import jp.quasatro.util.IconAlertDialogUtil;

/**
 * Two-argument selection callback. It discards the index and forwards the chosen IconItem to the
 * one-argument callback.
 */
public final class IconItemSelectedAction extends Lambda implements q3.p_2 {
    public final q3.l_2 callback;

    public IconItemSelectedAction(q3.l_2 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object index, Object item) {
        ((Number) index).intValue();
        IconAlertDialogUtil.IconItem iconItem = (IconAlertDialogUtil.IconItem) item;
        Intrinsics.checkNotNullParameter(iconItem, "iconItem");
        this.callback.invoke(iconItem);
        return Unit.INSTANCE;
    }
}
