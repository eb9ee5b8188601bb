/*
 * Stand-in for the Amazon Publisher Services bid callback (DTBAdCallback).
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
