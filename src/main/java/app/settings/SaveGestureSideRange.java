/*
 * Saves the side range picked in the gesture dialog: position 1 stores 8 under GestureSideRange
 * and any other position stores 4. It then has AppSettings reload its configuration.
 */
package app.settings;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import jp.quasatro.util.MyContext;

import app.activity.AppSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SaveGestureSideRange extends Lambda implements Function2 {
    public static final SaveGestureSideRange instance = new SaveGestureSideRange(2);

    public SaveGestureSideRange(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is the chosen item position; the second is ignored.
        int which = ((Number) obj).intValue();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyContext.INSTANCE.getContext());
        SharedPreferences.Editor $this$invoke_u24lambda_u242 = prefs.edit();
        int range = 4;
        if (which != 0 && which == 1) {
            range = 8;
        }
        $this$invoke_u24lambda_u242.putInt("GestureSideRange", range);
        // apply writes to disk later but updates the in-memory preferences at once, so loadConfig
        // on the next line already sees the new range.
        $this$invoke_u24lambda_u242.apply();
        AppSettings.loadConfig();
        return Unit.INSTANCE;
    }
}
