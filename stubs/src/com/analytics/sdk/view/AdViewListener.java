/*
 * Stand-in for the banner listener of the ad SDK under com.analytics.sdk: the callbacks the stand-in
 * AdView makes; the String is the ad id (the app key). It does no real ad work.
 */
package com.analytics.sdk.view;

public interface AdViewListener {
    void onAdReady(String adId);

    void onAdShow(String adId);

    void onAdSwitch();

    void onAdClick(String adId);

    void onAdFailed(String message);

    void onAdClose(String adId);
}
