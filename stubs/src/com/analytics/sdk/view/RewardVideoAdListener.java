/*
 * Stand-in for the reward video listener of the ad SDK under com.analytics.sdk: the callbacks the
 * stand-in RewardVideoAd makes. It does no real ad work.
 */
package com.analytics.sdk.view;

public interface RewardVideoAdListener {
    void onAdShow();

    void onVideoDownloadSuccess();

    void onVideoDownloadFailed();

    void onAdClose();

    void onAdClick();

    void onAdFailed(String message);
}
