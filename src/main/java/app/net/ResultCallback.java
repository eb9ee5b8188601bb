/*
 * One class stands in for several one-argument callbacks: caseIndex picks the branch and target is
 * cast to the object that branch acts on. invoke handles Koin setup (9), the profile-image post
 * end (11) and the storage permission rationale (14) itself. It sends 10, 12, 13 and every other
 * index to handleResult with a FetchResult, which finishes uploads, list downloads, reply posts
 * and, by default, topic downloads.
 */
package app.net;

import tkmv.R;

import app.activity.ApiException;
import app.activity.MixiUrl;
import app.callbacks.ActionCallback;
import app.compose.BasePostActivity;
import app.connection.MixiAuthHelper;
import app.detail.AdDialogHelper;
import app.detail.ListScroller;
import app.fetch.FetchResult;
import app.fetch.FetchResultType;
import app.viewer.AdModules;
import app.ui.handlers.DetailCommentController;
import app.keymap.DialogClickListener;
import app.ui.handlers.VoiceCommentHelper;
import app.viewer.MainActivityBase;
import app.viewer.util.ViewerUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.quasatro.android.tkmixiviewer.di.KoinModule;
import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyContext;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.TkConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;

import permissions.dispatcher.PermissionRequest;

import tkmv.App;
import tkmv.compose.ComposeActivityForProfileImage;
import tkmv.model.BbsTopic;
import tkmv.parser.MixiCoreBbsParser;
import tkmv.ui.DetailActivity;
import tkmv.ui.ImageViewerActivity;
import tkmv.ui.TopicViewerBaseActivity;

/**
 * Single-argument callback whose behaviour is selected by {@code caseIndex}.
 */
public final class ResultCallback extends Lambda<Unit> implements Function1<Object, Unit> {

    /**
     * Chooses the branch in both invoke and handleResult, and so the type target is cast to;
     * pairing an index with the wrong target type throws ClassCastException when the callback
     * runs.
     */
    public final int caseIndex;
    /**
     * Object the chosen branch acts on: the App, an activity, or a controller or helper holding
     * one.
     */
    public final Object target;

    public ResultCallback(int caseIndex, Object target) {
        super(1);
        this.caseIndex = caseIndex;
        this.target = target;
    }

    /**
     * Reached from invoke for indexes 10, 12, 13 and any index invoke does not list; each branch
     * returns, so one handler runs per result.
     */
    public final void handleResult(FetchResult fetchResult) {
        switch (this.caseIndex) {
            case 10:
                // Only a SUCCESS result goes to the upload-response handler; an ApiException it
                // throws is shown through showError instead of propagating.
                if (fetchResult.type == FetchResultType.SUCCESS) {
                    try {
                        ComposeActivityForProfileImage.handleUploadResponse((ComposeActivityForProfileImage) this.target, fetchResult.responseText, fetchResult.headersText);
                        return;
                    } catch (ApiException e) {
                        ((ComposeActivityForProfileImage) this.target).showError(e);
                        return;
                    }
                }
                // Every non-success type is handed to the request-error handling with no second
                // argument.
                BasePostActivity postActivity = (ComposeActivityForProfileImage) this.target;
                int i = BasePostActivity.NONE_FLAG;
                postActivity.onRequestError(fetchResult, null);
                return;
            case 12:
                // Any non-success type calls sendComment on the controller's activity and returns
                // before the progress UI is closed.
                if (fetchResult.type != FetchResultType.SUCCESS) {
                    ((DetailCommentController) this.target).activity.sendComment();
                    return;
                }
                DetailActivity detailActivity = ((DetailCommentController) this.target).activity;
                // On success the progress UI is closed first, then the response is written to
                // diary_viewer_list.json and the same text opens the friend list dialog.
                detailActivity.closeProgress();
                detailActivity.setSupportProgressBarVisibility(false);
                MyLog.i("download finished: diary viewer list");
                IOUtil iOUtil = IOUtil.INSTANCE;
                Context applicationContext = ((DetailCommentController) this.target).activity.getApplicationContext();
                String str = fetchResult.responseText;
                iOUtil.dumpFileToInternalStorageAppFilesDirectory(applicationContext, "diary_viewer_list.json", str);
                ((DetailCommentController) this.target).showFriendListDialog(str);
                return;
            case 13:
                // No type check here: the reply handler gets the response text and headers for
                // every result type.
                MyLog.i("execPost, onFinish: type[" + fetchResult.type + "]");
                VoiceCommentHelper.handleReplyResponse((VoiceCommentHelper) this.target, fetchResult.responseText, fetchResult.headersText);
                return;
            default:
                FetchResultType fetchResultType = fetchResult.type;
                final TopicViewerBaseActivity activity = (TopicViewerBaseActivity) this.target;
                MyLog.dd("type[" + fetchResultType + "]");
                // Dispatch is by ordinal: 0 runs the error path at the end, 1 the parse path, 2
                // the authentication dialog; any other ordinal returns without clearing the
                // loading state.
                int ordinal = fetchResultType.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            return;
                        }
                        // The original result is passed along to an ActionCallback with index 13.
                        new MixiAuthHelper(activity, true).showAuthDialog(new ActionCallback(activity, 13, fetchResult));
                        return;
                    }
                    // Loading flag and download thread are reset before the focus check, so they
                    // are cleared even if the result is then discarded.
                    activity.setLoading(false);
                    activity.setDownloadThread(null);
                    MixiUrl topicLocation = activity.getTopicLocation();
                    // Throws NullPointerException if the activity has no topic location; the value
                    // is only used for the log line.
                    Intrinsics.checkNotNull(topicLocation);
                    MyLog.dd("closeProgressBarAndSwipeRefresh[" + topicLocation + "]");
                    activity.setSupportProgressBarVisibility(false);
                    // The swipe layout is looked up by id and may be absent, so refreshing is
                    // stopped only when it exists.
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    MyLog.d("onFinishDownload");
                    // Without window focus the response is dropped: no login check, parse or list
                    // update happens.
                    if (!activity.hasWindowFocus()) {
                        MyLog.ww("no focus");
                        return;
                    }
                    String simpleName = activity.getClass().getSimpleName();
                    String str3 = fetchResult.responseText;
                    // Login success is judged from the response text and the activity's class
                    // name; on failure a dialog offers cancel, open browser (listener index 0) and
                    // login (index 1).
                    if (!ViewerUtils.isMixiLoginSucceeded(str3, simpleName)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("mixiログインエラー");
                        builder.setIcon(R.drawable.ic_alert);
                        builder.setMessage("申し訳ありません。mixiにログインできませんでした。\nログインボタンを押して再度ログインしてください。\n\n・心当たりがないのに突然ログインできなくなった場合は、mixiからアカウントを停止された可能性があります。\n(不特定多数にメッセージを送信したりしていると停止されることがあるようです…)\n⇒「ブラウザを開く」からスマホのブラウザでmixiにログインできるかどうかをご確認いただき、ログインできない場合はmixiの運営までお問い合わせください。\n⇒ブラウザでログインできる場合は、mixiの仕様変更によりこのアプリでログインできなくなっていることが考えられます。このアプリの最新版が公開されていないかPlayストアをご確認ください。");
                        builder.setPositiveButton("キャンセル", null);
                        builder.setNeutralButton("ブラウザを開く", new DialogClickListener(activity, 0));
                        builder.setNegativeButton("ログイン", new DialogClickListener(activity, 1));
                        builder.show();
                        // After the dialog is shown the stored cookie entry is removed from the
                        // private preferences, so the next attempt starts without the old cookies.
                        SharedPreferences sharedPreferences = MyContext.INSTANCE.getContext().getSharedPreferences("TkViewer", 0);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.remove("mixi_cookies");
                        edit.apply();
                        return;
                    }
                    // The raw response is dumped only in debug mode, before parsing.
                    if (TkConfig.INSTANCE.getDebugMode()) {
                        IOUtil iOUtil2 = IOUtil.INSTANCE;
                        iOUtil2.dumpFileToInternalStorageAppFilesDirectory("topic_viewer_response.txt", str3);
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    MixiCoreBbsParser companion = MixiCoreBbsParser.Companion.getInstance();
                    BbsTopic parse = companion.parse(str3, fetchResult.requestUrl);
                    MyLog.dWithElapsedTime("onFinishDownload, MixiCoreBbsParser.parse: elapsed[{elapsed}ms]", currentTimeMillis);
                    // The parsed topic is shown first, then the list is scrolled to the bottom
                    // through the view model's ListScroller.
                    activity.showTopicList(parse);
                    ((ListScroller) activity.getViewModel().getValue()).scrollToBottom();
                    // The toast count leaves out one entry: a topic parsed with 11 comments
                    // reports 10.
                    Toast.makeText(activity, (parse.comments.size() - 1) + "件のコメントを取得しました", 0).show();
                    return;
                }
                // Ordinal 0: the same reset as the parse path, then a network-error toast only
                // while the window has focus; without focus nothing is shown.
                activity.setLoading(false);
                activity.setDownloadThread(null);
                MixiUrl currentLocation = activity.getTopicLocation();
                Intrinsics.checkNotNull(currentLocation);
                MyLog.dd("closeProgressBarAndSwipeRefresh[" + currentLocation + "]");
                activity.setSupportProgressBarVisibility(false);
                SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout);
                if (swipeRefreshLayout2 != null) {
                    swipeRefreshLayout2.setRefreshing(false);
                }
                if (activity.hasWindowFocus()) {
                    Toast.makeText(activity.getApplicationContext(), R.string.error_network, 0).show();
                    return;
                }
                return;
        }
    }

    @Override
    public final Unit invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.caseIndex) {
            case 9:
                KoinApplication koinApplication = (KoinApplication) obj;
                App app = (App) this.target;
                // The Android context is declared before the KoinModule and AdModules modules
                // are added.
                KoinExtKt.androidContext(koinApplication, app);
                // KoinModule's module is registered before the ad module, in two separate calls.
                koinApplication.modules(KoinModule.INSTANCE.getModule());
                koinApplication.modules(AdModules.adModule);
                return unit;
            case 10:
            case 12:
            case 13:
                handleResult((FetchResult) obj);
                return unit;
            case 11:
                // The posted response may be null; it counts as success only if it contains the
                // quoted key "id", so null or a body without it gives the long failure toast.
                String str2 = (String) obj;
                MyLog.i("onPostEnd[" + str2 + "]");
                AdDialogHelper helper = (AdDialogHelper) this.target;
                // The networking flag is cleared first, whatever the outcome.
                helper.activity.setMNetworking(false);
                MainActivityBase mainActivityBase = helper.activity;
                if (str2 == null || !str2.contains("\"id\"")) {
                    Toast.makeText(mainActivityBase, "設定できませんでした。しばらく時間をあけて再度お試しください", 1).show();
                } else {
                    Toast.makeText(mainActivityBase, "プロフィール画像に設定しました", 0).show();
                }
                // Both outcomes end by suppressing the next download toast and reloading.
                mainActivityBase.setMDisableDownloadToast(true);
                mainActivityBase.doReload();
                return unit;
            case 14:
                // Rationale dialog: OK passes the permission request to DialogClickListener index
                // 0, cancel to index 1.
                PermissionRequest request = (PermissionRequest) obj;
                ImageViewerActivity activity = (ImageViewerActivity) this.target;
                MyLog.ii("rationale storage permission");
                new AlertDialog.Builder(activity).setMessage(R.string.permission_rationale_storage)
                        .setPositiveButton(R.string.ok, new DialogClickListener(request, 0))
                        .setNegativeButton(R.string.cancel, new DialogClickListener(request, 1)).show();
                return unit;
            default:
                // Any unlisted index treats the argument as a FetchResult and the target as a
                // TopicViewerBaseActivity.
                handleResult((FetchResult) obj);
                return unit;
        }
    }
}
