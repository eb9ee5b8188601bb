/*
 * Immutable pair of a display label and the ListItem it stands for. toString returns the label, so
 * any list that renders items through toString shows the text.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import tkmv.model.ListItem;

public final class ShortcutItem {
    public final String text;
    public final ListItem data;

    public ShortcutItem(String text, ListItem data) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(data, "data");
        this.text = text;
        this.data = data;
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
