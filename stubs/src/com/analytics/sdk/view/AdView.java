/*
 * Stand-in for the banner of the ad SDK under com.analytics.sdk: the constructor loads a plain box with
 * the app key and reports ready; the app adds getBannerView() itself, and show is reported once it is
 * on screen; a click on the box is a click; its close control removes it and reports close. Without an
 * app key it fails through onAdFailed. It does no real ad work.
 */
package com.analytics.sdk.view;

import com.bridetra.alone.ssp.stub.StandInAds;

import android.app.Activity;
import android.view.View;

import com.analytics.sdk.AdxTool;

public class AdView {
    private View bannerView;

    public AdView(final Activity activity, final AdViewListener listener) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                final String appKey = AdxTool.getAppKey();
                if (StandInAds.isBlank(appKey)) {
                    listener.onAdFailed(StandInAds.ERROR_NO_APP_KEY);
                    return;
                }
                bannerView = StandInAds.plainView(activity, StandInAds.HEMEDIA_COLOR, "hemedia banner\n" + appKey, "×", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick(appKey);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StandInAds.remove(bannerView);
                        listener.onAdClose(appKey);
                    }
                });
                StandInAds.whenShown(bannerView, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow(appKey);
                    }
                });
                listener.onAdReady(appKey);
            }
        });
    }

    /** The plain banner, or null until onAdReady. */
    public View getBannerView() {
        return bannerView;
    }
}
