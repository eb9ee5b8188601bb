/*
 * Runs one of several ad actions on an ADG, chosen by the integer code fixed when the runnable is
 * built. AdTimerTask posts instances with codes 2, 3 and 4 through the object that ADG.l returns.
 * Codes 0 to 3 each have their own branch, and every other value, including 4 and negatives, falls
 * to the default branch, which makes the web view visible.
 */
package com.socdm.adgeneration;

import android.view.View;
import android.webkit.WebView;

import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.utils.TrackerUtils;

public final class AdActionRunnable implements Runnable {
    public final int action;
    public final ADG adg;

    public AdActionRunnable(ADG adg2, int i) {
        this.action = i;
        this.adg = adg2;
    }

    @Override
    public final void run() {
        int i = this.action;
        ADG adg2 = this.adg;
        switch (i) {
            case 0:
                WebView n = ADG.n(adg2);
                if (n != null) {
                    try {
                        // A failure in stopLoading is printed and swallowed, so ADG.C still runs
                        // afterward.
                        n.stopLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ADG.C(adg2);
                return;
            case 1:
                adg2.stop();
                return;
            case 2:
                if (ADG.r(adg2).getTrackerViewableImp() != null) {
                    LogUtils.d("viewable tracking");
                    TrackerUtils.callTracker(ADG.r(adg2).getTrackerViewableImp());
                    // Clearing the tracker after calling it means a later code-2 run finds null
                    // and fires nothing, so each stored viewable tracker is called at most once.
                    ADG.r(adg2).setTrackerViewableImp(null);
                    return;
                }
                return;
            case 3:
                ADG.D(adg2);
                return;
            default:
                ADG.j(adg2).clearOptionParams();
                LogUtils.d("start showAdWebView");
                View n2 = ADG.n(adg2);
                // 0 is View.VISIBLE; the setter runs only when the view exists and is not already
                // visible.
                if (n2 != null && n2.getVisibility() != 0) {
                    LogUtils.d("change webView.visibility: VISIBLE");
                    n2.setVisibility(0);
                }
                ADG.E(adg2);
                return;
        }
    }
}
