/*
 * Handles the callbacks for creating a new album in ComposeActivityForNewAlbum, with one class
 * serving two roles chosen by mode. Any non-zero mode receives the FetchResult of the create
 * request and branches on its type ordinal. Ordinal 0 goes to onRequestError, ordinal 1 parses the
 * body through handleCreateAlbumResponse, and ordinal 2 dismisses the progress indicator and opens
 * the login dialog. The login dialog is given a mode-0 instance, which only shows a toast asking
 * the user to create the album again when login reports true. The create request is not resent
 * automatically.
 */
package app.compose;

import android.widget.Toast;

import jp.quasatro.util.MyLog;

import tkmv.compose.ComposeActivityForNewAlbum;

import app.connection.MixiAuthHelper;
import app.fetch.FetchResult;
import app.activity.ApiException;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class AlbumLoginResultHandler extends Lambda implements Function1 {
    public final int mode;
    public final ComposeActivityForNewAlbum album;

    public AlbumLoginResultHandler(ComposeActivityForNewAlbum composeActivityForNewAlbum, int i) {
        super(1);
        this.mode = i;
        this.album = composeActivityForNewAlbum;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        ComposeActivityForNewAlbum composeActivityForNewAlbum = this.album;
        switch (this.mode) {
            case 0:
                // The argument is cast to Boolean, so this mode must only be used as a callback
                // that delivers a Boolean.
                if (((Boolean) obj).booleanValue()) {
                    Toast.makeText(composeActivityForNewAlbum, "ログインが完了したのでもう一度作成してください", 0).show();
                }
                return unit;
            default:
                FetchResult fetchResult = (FetchResult) obj;
                Intrinsics.checkNotNullParameter(fetchResult, "result");
                // Ordinals above 2 match no branch and nothing is done for them, not even
                // dismissProgress.
                int ordinal = fetchResult.type.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal == 2) {
                            MyLog.ii("ログイン画面表示");
                            composeActivityForNewAlbum.dismissProgress();
                            new MixiAuthHelper(composeActivityForNewAlbum, true).showAuthDialog(new AlbumLoginResultHandler(composeActivityForNewAlbum, 0));
                        }
                    } else {
                        try {
                            // An ApiException from parsing is shown through showError. Any other
                            // exception is not caught here and reaches the caller of invoke.
                            ComposeActivityForNewAlbum.handleCreateAlbumResponse(composeActivityForNewAlbum, fetchResult.responseText, fetchResult.headersText);
                        } catch (ApiException e) {
                            composeActivityForNewAlbum.showError(e);
                        }
                    }
                } else {
                    composeActivityForNewAlbum.onRequestError(fetchResult, null);
                }
                return unit;
        }
    }
}
