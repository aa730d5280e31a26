/*
 * Stand-in for the ad SDK's interstitial ad (com.bytedance.sdk.openadsdk): showInteractionAd puts a
 * plain centred box showing the code id over the activity and reports show once on screen; a click on
 * the box is a click; its close control removes it and reports dismiss. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTInteractionAd {
    void setAdInteractionListener(AdInteractionListener listener);

    void showInteractionAd(Activity activity);

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }
}
