/*
 * Stand-in for the Amazon Publisher Services error (AdError) passed to DTBAdCallback.onFailure.
 */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
