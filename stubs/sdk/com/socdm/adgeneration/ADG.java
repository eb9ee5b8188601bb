/*
 * Stand-in for the Ad Generation (Supership) SDK banner view, ADG. No network and no ads:
 * start() reports NO_AD to the listener the app registered, on the main thread.
 */
package com.socdm.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class ADG extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADGListener listener;
    private boolean running;

    public ADG(Context context) {
        super(context);
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    /** Requests an ad; with no ad server the answer is always "no ad". */
    public void start() {
        running = true;
        handler.post(() -> {
            if (running && listener != null) {
                listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            }
        });
    }

    /** Pending answers are dropped until the next start(). */
    public void pause() {
        running = false;
    }

    public void stop() {
        running = false;
    }
}
