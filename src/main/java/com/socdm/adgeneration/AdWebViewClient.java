package com.socdm.adgeneration;

import app.tracking.MixiUtils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.compose.BasePostActivity;
import app.compose.DelayedKeyboardCoroutine;
import app.compose.RestoreScrollCoroutine;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;


import dialog.NavigateConfirmListener;

import f3.q_2;

public class AdWebViewClient extends WebViewClient {
    public int mode;
    public final KeyEvent.Callback target;

    public AdWebViewClient(ADG adg) {
        this(adg, 0);
    }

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

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        switch (this.mode) {
            case 0:
                KeyEvent.Callback callback = this.target;
                ADG adg = (ADG) callback;
                try {
                    webView.stopLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!webView.equals(ADG.n(adg))) {
                    webView.destroy();
                }
                if (URLUtil.isValidUrl(str) || ADG.f(adg) && !TextUtils.isEmpty(str)) {
                    if (ADG.s(adg)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ADG.i(adg));
                        builder.setTitle("リンク先に遷移する");
                        builder.setPositiveButton("OK", new NavigateConfirmListener(this, str));
                        builder.setNegativeButton("Cancel", new CancelClickListener());
                        builder.setCancelable(true);
                        builder.show();
                    } else {
                        ADG.m(adg).onClickAd();
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                        intent.setFlags(268435456);
                        try {
                            ADG.i((ADG) callback).startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, str);
        }
    }
}
