/*
 * Stand-in for the ad SDK's dislike (close with a reason) of an ad (com.bytedance.sdk.openadsdk); only
 * its callback is used. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
