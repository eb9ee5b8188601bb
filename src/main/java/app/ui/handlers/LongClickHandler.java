/*
 * Handles long presses for two screens, picked by mode. Mode 0 opens the history dialog of a
 * DetailActivity; any other mode treats the owner as a LoginActivity, removes the stored cookie
 * entry from the TkViewer preferences, clears the WebView cookies and reopens the login dialog
 * with a LoginResultCallback. Both branches return true, so the long press is consumed.
 */
package app.ui.handlers;

import android.content.SharedPreferences;
import android.view.View;

import jp.quasatro.util.MyContext;
import jp.quasatro.util.WebViewCookieUtil;

import app.connection.MixiAuthHelper;
import androidx.appcompat.app.AppCompatActivity;
import app.net.LoginResultCallback;
import tkmv.ui.DetailActivity;
import tkmv.ui.LoginActivity;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int mode;
    /**
     * Must be a DetailActivity for mode 0 and a LoginActivity otherwise, or the cast in
     * onLongClick throws.
     */
    public final AppCompatActivity owner;

    public LongClickHandler(AppCompatActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        int mode = this.mode;
        AppCompatActivity owner = this.owner;
        switch (mode) {
            case 0:
                {
                    DetailActivity activity = (DetailActivity) owner;
                    activity.showHistoryDialog(false);
                    return true;
                }
            default:
                {
                    LoginActivity activity = (LoginActivity) owner;
                    // Clear the stored session cookies, then ask for login again
                    SharedPreferences sharedPreferences = MyContext.INSTANCE.getContext()
                            .getSharedPreferences("TkViewer", 0);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("mixi_cookies");
                    editor.apply();
                    WebViewCookieUtil.INSTANCE.clearCookie(activity);
                    new MixiAuthHelper(activity, true).showAuthDialog(new LoginResultCallback(activity));
                    return true;
                }
        }
    }
}
