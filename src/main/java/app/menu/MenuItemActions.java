package app.menu;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Actions of the comment menu's entries that need no screen.
 */
public final class MenuItemActions {
    /** The cancel entry: closing the menu is all it does. */
    public static final Function0<Unit> CANCEL = () -> Unit.INSTANCE;

    private MenuItemActions() {
    }
}
