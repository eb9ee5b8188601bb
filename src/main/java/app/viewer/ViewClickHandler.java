/*
 * Click listener that dispatches on an action code to a MainActivityBase: code 0 runs its static
 * back-press handler, and every other code expands its top items.
 */
package app.viewer;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewClickHandler implements View.OnClickListener {
    public final int action;
    public final MainActivityBase owner;

    /**
     * Each instance is bound to one activity, so a listener must not outlive the screen it was
     * made for.
     */
    public ViewClickHandler(MainActivityBase owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        MainActivityBase mainActivityBase = this.owner;
        switch (this.action) {
            case 0:
                MainActivityBase.onBackPressedAction(mainActivityBase);
                return;
            default:
                Intrinsics.checkNotNullParameter(mainActivityBase, "this$0");
                mainActivityBase.expandTopItems();
                return;
        }
    }
}
