/*
 * Handles the album fetch in AlbumPhotoPicker, with two roles chosen by mode. Any non-zero mode
 * takes the FetchResult. Ordinal 1 passes the body, request URL and headers to onAlbumResponse.
 * Ordinal 0 closes the progress dialog, shows and logs a network-error message, and writes the
 * headers and body to two files in app storage. Ordinal 2 closes the progress dialog and opens the
 * login dialog with a mode-0 instance. That instance calls fetchByMode again when login calls
 * back, so the fetch is retried after login.
 */
package app.compose;

import tkmv.R;

import app.activity.MixiUrl;
import android.widget.Toast;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;

import tkmv.compose.AlbumPhotoPicker;

import app.connection.MixiAuthHelper;
import app.fetch.FetchResult;
import app.activity.ApiException;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ElneTiaResultHandler extends Lambda implements Function1 {
    public final int mode;
    public final AlbumPhotoPicker picker;

    public ElneTiaResultHandler(AlbumPhotoPicker albumPhotoPicker, int i) {
        super(1);
        this.mode = i;
        this.picker = albumPhotoPicker;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        AlbumPhotoPicker albumPhotoPicker = this.picker;
        switch (this.mode) {
            case 0:
                // The callback argument is ignored, unlike the compose handlers that check a
                // Boolean first. fetchByMode runs whatever login reported.
                albumPhotoPicker.fetchByMode();
                return unit;
            default:
                FetchResult fetchResult = (FetchResult) obj;
                Intrinsics.checkNotNullParameter(fetchResult, "result");
                int ordinal = fetchResult.type.ordinal();
                String str = fetchResult.headersText;
                String str2 = fetchResult.responseText;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        // Ordinals above 2 do nothing, and the progress dialog is left as it is.
                        if (ordinal == 2) {
                            albumPhotoPicker.progressDialog.getValue().close();
                            new MixiAuthHelper(albumPhotoPicker, true).showAuthDialog(new ElneTiaResultHandler(albumPhotoPicker, 0));
                        }
                    } else {
                        try {
                            MixiUrl str3 = fetchResult.requestUrl;
                            albumPhotoPicker.onAlbumResponse(str2, str3, str);

                        } catch (ApiException e) {
                            // A parse failure ends the screen: the dialog is closed, the exception
                            // message is toasted and logged, and the picker activity is finished.
                            albumPhotoPicker.progressDialog.getValue().close();
                            MyLog.e(e);
                            Toast.makeText(albumPhotoPicker, e.getMessage(), 0).show();
                            albumPhotoPicker.finish();
                        }
                    }
                } else {
                    albumPhotoPicker.progressDialog.getValue().close();
                    Toast.makeText(albumPhotoPicker, R.string.error_network, 0).show();
                    String string = albumPhotoPicker.getString(R.string.error_network);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    MyLog.e(string);
                    IOUtil iOUtil = IOUtil.INSTANCE;
                    // The file names are fixed, so every network error writes to the same two
                    // files.
                    iOUtil.dumpFileToInternalStorageAppFilesDirectory("last_error_header.html", str);
                    iOUtil.dumpFileToInternalStorageAppFilesDirectory("last_error_body.html", str2);
                }
                return unit;
        }
    }
}
