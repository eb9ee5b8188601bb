/*
 * Kotlin function objects that take no arguments, one per index. The progress-dialog instance
 * supplies a fresh dialog helper each time it is invoked.
 */
package app.settings;

import jp.quasatro.util.ProgressDialogSupport;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Only index 0 builds something, a new ProgressDialogSupport on every invoke. Every other index
 * returns Unit.
 */
public final class DialogFactory extends Lambda<Object> implements Function0<Object> {
    public static final DialogFactory PROGRESS_DIALOG = new DialogFactory(0);
    public static final DialogFactory SIDE_EFFECT_ONE = new DialogFactory(1);
    public static final DialogFactory SIDE_EFFECT_TWO = new DialogFactory(2);
    public static final DialogFactory SIDE_EFFECT_THREE = new DialogFactory(3);

    /**
     * Set at construction; it selects the branch taken in invoke.
     */
    public final int index;

    public DialogFactory(int i) {
        // super(0) declares the function's arity as zero, which matches Function0.
        super(0);
        this.index = i;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (index) {
            case 0:
                return new ProgressDialogSupport();
            default:
                return unit;
        }
    }
}
