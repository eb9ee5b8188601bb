/*
 * Starts an ad load for an ADG: it either serves the next ad from the current ADGResponse or sends
 * a new HTTP request whose result goes to AdResponseListener. Nothing beyond a warning happens
 * unless AdIDUtils.getGooglePSSet() is true or ADG.k gives something other than
 * ADGMiddleware.NONE.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.AdIDUtils;
import com.socdm.d.adgeneration.utils.AsyncTaskUtils;
import com.socdm.d.adgeneration.utils.HttpURLConnectionTask;
import com.socdm.d.adgeneration.utils.LogUtils;

public final class AdLoadRunnable implements Runnable {
    public final ADG adg;

    public AdLoadRunnable(ADG adg2) {
        this.adg = adg2;
    }

    @Override
    public final void run() {
        if (AdIDUtils.getGooglePSSet() || ADG.k(this.adg) != ADGConsts.ADGMiddleware.NONE) {
            ADG adg2 = this.adg;
            adg2.finishMediation();
            ADG.A(adg2);
            ADG.C(adg2);
            ADG.z(adg2);
            LogUtils.d("Start loadRequest.");
            // Null and empty location ids are both rejected here, before the cached response or
            // the network is touched.
            if (ADG.j(adg2).getLocationId() == null || ADG.j(adg2).getLocationId().length() == 0) {
                LogUtils.w("locationid isn't set.");
                return;
            }
            ADGResponse r0 = ADG.r(adg2);
            // The cached response is reused unless it is null or flagged to fetch from the server
            // next time; when nextAd() returns false, the option params are cleared and NO_AD is
            // reported instead of requesting again.
            if (r0 != null && !r0.shouldGetAdResponseFromServerNextTime) {
                if (ADG.r(adg2).nextAd()) {
                    adg2.finishMediation();
                    ADG.A(adg2);
                    ADG.C(adg2);
                    ADG.B(adg2);
                    return;
                }
                ADG.j(adg2).clearOptionParams();
                ADG.m(adg2).onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
                return;
            }
            // The task is kept in adg2.z, and the request path is the fixed base URL plus the
            // string from ADG.j(adg2).c().
            adg2.z = new HttpURLConnectionTask("https://d.socdm.com/adsv/v1" + ADG.j(adg2).c(), new AdResponseListener(adg2));
            AsyncTaskUtils.execute(adg2.z, new String[0]);
            return;
        }
        LogUtils.w("Please get the Google Play services SDK to show ads");
    }
}
