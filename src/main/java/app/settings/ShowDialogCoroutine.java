package app.settings;

import android.app.Dialog;

import tkmv.config.DesignConfig;

/**
 * Shows activity.dialog. create builds a new instance for each continuation, holding the same
 * activity.
 */
public final class ShowDialogCoroutine extends j3.i_2 implements q3.p_2 {

    public final DesignConfig activity;

    public ShowDialogCoroutine(DesignConfig activity, h3.e_2 continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final h3.e_2 create(Object obj, h3.e_2 continuation) {
        return new ShowDialogCoroutine(activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs the body at once and returns e3.k_2.a whatever invokeSuspend returns.
        ShowDialogCoroutine f = (ShowDialogCoroutine) create((A3.y_2) obj, (h3.e_2) obj2);
        e3.k_2 unit = e3.k_2.a;
        f.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // activity.dialog must already be non-null when this runs.
        final Dialog dialog = activity.dialog;
        dialog.show();
        return e3.k_2.a;
    }
}
