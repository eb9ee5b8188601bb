/*
 * Routes activity results and swipe-to-refresh events back to a MainActivityBase owner. Each
 * instance is built with an integer action type, and onActivityResult uses it to pick which owner
 * handler receives the result. Several types only pass the result code to handleResultCode, and
 * some follow that with a restart or a dialog. onRefresh ignores the action type and always asks
 * the owner to stop refreshing if idle. This lets one class serve both as an
 * ActivityResultCallback and as a SwipeRefreshLayout listener.
 */
package app.viewer;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.detail.AdDialogHelper;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Fixed at construction and used only to select the branch in onActivityResult. Any value
     * outside 1 to 14, including 0, falls to the default branch, which only forwards the result
     * code.
     */
    public final int actionType;
    public final MainActivityBase owner;

    public ActivityResultHandler(MainActivityBase mainActivityBase, int actionType) {
        this.actionType = actionType;
        this.owner = mainActivityBase;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        int actionType = this.actionType;
        MainActivityBase owner = this.owner;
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
                owner.handleResultCode(result.getResultCode());
                return;
            case 7:
                MainActivityBase.onResultDetailView(owner, result);
                return;
            case 8:
                owner.handleResultCode(result.getResultCode());
                return;
            case 9:
                MainActivityBase.onResultProfileAlbumSelected(owner, result);
                return;
            case 10:
                MainActivityBase.onResultAlbumSelected(owner, result);
                return;
            // Type 11 passes the code to handleResultCode first, then reads it again. A code of
            // 102 calls openOfficialCommunity and 103 shows the ad-hide dialog; any other code
            // does nothing more.
            case 11:
                owner.handleResultCode(result.getResultCode());
                int resultCode = result.getResultCode();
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
            // Types 13 and 14 behave the same: the owner handles the code and is then restarted,
            // so the restart happens whatever the result code is.
            case 13:
                owner.handleResultCode(result.getResultCode());
                owner.restartActivity();
                return;
            case 14:
                owner.handleResultCode(result.getResultCode());
                owner.restartActivity();
                return;
            default:
                owner.handleResultCode(result.getResultCode());
                return;
        }
    }

    @Override
    public final void onRefresh() {
        MainActivityBase.stopRefreshIfIdle(this.owner);
    }
}
