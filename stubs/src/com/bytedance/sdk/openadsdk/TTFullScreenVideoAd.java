/*
 * Stand-in for the ad SDK's full-screen video (com.bytedance.sdk.openadsdk): showFullScreenVideoAd puts
 * a plain full-screen box showing the code id over the activity and, once it is on screen, reports show
 * and video complete; a click on the box is a bar click; its close control removes it and reports
 * close. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
