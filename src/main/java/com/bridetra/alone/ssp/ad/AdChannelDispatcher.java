/*
 * Routes ad requests to per-channel managers by channel name. initChannels starts the managers
 * whose channel AdConfigStore enables. loadAd and showVideo split a reward video into a load and a
 * later show. removeAdViews tears down banners. loadAd stores the channel and callback in shared
 * fields, so showVideo acts on whichever loadAd ran last, and it reports a failure when none has
 * run.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;

public class AdChannelDispatcher {

    /**
     * Created lazily under the class lock in getInstance, so every caller shares one stored
     * channel and callback pair.
     */
    private static AdChannelDispatcher INSTANCE = null;
    /**
     * Set by loadAd and read by showVideo. It may be null before the first loadAd; showVideo
     * checks for null only in its empty-channel, lanmei and ksyun branches.
     */
    private CallBackListener callback;
    private String adChannel;

    private AdChannelDispatcher() {

    }

    public static synchronized AdChannelDispatcher getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdChannelDispatcher();
        }
        return INSTANCE;
    }

    public void onAppCreate(Application application) {
    }

    public void releaseGdBanner() {
        GdAdManager.getInstance().releaseBanner();
    }

    public void destroyGdInterstitial() {
        GdAdManager.getInstance().destroyInterstitial();
    }

    public void onStart(Activity activity) {

    }

    /**
     * Each channel is tested on its own, so any mix of the three managers can be started. A
     * disabled channel's manager stays uninitialized.
     */
    public void initChannels(Activity activity) {
        if (AdConfigStore.isChannelEnabled(activity, "guangd")) {
            GdAdManager.getInstance().init(activity);
        }
        if (AdConfigStore.isChannelEnabled(activity, "hemedia")) {
            HemediaAdManager.getInstance().init(activity);
        }
        if (AdConfigStore.isChannelEnabled(activity, "tt")) {
            TouTiaoAdManager.getInstance().init(activity);
        }
    }

    public void onSizeChanged(Activity activity, int w, int h) {

    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * "bridetra" loads nothing here; its video plays later in showVideo. Unknown channel names are
     * ignored silently, so the callback is never answered. callback must be non-null for the
     * blocked channels.
     */
    public void loadAd(Activity activity, ViewEntity entity, String channel, String adID, int bottomBtn, CallBackListener
            callback, AdCallback adCallback, int retryCount) {
        // Both fields are recorded before dispatch, even for blocked channels, so a later
        // showVideo routes by this channel.
        this.adChannel = channel;
        this.callback = callback;
        if ("lanmei".equals(channel)) {
            callback.onFailMsg("渠道限制");
        } else if ("yumi".equals(channel)) {
            callback.onFailMsg("渠道限制");
        } else if ("bridetra".equals(channel)) {
        } else if ("ksyun".equals(channel)) {
            callback.onFailMsg("渠道限制");
        } else if ("guangd".equals(channel)) {
            GdAdManager.getInstance().loadRewardVideo(activity, entity, callback, adCallback, retryCount);
        } else if ("tt".equals(channel)) {
            TouTiaoAdManager.getInstance().loadRewardVideo(activity, entity, callback, adCallback, retryCount);
        }
    }

    /**
     * Plays what the last loadAd prepared. guangd and tt hand off to their managers, whose results
     * reach the callback given to loadAd. bridetra plays through AdSdk with the stored callback.
     */
    public void showVideo(Activity activity, ViewEntity entity) {
        // Covers both null and empty, meaning loadAd never ran or was given no channel.
        if (TextUtils.isEmpty(adChannel)) {
            if (callback != null) {
                callback.onFailMsg(" 未知错误");
            }
            return;
        }

        if ("lanmei".equals(adChannel)) {
            if (callback != null) {
                callback.onFailMsg(" 未知错误");
            }
        } else if ("yumi".equals(adChannel)) {
            callback.onFailMsg("渠道限制");
        } else if ("bridetra".equals(adChannel)) {
            AdSdk.getInstance().playVideo(activity, callback);
        } else if ("ksyun".equals(adChannel)) {

            if (callback != null) {
                callback.onFailMsg(" 未知错误");
            }

        } else if ("guangd".equals(adChannel)) {
            GdAdManager.getInstance().showRewardVideo(activity);
        } else if ("tt".equals(adChannel)) {
            TouTiaoAdManager.getInstance().showRewardVideo(activity);
        }
    }

    /**
     * Every manager whose channel differs from slotChannel has its banner removed, so only the
     * named channel's banner survives. For example, slotChannel "tt" clears the guangd and hemedia
     * banners but keeps the tt one.
     */
    public void removeAdViews(ViewParent bannerContainer, String slotChannel, Activity activity) {
        if (!"bridetra".equals(slotChannel)
                && null != AppBannerPopup.instance) {

            // The popup cache is keyed by slot name, and only an AppBanner popup that is currently
            // showing is dismissed.
            if (null != AdView2.popupCache) {
                AdPopupWindow popup = AdView2.popupCache.get("AppBanner");
                if (null != popup && popup.isShowing()) {
                    AdActionHandler.dismissPopup(popup);
                }
            }
        }

        if (!"guangd".equals(slotChannel)) {
            GdAdManager.getInstance().destroyBanner(activity);
        }

        if (!"tt".equals(slotChannel)) {
            TouTiaoAdManager.getInstance().clearBanner(activity);
        }
        if (!"hemedia".equals(slotChannel)) {
            HemediaAdManager.getInstance().removeBanner(activity);
        }
        // This runs for every slotChannel, including the kept one. The parent must be a ViewGroup,
        // or the cast throws ClassCastException.
        if (bannerContainer != null) {
            ((ViewGroup) bannerContainer).removeAllViews();
        }
    }
}
