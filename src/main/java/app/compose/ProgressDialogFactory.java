/*
 * Supplies a new ProgressDialogSupport each time it is invoked as a no-argument function. Four
 * shared instances with types 0 to 3 are created once in the static block. Every type builds the
 * same kind of object with the same constructor.
 */
package app.compose;

import jp.quasatro.util.ProgressDialogSupport;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class ProgressDialogFactory extends Lambda implements Function0 {
    /**
     * These statics can be passed wherever a Function0 is expected. Because each invoke creates a
     * new object, sharing an instance does not share a dialog.
     */
    public static final ProgressDialogFactory first;
    public static final ProgressDialogFactory fourth;
    public static final ProgressDialogFactory second;
    public static final ProgressDialogFactory third;
    public final int type;

    static {
        ProgressDialogFactory progressDialogFactory = new ProgressDialogFactory(0);
        first = progressDialogFactory;
        ProgressDialogFactory progressDialogFactory2 = new ProgressDialogFactory(1);
        second = progressDialogFactory2;
        ProgressDialogFactory progressDialogFactory3 = new ProgressDialogFactory(2);
        third = progressDialogFactory3;
        ProgressDialogFactory progressDialogFactory4 = new ProgressDialogFactory(3);
        fourth = progressDialogFactory4;
    }

    public ProgressDialogFactory(int i) {
        super(0);
        this.type = i;
    }

    /**
     * Nothing is cached. Every call returns a separate object, so a caller that needs one dialog
     * must keep the result.
     */
    public final ProgressDialogSupport createProgressDialog() {
        switch (this.type) {
            case 0:
                return new ProgressDialogSupport();
            case 1:
                return new ProgressDialogSupport();
            case 2:
                return new ProgressDialogSupport();
            default:
                return new ProgressDialogSupport();
        }
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return createProgressDialog();
            case 1:
                return createProgressDialog();
            case 2:
                return createProgressDialog();
            default:
                return createProgressDialog();
        }
    }
}
