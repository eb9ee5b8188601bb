/*
 * Saves the gesture start area picked in the dialog as a string under GestureStartArea, then
 * reloads AppSettings so the new area applies immediately.
 */
package app.settings;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import jp.quasatro.util.MyContext;

import app.activity.AppSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SaveGestureStartArea extends Lambda implements Function2 {
    public static final SaveGestureStartArea instance = new SaveGestureStartArea(2);

    public SaveGestureStartArea(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String ret;
        int which = ((Number) obj).intValue();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyContext.INSTANCE.getContext());
        SharedPreferences.Editor $this$invoke_u24lambda_u242 = prefs.edit();
        // Positions map in dialog order: 0 side, 1 left, 2 right, 3 screen. Any other position,
        // for example 5, falls back to "side".
        if (which == 0) {
            ret = "side";
        } else if (which == 1) {
            ret = "left";
        } else if (which == 2) {
            ret = "right";
        } else if (which != 3) {
            ret = "side";
        } else {
            ret = "screen";
        }
        $this$invoke_u24lambda_u242.putString("GestureStartArea", ret);
        // apply updates the in-memory preferences before returning, so the reload on the next line
        // reads the new area.
        $this$invoke_u24lambda_u242.apply();
        AppSettings.loadConfig();
        return Unit.INSTANCE;
    }
}
