/*
 * Connects a WebView's browser-side callbacks to a DetailActivity. It asks the user before
 * granting a page's location request, turns load progress into the activity's progress bar, passes
 * page titles up, and serves file requests by opening an image picker. Every file-request entry
 * point funnels into the three-argument openFileChooser. That method parks the page's callback on
 * the activity before launching the activity's chooser launcher, so the picked result can later be
 * delivered through that stored field.
 */
package tkmv.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.quasatro.util.MyLog;

public class DetailActivityWebChromeClient extends WebChromeClient {

    public final DetailActivity detailActivity;

    public DetailActivityWebChromeClient(
            DetailActivity detailView) {
        super();
        this.detailActivity = detailView;
    }

    public final void onSelectionStart(WebView view) {
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Each of the three outcomes calls invoke once with retain set to false, so the choice is
        // not remembered. A cancel counts as refusal, so the page still gets an answer when the
        // dialog is dismissed.
        new AlertDialog.Builder(detailActivity)
                .setMessage(origin + " が現在地の利用を求めています。許可しますか？")
                .setPositiveButton("許可", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Switches the bar out of indeterminate mode, then scales the WebView's 0–100 to 0–10000:
        // 45 percent becomes 4500 and a finished load becomes 10000.
        detailActivity.setSupportProgressBarIndeterminate(false);
        detailActivity.setSupportProgress(newProgress * 100);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (view != null && title != null) {
            // Skips the placeholder titles "title" and "about:blank", so the activity keeps its
            // current title until a real one arrives.
            if (!"title".equals(title) && !"about:blank".equals(title)) {
                this.detailActivity.updateTitle(title);
            }
        }
    }


    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        MyLog.d("DetailViewWebChromeClient.openFileChooser(3)");

        // Update message
        this.detailActivity.fileUploadCallback = uploadMsg;

        // Create content select intent
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent intent3 = Intent.createChooser(contentSelectionIntent, "Image Browser");
        // fileUploadCallback is stored before launching, so the result can be handed back to the page's
        // callback.
        this.detailActivity.fileChooserLauncher.launch(intent3, null);
    }

    /** The host's file request: the same chooser, its one picked Uri (or null) handed back as the Uri[] the host expects. */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView this client will answer filePathCallback itself. The
        // answer arrives only when the stored callback on the activity fires.
        this.openFileChooser(uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri}));
        return true;
    }

    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        MyLog.d("DetailViewWebChromeClient.openFileChooser(2)");

        // Fills the two missing arguments with empty strings and delegates.
        this.openFileChooser(uploadMsg, "", "");
    }

    public final void openFileChooser(ValueCallback<Uri> uploadMsg) {
        MyLog.d("DetailViewWebChromeClient.openFileChooser(1)");

        // Fills the missing accept type with an empty string, then goes on through the
        // two-argument form.
        this.openFileChooser(uploadMsg, "");
    }
}
