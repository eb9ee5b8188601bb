/*
 * Click handler for the about screen. It closes the AboutView activity with RESULT_OK (-1) when
 * built with mode 0, and with result code 102 for any other mode, so the screen that started it
 * can tell which control was pressed.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.view.View;

import tkmv.ui.AboutView;

public final class AboutViewClickListener implements View.OnClickListener {
    public final int mode;
    public final AboutView view;

    public AboutViewClickListener(AboutView aboutView, int mode) {
        this.mode = mode;
        this.view = aboutView;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.view;
        // The mode is fixed at construction, and every value other than 0 takes the default
        // branch.
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setResult(-1);
                activity.finish();
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setResult(102);
                activity.finish();
                return;
            }
        }
    }
}
