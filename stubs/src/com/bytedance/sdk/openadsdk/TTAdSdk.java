/*
 * Stand-in for the ad SDK's entry point (com.bytedance.sdk.openadsdk): init only remembers the config,
 * and the ad manager hands out stand-in loaders that show plain ads. It does no real ad work.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new PlainAdNative(context);
        }
    };

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Stand-in only: the config last passed to init, or null. */
    public static TTAdConfig getConfig() {
        return config;
    }
}
