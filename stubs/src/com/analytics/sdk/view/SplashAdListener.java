/*
 * Stand-in for the splash listener of the ad SDK under com.analytics.sdk: the callbacks the stand-in
 * SplashAd makes. It does no real ad work.
 */
package com.analytics.sdk.view;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdClick();

    void onAdCancel();
}
