/*
 * Holds a fixed reference to one CreateShortcutView, set at construction.
 */
package app.ui.handlers;

import tkmv.ui.CreateShortcutView;

public final class ShortcutViewHolder {

    public final CreateShortcutView view;

    public ShortcutViewHolder(CreateShortcutView activity) {
        view = activity;
    }
}
