/*
 * Connects Android's dialog cancel listener to a Kotlin one-argument function held by the handler.
 */
package listeners;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

/**
 * A cancelled dialog reports false to its callback.
 */
public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Function1 callback;

    public CancelHandler(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The callback receives only Boolean.FALSE, never the dialog itself.
        callback.invoke(Boolean.FALSE);
    }
}
