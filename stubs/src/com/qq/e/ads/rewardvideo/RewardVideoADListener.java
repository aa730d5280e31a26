/*
 * Stand-in for the GDT ad SDK's reward video listener: the callbacks the stand-in RewardVideoAD makes.
 * It does no real ad work.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onADClick();

    void onReward();

    void onADShow();

    void onADExpose();

    void onADLoad();

    void onVideoCached();

    void onVideoComplete();

    void onADClose();

    void onError(AdError adError);
}
