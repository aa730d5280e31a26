/*
 * Stand-in for the GDT ad SDK's interstitial listener: the callbacks the stand-in
 * UnifiedInterstitialAD makes. It does no real ad work.
 */
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onNoAD(AdError adError);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
