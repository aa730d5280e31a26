/*
 * Stand-in for the ad SDK's ad manager (com.bytedance.sdk.openadsdk): makes ad loaders. It does no
 * real ad work.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
