/*
 * Stand-in for the splash ad of the ad SDK under com.analytics.sdk: the constructor loads it and shows
 * a plain full-screen box with the app key over the activity, reporting present once it is on screen;
 * a click on the box is a click; its skip control removes it and reports dismissed. Without an app key
 * it fails through onAdFailed. It does no real ad work.
 */
package com.analytics.sdk.view;

import com.bridetra.alone.ssp.stub.StandInAds;

import android.app.Activity;
import android.view.View;

import com.analytics.sdk.AdxTool;

public class SplashAd {

    public SplashAd(final Activity activity, final SplashAdListener listener) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                String appKey = AdxTool.getAppKey();
                if (StandInAds.isBlank(appKey)) {
                    listener.onAdFailed(StandInAds.ERROR_NO_APP_KEY);
                    return;
                }
                View view = StandInAds.plainView(activity, StandInAds.HEMEDIA_COLOR, "hemedia splash\n" + appKey, "跳过", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StandInAds.remove((View) v.getParent()); // the plain box
                        listener.onAdDismissed();
                    }
                });
                StandInAds.showOver(activity, view, true);
                StandInAds.whenShown(view, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdPresent();
                    }
                });
            }
        });
    }
}
