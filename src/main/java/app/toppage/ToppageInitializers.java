/*
 * Shared no-argument Kotlin functions, each a singleton selected by mode, that return either Unit
 * or a new object. Modes 0, 2 and 3 return Unit. Mode 1 returns a new ProgressDialogSupport, mode
 * 4 a new MyLogger with a fixed tag, and mode 5 or any other value a new MZ3HomeParser built with
 * true. Each call in modes 1, 4 and 5 makes a fresh instance.
 */
package app.toppage;

import jp.quasatro.util.MyLogger;
import jp.quasatro.util.ProgressDialogSupport;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tkmv.parser.MZ3HomeParser;

public final class ToppageInitializers extends Lambda implements Function0 {

    public static final ToppageInitializers EMPTY_ACTION = new ToppageInitializers(0);
    public static final ToppageInitializers PROGRESS_DIALOG_SUPPORT = new ToppageInitializers(1);
    public static final ToppageInitializers SECOND_EMPTY_ACTION = new ToppageInitializers(2);
    public static final ToppageInitializers THIRD_EMPTY_ACTION = new ToppageInitializers(3);
    public static final ToppageInitializers LOGGER = new ToppageInitializers(4);
    public static final ToppageInitializers HOME_PARSER = new ToppageInitializers(5);
    /**
     * This is the same instance as EMPTY_ACTION, not a separate object.
     */
    public static final ToppageInitializers UNIT_FACTORY = EMPTY_ACTION;

    public final int mode;

    public ToppageInitializers(int i) {
        super(0);
        this.mode = i;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return new ProgressDialogSupport();
            case 2:
            case 3:
                return Unit.INSTANCE;
            case 4:
                return new MyLogger("InitialToppageLoader");
            default:
                return new MZ3HomeParser(true);
        }
    }
}
