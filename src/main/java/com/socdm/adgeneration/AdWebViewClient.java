/*
 * WebViewClient whose page-finished handling depends on mode. Mode 1 treats the target as a
 * BasePostActivity and, once the page loads, launches coroutines in that activity's lifecycle
 * scope to restore the scroll position and show the keyboard. Every other mode only does the
 * default work.
 */
package com.socdm.adgeneration;

import app.tracking.MixiUtils;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.compose.BasePostActivity;
import app.compose.DelayedKeyboardCoroutine;
import app.compose.RestoreScrollCoroutine;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;




public class AdWebViewClient extends WebViewClient {
    /**
     * Only 1 selects the activity behaviour; any other value, including the 0 used by
     * AdWebChromeClient, takes the default branch.
     */
    public int mode;
    /**
     * In mode 1 this must be a BasePostActivity, or the cast in onPageFinished throws
     * ClassCastException.
     */
    public final KeyEvent.Callback target;

    public AdWebViewClient(KeyEvent.Callback callback, int i) {
        this.mode = i;
        this.target = callback;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        switch (this.mode) {
            case 1:
                super.onPageFinished(webView, str);
                BasePostActivity basePostActivity = (BasePostActivity) this.target;
                int i = basePostActivity.getSelectedIndex();
                // A negative selected index skips the scroll restore; the keyboard coroutine is
                // launched either way.
                if (i >= 0) {
                    BuildersKt.launch(MixiUtils.getLifecycleScope(basePostActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new RestoreScrollCoroutine(0, i, basePostActivity).restore(continuation));
                }
                BuildersKt.launch(MixiUtils.getLifecycleScope(basePostActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> new DelayedKeyboardCoroutine(basePostActivity).show(continuation));
                return;
            default:
                super.onPageFinished(webView, str);
                return;
        }
    }
}
