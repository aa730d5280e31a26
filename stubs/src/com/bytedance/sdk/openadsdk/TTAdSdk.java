/*
 * Stand-in for the ad SDK's entry point (com.bytedance.sdk.openadsdk): init takes the config and does nothing
 * with it, and the ad manager hands out stand-in loaders that show plain ads. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new PlainAdNative(context);
        }
    };

    /**
     * Config ignored here, unlike the real init.
     */
    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
