/*
 * One-argument callback whose role on PhotoUploadActivity depends on steps. Step 0 takes a
 * PermissionRequest and shows a storage rationale dialog that passes the request to
 * DialogClickListener modes 0 and 1. Step 1 takes a Boolean login result. Any other step takes an
 * upload FetchResult and branches on its type ordinal: failure reports and dumps the error,
 * success goes to handleUploadResponse, and the third case starts a login whose result returns to
 * a new step-1 instance.
 */
package app.compose;

import tkmv.R;

import android.app.AlertDialog;
import android.widget.Toast;

import jp.quasatro.util.IOUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.ProgressDialogSupport;

import app.activity.ApiException;
import app.connection.MixiAuthHelper;
import app.fetch.FetchResult;
import app.keymap.DialogClickListener;
import permissions.dispatcher.PermissionRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tkmv.compose.PhotoUploadActivity;

public final class UploadResultCallback extends Lambda implements Function1 {

	public UploadResultCallback(PhotoUploadActivity uploadActivity, int steps) {
		super(1);
		this.steps = steps;
		this.target = uploadActivity;
	}

	@Override
	public final Object invoke(Object value) {
		java.lang.Object runtimeResult = value;
		int stage = this.steps;
		Unit result = Unit.INSTANCE;
        
		switch (stage) {
		case 1:
			// The cast and unboxing throw if the value is not a non-null Boolean; false does
			// nothing.
			boolean authoritative = ((Boolean) runtimeResult).booleanValue();
			PhotoUploadActivity activity1 = this.target;
			if (authoritative) {
				Toast.makeText(activity1, "ログインが完了したので再度アップロードしてください", 0).show();
				return result;
			}
			return result;
		case 0:
			PermissionRequest permissionHandler = (PermissionRequest) runtimeResult;
			PhotoUploadActivity activity = this.target;
			Intrinsics.checkNotNullParameter(permissionHandler, "it");
			Intrinsics.checkNotNullParameter(activity, "activity");
			MyLog.ii("rationale storage permission");
			new AlertDialog.Builder(activity)
					.setMessage(R.string.permission_rationale_storage)
					.setPositiveButton(R.string.ok, new DialogClickListener(permissionHandler, 0))
					.setNegativeButton(R.string.cancel, new DialogClickListener(permissionHandler, 1))
					.show();
			return result;
		default:
			FetchResult fetchResult = (FetchResult) runtimeResult;
			PhotoUploadActivity activity2 = this.target;
			Intrinsics.checkNotNullParameter(fetchResult, "result");
			// The branch depends on the enum ordinal, so changing the order of the type constants
			// changes which branch runs.
			switch (fetchResult.type.ordinal()) {
			case 0: {
				ProgressDialogSupport progressDialog = activity2.progressDialog.getValue();
				progressDialog.close();

				int toastMessageId = R.string.error_network;
				Toast.makeText(activity2, toastMessageId, Toast.LENGTH_SHORT).show();

				String message = activity2.getString(R.string.error_network);
				Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
				MyLog.e(message);

				// Headers and body go to fixed file names, so each network failure overwrites the
				// previous dump.
				IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory("last_error_header.html", fetchResult.headersText);
				String errorHtml = fetchResult.responseText;
				IOUtil.INSTANCE.dumpFileToInternalStorageAppFilesDirectory("last_error_body.html", errorHtml);
				return result;
			}
			case 1: {
				String headersInput = fetchResult.headersText;
				String responseBody = fetchResult.responseText;
				try {
					// A null header text throws NullPointerException here; the catch below handles
					// only ApiException, so that exception propagates.
					Intrinsics.checkNotNull(headersInput);
					activity2.handleUploadResponse(responseBody, headersInput);
				} catch (ApiException exception) {
					activity2.progressDialog.getValue().close();
					MyLog.e(exception.getMessage(), exception);
					if (headersInput != null) {
						MyLog.e("headers:" + headersInput);
					}
					// Only bodies shorter than 1024 characters are logged: a 500-character body is
					// logged, a 2000-character body is not.
					if (responseBody != null && responseBody.length() < 1024) {
						MyLog.e("response:" + responseBody);
					}
					Toast.makeText(activity2, exception.getMessage(), 0).show();
				}
				return result;
			}
			case 2:
				MyLog.ii("ログイン画面表示");
				activity2.progressDialog.getValue().close();
                
				MixiAuthHelper helperInstance = new MixiAuthHelper(activity2, true);
				// The login outcome goes to a new step-1 instance, which after success only asks
				// the user to upload again.
				UploadResultCallback killCallback = new UploadResultCallback(activity2, 1);
				helperInstance.showAuthDialog(killCallback);
				return result;
			}
			// Reached for type ordinals other than 0, 1 and 2, which do nothing.
			return result;
		}
	}

	public final PhotoUploadActivity target;
	public final int steps;
}
