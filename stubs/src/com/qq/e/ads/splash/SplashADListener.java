/*
 * Stand-in for the GDT ad SDK's splash listener: the callbacks the stand-in SplashAD makes. It does
 * no real ad work.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onADPresent();

    void onADExposure();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onNoAD(AdError adError);
}
