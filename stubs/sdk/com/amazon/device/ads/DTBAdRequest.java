/*
 * Stand-in for the Amazon Publisher Services (APS/TAM) bid request, DTBAdRequest. No network:
 * loadAd() answers onFailure (no fill) on the main thread unless stop() came first.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    public void loadAd(DTBAdCallback callback) {
        stopped = false;
        handler.post(() -> {
            if (!stopped) {
                callback.onFailure(new AdError("no fill"));
            }
        });
    }

    public void stop() {
        stopped = true;
    }
}
