package app.viewer;

import X1.m0_2;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
                f3.q_2.p(owner, "this$0");
                SharedPreferences pref = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
                f3.q_2.o(pref, "getSharedPreferences(...)");
                SharedPreferences.Editor edit = pref.edit();
                // This starts the three-day ad-hide window, which AdBannerController.showAd and
                // restartAd read from the same key.
                edit.putLong("AdHideStartDate", System.currentTimeMillis());
                // commit writes synchronously, so the date is stored before the activity restarts.
                edit.commit();
                m0_2.J("/ad/done");
                owner.restartActivity();
                break;
            case 1:
                MainActivityBase.markCategoryAsViewed(owner);
                break;
            case 2:
                MainActivityBase.applyThemeChange(owner, which);
                break;
            default:
                // Any other action type sets result code 101 and closes the activity.
                f3.q_2.p(owner, "this$0");
                owner.killActivity();
                owner.setResult(101);
                owner.finish();
                break;
        }
    }
}
