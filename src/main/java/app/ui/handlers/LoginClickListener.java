/*
 * Click handler for LoginActivity. Mode 0 starts the authorization dialog, and any other mode
 * closes the screen with RESULT_CANCELED (0), so the caller receives a cancelled result.
 */
package app.ui.handlers;

import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import app.connection.MixiAuthHelper;
import app.net.LoginResultCallback;
import tkmv.ui.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 starts the login, and every other value cancels.
     */
    public final int mode;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity loginActivity, int mode) {
        this.mode = mode;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity loginActivity = this.activity;
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                // The authorization outcome is delivered to LoginResultCallback, bound to this
                // activity.
                new MixiAuthHelper(loginActivity, true).showAuthDialog(new LoginResultCallback(loginActivity));
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                loginActivity.setResult(0);
                loginActivity.finish();
                return;
            }
        }
    }
}
