package app.settings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Cancel buttons of the gesture option dialogs: they only close the dialog.
 */
final class DialogCallbacks {
    static final Function0<Unit> startAreaCancel = () -> Unit.INSTANCE;
    static final Function0<Unit> sideRangeCancel = () -> Unit.INSTANCE;

    private DialogCallbacks() {
    }
}
