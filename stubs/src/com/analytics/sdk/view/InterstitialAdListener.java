/*
 * Stand-in for the interstitial listener of the ad SDK under com.analytics.sdk: the callbacks the
 * stand-in InterstitialAd makes. It does no real ad work.
 */
package com.analytics.sdk.view;

public interface InterstitialAdListener {
    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdPresent();

    void onAdReady();
}
