/*
 * Dialog click handler whose behaviour is fixed by an action type given at construction. Type 0
 * starts the ad-hide period by storing the current time as AdHideStartDate, logs an event and
 * restarts the owner, so AdBannerController reads the new date. Types 1 and 2 delegate to owner
 * helpers. Any other type kills the owner, sets result 101 and finishes it.
 */
package app.viewer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import app.tracking.MixiUtils;
import jp.quasatro.util.MyContext;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    public final int actionType;
    public final MainActivityBase owner;

    public ConfirmDialogClickListener(MainActivityBase mainActivityBase, int actionType) {
        this.actionType = actionType;
        this.owner = mainActivityBase;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionType = this.actionType;
        MainActivityBase owner = this.owner;
        switch (actionType) {
            case 0:
                SharedPreferences pref = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putLong("AdHideStartDate", System.currentTimeMillis());
                // commit writes synchronously, so the timestamp is stored before the restart and
                // the recreated activity reads the new value.
                edit.commit();
                MixiUtils.logSelectItemEvent("/ad/done");
                owner.restartActivity();
                break;
            case 1:
                MainActivityBase.markCategoryAsViewed(owner);
                break;
            case 2:
                // Passes the clicked item index on as the theme choice.
                MainActivityBase.applyThemeChange(owner, which);
                break;
            default:
                owner.killActivity();
                owner.setResult(101);
                owner.finish();
                break;
        }
    }
}
