package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quasatro.util.MyContext;

/**
 * Stores colors[index] as a decimal string under "icon_color" in the preferences file named by
 * e0.v_2.b(context).
 */
public final class SaveIconColorAction extends r3.k_2 implements q3.a_2 {
    public final int[] colors;
    public final int index;

    public SaveIconColorAction(int[] iArr, int i) {
        super(0);
        this.colors = iArr;
        this.index = i;
    }

    @Override
    public final Object invoke() {
        Context context = MyContext.INSTANCE.getContext();
        SharedPreferences prefs = context.getSharedPreferences(e0.v_2.b(context), 0);
        SharedPreferences.Editor editor = prefs.edit();
        // index must lie within colors. apply writes in the background and does not report
        // failure.
        editor.putString("icon_color", "" + colors[index]);
        editor.apply();
        return e3.k_2.a;
    }
}
