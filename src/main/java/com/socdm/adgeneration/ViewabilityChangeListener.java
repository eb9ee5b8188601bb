/*
 * Passes each viewability change to setIsViewable on the object ADG.o returns for the
 * SettingsMenu's ADG, so the flag follows every onChange call.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.utils.Viewability;

public final class ViewabilityChangeListener implements Viewability.ViewabilityListener {
    public final SettingsMenu holder;

    public ViewabilityChangeListener(SettingsMenu tileSettingsMenu) {
        this.holder = tileSettingsMenu;
    }

    @Override
    public final void onChange(boolean z) {
        ADG.o(this.holder.adg).setIsViewable(z);
    }
}
