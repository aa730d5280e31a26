/*
 * Stand-in for the reward video of the ad SDK under com.analytics.sdk: load reports the video
 * downloaded; show() puts a plain full-screen box with the app key over the activity and reports show
 * once it is on screen; a click on the box is a click; its close control removes it and reports close.
 * Without an app key, or shown before it loaded, it fails through onAdFailed. It does no real ad work.
 */
package com.analytics.sdk.view;

import com.bridetra.alone.ssp.stub.StandInAds;

import android.app.Activity;
import android.view.View;

import com.analytics.sdk.AdxTool;

public class RewardVideoAd {
    private final Activity activity;
    private final RewardVideoAdListener listener;
    private boolean loaded;

    public RewardVideoAd(Activity activity, RewardVideoAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The plain ad has no player to resume. */
    public void onResume() {
    }

    public void load() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(AdxTool.getAppKey())) {
                    listener.onAdFailed(StandInAds.ERROR_NO_APP_KEY);
                    return;
                }
                loaded = true;
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public void show() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    listener.onAdFailed("video is not loaded");
                    return;
                }
                View view = StandInAds.plainView(activity, StandInAds.HEMEDIA_COLOR, "hemedia reward video\n" + AdxTool.getAppKey(), "×", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StandInAds.remove((View) v.getParent()); // the plain box
                        listener.onAdClose();
                    }
                });
                StandInAds.showOver(activity, view, true);
                StandInAds.whenShown(view, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdShow();
                    }
                });
            }
        });
    }
}
