/*
 * Stand-in for the ad SDK's splash ad (com.bytedance.sdk.openadsdk): a plain box showing the code id
 * that the app adds itself; it reports show once on screen and a click on the box; its skip control
 * removes it and reports skip. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
