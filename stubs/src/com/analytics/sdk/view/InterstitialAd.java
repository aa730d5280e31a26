/*
 * Stand-in for the interstitial ad of the ad SDK under com.analytics.sdk: loadAd reports ready and shows
 * a plain centred box with the app key over the activity, reporting present once it is on screen; a
 * click on the box is a click; its close control removes it and reports dismissed. Without an app key
 * it fails through onAdFailed. It does no real ad work.
 */
package com.analytics.sdk.view;

import com.bridetra.alone.ssp.stub.StandInAds;

import android.app.Activity;
import android.view.View;

import com.analytics.sdk.AdxTool;

public class InterstitialAd {
    private final Activity activity;
    private final InterstitialAdListener listener;

    public InterstitialAd(Activity activity, InterstitialAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                String appKey = AdxTool.getAppKey();
                if (StandInAds.isBlank(appKey)) {
                    listener.onAdFailed(StandInAds.ERROR_NO_APP_KEY);
                    return;
                }
                listener.onAdReady();
                View view = StandInAds.plainView(activity, StandInAds.HEMEDIA_COLOR, "hemedia interstitial\n" + appKey, "×", new View.OnClickListener() {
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
                StandInAds.showOver(activity, view, false);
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
