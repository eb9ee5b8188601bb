package app.ui.handlers;

import tkmv.model.ListItem;

/**
 * Shortcut list entry. toString returns the label, so an ArrayAdapter displays the text.
 */
public final class ShortcutItem {
    public final String text;
    public final ListItem data;

    public ShortcutItem(String text, ListItem data) {
        f3.q_2.p(text, "text");
        f3.q_2.p(data, "data");
        this.text = text;
        this.data = data;
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
