/*
 * Forwards a native ad click to onClickAd on the object ADG.m returns; kind 0 and every other kind
 * take the same path, so kind does not change behaviour.
 */
package com.socdm.adgeneration;

import com.socdm.d.adgeneration.nativead.ADGNativeAdOnClickListener;

public final class NativeClickListener extends ADGNativeAdOnClickListener {
    public final int kind;
    public final ADG adg;

    public NativeClickListener(ADG adg2, int i) {
        this.kind = i;
        this.adg = adg2;
    }

    @Override
    public final void onClickAd() {
        switch (this.kind) {
            case 0:
                ADG.m(this.adg).onClickAd();
                return;
            default:
                ADG.m(this.adg).onClickAd();
                return;
        }
    }
}
