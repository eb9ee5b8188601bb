/*
 * Receives the HTTP result of the request started by AdLoadRunnable. Success parses the body as
 * JSON into a new ADGResponse handed to ADG.u, and failure gives ADG.u null and reports
 * COMMUNICATION_ERROR.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONObject;

public final class AdResponseListener implements AsyncTaskListener {
    public final ADG adg;

    public AdResponseListener(ADG adg2) {
        this.adg = adg2;
    }

    @Override
    public final void onError(Exception exc) {
        LogUtils.d("HTTP request failed.");
        ADG adg2 = this.adg;
        ADG.j(adg2).clearScheduleId();
        exc.printStackTrace();
        ADG.u(adg2, null);
        ADG.m(adg2).onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
    }

    @Override
    public final void onSuccess(Object obj) {
        // The result is cast to String, so the task must deliver a String body.
        String str = (String) obj;
        ADG adg2 = this.adg;
        LogUtils.d("HTTP request succeeded.");
        try {
            JSONObject object = JsonUtils.fromJson(str);
            ADG.u(adg2, new ADGResponse(object));
            if (ADG.j(adg2).shouldClearScheduleId(ADG.r(adg2))) {
                ADG.j(adg2).clearScheduleId();
            }
            ADG.B(adg2);
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtils.w("adView has already been released.");
        }
    }
}
