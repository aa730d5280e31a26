/*
 * Stand-in for the ad SDK's reward video (com.bytedance.sdk.openadsdk): showRewardVideoAd puts a plain
 * full-screen box showing the code id over the activity and, once it is on screen, reports show, video
 * complete and reward verified; a click on the box is a bar click; its close control removes it and
 * reports close. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name);
    }
}
