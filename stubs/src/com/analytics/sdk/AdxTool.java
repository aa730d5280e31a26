/*
 * Stand-in for the entry point of the ad SDK under com.analytics.sdk: instance only remembers the app
 * key, which the stand-in ads show as their id. It does no real ad work.
 */
package com.analytics.sdk;

import android.app.Activity;

public class AdxTool {
    private static final AdxTool INSTANCE = new AdxTool();
    private static String appKey;

    private AdxTool() {
    }

    public static AdxTool instance(Activity activity, String key, String channel) {
        appKey = key;
        return INSTANCE;
    }

    /** Stand-in only: the app key last passed to instance, or null. */
    public static String getAppKey() {
        return appKey;
    }
}
