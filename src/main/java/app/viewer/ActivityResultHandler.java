package app.viewer;

import androidx.activity.result.ActivityResult;
import app.detail.AdDialogHelper;

/**
 * There is one handler per launcher, and actionType chooses which result routine runs.
 */
public final class ActivityResultHandler implements p0.j_2, c.b_2 {

    public final int actionType;
    public final MainActivityBase owner;

    public ActivityResultHandler(MainActivityBase mainActivityBase, int actionType) {
        this.actionType = actionType;
        this.owner = mainActivityBase;
    }

    @Override
    public final void e(Object value) {
        int actionType = this.actionType;
        MainActivityBase owner = this.owner;
        ActivityResult result = (ActivityResult) value;
        switch (actionType) {
            case 1:
                MainActivityBase.onLoginResult(owner, result);
                return;
            case 2:
                MainActivityBase.onResultReloadIfLoggedIn(owner, result);
                return;
            case 3:
                MainActivityBase.onResultRefresh(owner, result);
                return;
            case 4:
                MainActivityBase.onResultDownloadDone(owner, result);
                return;
            case 5:
                MainActivityBase.onResultSelectUrls(owner, result);
                return;
            case 6:
                f3.q_2.p(owner, "this$0");
                // Action types 6 and 8 and the default case only pass the result code on.
                owner.handleResultCode(result.a);
                return;
            case 7:
                MainActivityBase.onResultDetailView(owner, result);
                return;
            case 8:
                f3.q_2.p(owner, "this$0");
                owner.handleResultCode(result.a);
                return;
            case 9:
                MainActivityBase.onResultProfileAlbumSelected(owner, result);
                return;
            case 10:
                MainActivityBase.onResultAlbumSelected(owner, result);
                return;
            case 11:
                f3.q_2.p(owner, "this$0");
                // The code is handled first. Then 102 opens the official community, 103 shows the
                // ad-hide dialog, and other codes stop here.
                owner.handleResultCode(result.a);
                int resultCode = result.a;
                if (resultCode != 102) {
                    if (resultCode == 103) {
                        new AdDialogHelper(owner).showAdHideDialog();
                        return;
                    }
                    return;
                } else {
                    owner.openOfficialCommunity();
                    return;
                }
            case 12:
                MainActivityBase.onResultRefreshList(owner, result);
                return;
            case 13:
                f3.q_2.p(owner, "this$0");
                owner.handleResultCode(result.a);
                // Action types 13 and 14 always restart the activity after handling the code,
                // whatever its value.
                owner.restartActivity();
                return;
            case 14:
                f3.q_2.p(owner, "this$0");
                owner.handleResultCode(result.a);
                owner.restartActivity();
                return;
            default:
                f3.q_2.p(owner, "this$0");
                owner.handleResultCode(result.a);
                return;
        }
    }

    @Override
    public final void f() {
        MainActivityBase.stopRefreshIfIdle(this.owner);
    }
}
