package app.net;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.quasatro.util.MyContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;


/**
 * The login screen's authorization outcome (case 15 of ResultCallback, kept apart so that the
 * login screen does not depend on the other screens that ResultCallback serves).
 */
public final class LoginResultCallback extends Lambda implements Function1 {
    public final Object target;

    public LoginResultCallback(Object target) {
        super(1);
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        if ((Boolean) obj) {
            MyContext context = MyContext.INSTANCE;
            SharedPreferences sharedPreferences = context.getContext().getSharedPreferences("TkViewer", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("initial_login_done", true);
            // commit writes synchronously, so the flag is stored before the activity
            // finishes.
            editor.commit();
            Intent intent = new Intent();
            Activity loginActivity = (Activity) this.target;
            // RESULT_OK is set before finish so the caller receives it. When obj is false,
            // nothing is done.
            loginActivity.setResult(-1, intent);
            loginActivity.finish();
        }
        return Unit.INSTANCE;
    }
}
