/*
 * When AdIDUtils reports that its process has finished, posts a new AdLoadRunnable for the same
 * ADG through the object that ADG.l returns, so loading starts only after that step.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.AdIDUtils;

public final class AdIdReadyListener implements AdIDUtils.ProcessListener {
    public final ADG adg;

    public AdIdReadyListener(ADG adg2) {
        this.adg = adg2;
    }

    @Override
    public final void finishProcess() {
        ADG.l(this.adg).post(new AdLoadRunnable(this.adg));
    }
}
