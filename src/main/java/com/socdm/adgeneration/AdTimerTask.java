/*
 * A TimerTask that either posts an AdActionRunnable for an ADG or runs a given Runnable directly
 * on the timer thread. The ADG constructor keeps only a WeakReference, so a pending timer does not
 * keep the ADG reachable, and once it is collected the task cancels itself. Kinds 0, 1 and 2 post
 * action codes 2, 3 and 4 respectively.
 */
package com.socdm.adgeneration;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public final class AdTimerTask extends TimerTask {
    public final int kind;
    public final Object ref;

    public AdTimerTask(ADG adg, int i) {
        this.kind = i;
        this.ref = new WeakReference<>(adg);
    }

    public AdTimerTask(Runnable runnable) {
        // Kind 3 marks a plain Runnable; the default branch of run() casts ref back to Runnable.
        this.kind = 3;
        this.ref = runnable;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.ref;
        switch (i) {
            case 0:
                ADG adg = (ADG) ((WeakReference) obj).get();
                if (adg == null) {
                    // cancel() stops future runs of this task, so a repeating schedule ends once
                    // the ADG is gone.
                    cancel();
                    return;
                } else {
                    ADG.l(adg).post(new AdActionRunnable(adg, 2));
                    return;
                }
            case 1:
                ADG adg2 = (ADG) ((WeakReference) obj).get();
                if (adg2 == null) {
                    cancel();
                    return;
                } else {
                    ADG.l(adg2).post(new AdActionRunnable(adg2, 3));
                    return;
                }
            case 2:
                ADG adg3 = (ADG) ((WeakReference) obj).get();
                if (adg3 == null) {
                    cancel();
                    return;
                } else {
                    ADG.l(adg3).post(new AdActionRunnable(adg3, 4));
                    return;
                }
            default:
                ((Runnable) obj).run();
                return;
        }
    }
}
