/*
 * Runs one of two callbacks for a DetailActivity, picked by mode. Mode 0 takes a FetchResult from
 * downloading another page: on SUCCESS it closes the progress UI, checks the response for a
 * successful login, and if so records a tracking event, saves the response to an internal file and
 * launches the detail screen through detailLauncher; any other result type leads to sendComment.
 * Other modes take a PermissionRequest and show the storage rationale dialog with OK and Cancel
 * buttons.
 */
package app.ui.handlers;

import tkmv.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Toast;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.MyLogger;
import jp.quasatro.util.TkUtil;

import tkmv.parser.MZ3ParserUtil;
import tkmv.ui.DetailActivity;

import app.activity.MixiUrl;
import app.fetch.FetchResult;
import app.fetch.FetchResultType;
import app.keymap.DialogClickListener;
import app.tracking.MixiUtils;
import app.viewer.util.ViewerUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import permissions.dispatcher.PermissionRequest;

public final class DetailLoadHandler extends Lambda implements Function1 {
    /**
     * 0 expects a FetchResult argument; any other value expects a PermissionRequest, and a wrong
     * argument type throws ClassCastException at the cast.
     */
    public final int mode;
    public final DetailActivity activity;

    public DetailLoadHandler(DetailActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        Unit unit = Unit.INSTANCE;
        int mode = this.mode;
        DetailActivity activity = this.activity;
        switch (mode) {
            case 0:
                {
                    FetchResult result = (FetchResult) o;
                    MyLogger logger = activity.getLogger();
                    FetchResultType type = result.type;
                    logger.dd("doDownloadOtherPage, onFinish: " + type);
                    if (type == FetchResultType.SUCCESS) {
                        activity.closeProgress();
                        activity.setSupportProgressBarVisibility(false);
                        String responseText = result.responseText;
                        // A failed login check only shows a short toast; the progress UI is
                        // already closed and no screen is launched.
                        if (!ViewerUtils.isMixiLoginSucceeded(responseText, "DetailActivity")) {
                            Toast.makeText(activity,
                                    "ログインに失敗しました。メールアドレスとパスワードを確認してください。",
                                    0).show();
                        } else {
                            activity.getLogger().ii("download finished: paging");
                            TkUtil util = TkUtil.INSTANCE;
                            MixiUrl mixiUrl = result.requestUrl;
                            // The tracking path is "/detail/" followed by what getTrackPathFromUrl
                            // derives from the request URL.
                            MixiUtils.logSelectItemEvent("/detail/" + util.getTrackPathFromUrl(mixiUrl.url));
                            // The response is passed through a file instead of the intent extras
                            Intent intent = activity.getAdConfig().createIntent(activity);
                            intent.putExtra("LOCATION", mixiUrl.url);
                            intent.putExtra("RESPONSE_TEXT_VIA_FILE", true);
                            // The file is written before detailLauncher.launch runs, and TITLE is
                            // taken from the same response text.
                            IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory(activity.getApplicationContext(),
                                    "response_text_for_detail_view_intent.html", responseText);
                            intent.putExtra("TITLE", MZ3ParserUtil.INSTANCE.getTitleWithoutMixi(responseText));
                            activity.detailLauncher.launch(intent, null);
                        }
                    } else {
                        activity.sendComment();
                    }
                    return unit;
                }
            default:
                {
                    PermissionRequest result = (PermissionRequest) o;
                    MyLog.ii("rationale storage permission");
                    // Both buttons wrap the same PermissionRequest, told apart by
                    // DialogClickListener mode 0 for OK and 1 for Cancel.
                    new AlertDialog.Builder(activity).setMessage(R.string.permission_rationale_storage).setPositiveButton(R.string.ok, new DialogClickListener(result, 0))
                            .setNegativeButton(R.string.cancel, new DialogClickListener(result, 1)).show();
                    return unit;
                }
        }
    }
}
