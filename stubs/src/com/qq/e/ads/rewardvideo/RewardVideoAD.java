/*
 * Stand-in for the GDT ad SDK's reward video: loadAD reports loaded and cached; showAD() puts a plain
 * full-screen box showing the placement id over the activity and, once it is on screen, reports shown,
 * exposed, video complete and reward (there is no video to wait for); a click on the box is a click;
 * its close control removes it and reports closed. It does no real ad work.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.view.View;

import com.bridetra.alone.ssp.stub.StandInAds;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final Activity activity;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean shown;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /** A blank placement id fails through onError. */
    public void loadAD() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isBlank(posId)) {
                    listener.onError(new AdError(StandInAds.ERROR_NO_POS_ID, "placement id is empty"));
                    return;
                }
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD() {
        shown = true;
        View view = StandInAds.plainView(activity, StandInAds.GDT_COLOR, "GDT reward video\n" + posId, "×", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandInAds.remove((View) v.getParent()); // the plain box
                listener.onADClose();
            }
        });
        StandInAds.showOver(activity, view, true);
        StandInAds.whenShown(view, new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward();
            }
        });
    }
}
