// The parts of AdWebViewClient.java that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import android.webkit.URLUtil;

import dialog.NavigateConfirmListener;
import f3.q_2;

    public AdWebViewClient(ADG adg) {
        // Delegates with mode 0, the one case that shouldOverrideUrlLoading handles itself; any
        // other mode falls back to the platform's default.
        this(adg, 0);

                int i = basePostActivity.selectedIndex;

                    q_2.E(MixiUtils.getLifecycleScope(basePostActivity), null, new RestoreScrollCoroutine(0, i, basePostActivity, null), 3);

                q_2.E(MixiUtils.getLifecycleScope(basePostActivity), null, new DelayedKeyboardCoroutine(basePostActivity, null), 3);

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        switch (this.mode) {
            case 0:
                KeyEvent.Callback callback = this.target;
                ADG adg = (ADG) callback;
                try {
                    // A failure to stop loading is only printed, so handling of the link goes on.
                    webView.stopLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The web view is destroyed unless it is the one that ADG.n returns for this ad.
                if (!webView.equals(ADG.n(adg))) {
                    webView.destroy();
                }
                // Because && binds tighter than ||, a valid URL always qualifies, and any
                // non-empty string also qualifies when ADG.f is true; any other link is dropped.
                if (URLUtil.isValidUrl(str) || ADG.f(adg) && !TextUtils.isEmpty(str)) {
                    // When ADG.s is true, the user confirms first and NavigateConfirmListener gets
                    // the URL on OK. Otherwise the ad's click listener is told, and the URL opens
                    // through a VIEW intent.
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
                // Returning true on every case-0 path keeps the web view from loading the URL
                // itself.
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, str);
        }
    }
}
