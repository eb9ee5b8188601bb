/*
 * Reacts to a long press on the detail WebView according to what the press hit. Links start an
 * asynchronous href lookup whose result goes to the activity's handler, images lead to saving, and
 * other targets are only logged. Every path returns false, so the long click is never marked as
 * consumed.
 */
package app.ui.handlers;

import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import jp.quasatro.util.StorageUtil;

import permissions.dispatcher.ktx.ActivityExtensionsKt;
import tkmv.ui.DetailActivity;

public final class WebViewLongClickListener implements View.OnLongClickListener {
    public final DetailActivity activity;
    public final WebView webView;

    public WebViewLongClickListener(WebView webView, DetailActivity detailActivity) {
        this.webView = webView;
        this.activity = detailActivity;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        WebView webView = this.webView;
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        int type = hitTestResult.getType();
        DetailActivity detailActivity = this.activity;
        // Types 1, 6, 7 and 8 are the anchor kinds of WebView.HitTestResult and skip to the href
        // request at the end.
        if (type != 1) {
            if (type != 6 && type != 7 && type != 8) {
                // Type 5 is an image; a null extra means no URL was found, so a long toast is
                // shown instead.
                if (type == 5) {
                    String extra = hitTestResult.getExtra();
                    if (extra == null) {
                        Toast.makeText(detailActivity, "タップした画像が特定できませんでした。", 1).show();
                        return false;
                    }
                    detailActivity.getLogger().ii("long tap url : " + extra);
                    // From API 33 the save dialog opens directly; on older versions storage
                    // permission is requested first, with the image URL passed to
                    // DetailActionFunction.
                    if (Build.VERSION.SDK_INT >= 33) {
                        detailActivity.showImageSaveDialog(extra);
                    } else {
                        StorageUtil storageUtil = StorageUtil.INSTANCE;
                        ActivityExtensionsKt.constructPermissionsRequest(detailActivity, new String[]{storageUtil.getRequestingPermission()}, new DetailLoadHandler(detailActivity, 1), new ViewBindingFactory(detailActivity, 4), new ViewBindingFactory(detailActivity, 5), new DetailActionFunction(detailActivity, extra, 0)).launch();
                    }
                    return false;
                }
                // Type 9 is an editable text field; it and unlisted types are only logged, with
                // null shown for a missing extra.
                if (type == 9) {
                    String extra2 = hitTestResult.getExtra();
                    if (extra2 == null) {
                        extra2 = "null";
                    }
                    detailActivity.getLogger().ii("long tap text : " + extra2);
                    return false;
                }
                String extra3 = hitTestResult.getExtra();
                if (extra3 == null) {
                    extra3 = "null";
                }
                detailActivity.getLogger().ii("long tap [" + hitTestResult.getType() + "] : " + extra3);
                return false;
            }
        }
        // anchor types: the link is resolved asynchronously through the activity's handler
        Message message = detailActivity.handler.obtainMessage(101);
        // requestFocusNodeHref fills the message with the link data and sends it to its target,
        // the activity's handler.
        webView.requestFocusNodeHref(message);
        return false;
    }
}
