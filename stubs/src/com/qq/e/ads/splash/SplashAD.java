/*
 * Stand-in for the GDT ad SDK's splash ad: the constructor loads it, fills the container with a plain
 * box showing the placement id and reports present and exposure once it is on screen; a click on the
 * box is a click; its skip control removes it and reports dismissed. It does no real ad work.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.alone.ssp.stub.StandInAds;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** A blank placement id fails through onNoAD. fetchDelay is not used: the plain ad loads at once. */
    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener, int fetchDelay) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(posId)) {
                    listener.onNoAD(new AdError(StandInAds.ERROR_NO_POS_ID, "placement id is empty"));
                    return;
                }
                View view = StandInAds.plainView(activity, StandInAds.GDT_COLOR, "GDT splash\n" + posId, "跳过", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StandInAds.remove((View) v.getParent()); // the plain box
                        listener.onADDismissed();
                    }
                });
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // onADTick never comes and the box stays until skipped, unlike the real splash,
                // which counts down itself.
                StandInAds.whenShown(view, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADPresent();
                        listener.onADExposure();
                    }
                });
            }
        });
    }
}
