/*
 * A Kotlin action with no arguments that stores one chosen icon color, picked from an array by
 * index, in the default shared preferences.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import jp.quasatro.util.MyContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Stores colors[index] as a decimal string under "icon_color" in the preferences file named by
 * PreferenceManager.getDefaultSharedPreferencesName (the default preferences).
 */
public final class SaveIconColorAction extends Lambda<Unit> implements Function0<Unit> {
    public final int[] colors;
    public final int index;

    /**
     * index must lie within colors, or invoke throws ArrayIndexOutOfBoundsException.
     */
    public SaveIconColorAction(int[] iArr, int i) {
        super(0);
        this.colors = iArr;
        this.index = i;
    }

    @Override
    public final Unit invoke() {
        Context context = MyContext.INSTANCE.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("icon_color", "" + colors[index]);
        // apply writes asynchronously, so invoke returns before the value reaches disk, although
        // in-memory reads see it at once.
        editor.apply();
        return Unit.INSTANCE;
    }
}
