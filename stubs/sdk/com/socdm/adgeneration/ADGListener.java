/*
 * Stand-in for the Ad Generation SDK banner listener (ADGListener).
 */
package com.socdm.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);
}
