/*
 * Stand-in for the ad SDK's banner ad (com.bytedance.sdk.openadsdk): a plain box showing the code id
 * that the app adds itself; it reports show once on screen and a click on the box; its close control
 * removes it and counts as a dislike. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTBannerAd {
    View getBannerView();

    void setBannerInteractionListener(AdInteractionListener listener);

    void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
