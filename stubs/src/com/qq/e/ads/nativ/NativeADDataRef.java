/*
 * Stand-in for the GDT ad SDK's native (self-rendered) ad data, as handed out by the stand-in
 * NativeAD. It does no real ad work.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    /** The ad's layout type; 1 is a big image with text. */
    int getAdPatternType();

    String getImgUrl();

    /** Tells the SDK that the app's ad view was clicked. */
    void onClicked(View view);

    /** Tells the SDK that the app's ad view is on screen. */
    void onExposured(View view);
}
