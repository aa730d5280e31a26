/*
 * Drives the com.analytics.sdk ad views for splash, interstitial, reward-video, native and banner
 * slots, and reports each stage to AdSdk.reportEvent. Each show or load method stores its
 * listener, entity, activity and retry state in fields, which the SDK listener callbacks read
 * later; a new call therefore replaces the state of the previous one. Timeouts are posted on one
 * shared main-looper Handler and fail the listener with 11004 unless the ad appears first. On
 * failure, a first attempt (retryCount below 1) with an AdCallback asks the caller to retry rather
 * than report failure. The hadReturned and hadRetry flags on the listener decide which results
 * still get delivered.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.analytics.sdk.AdxTool;
import com.analytics.sdk.view.AdView;
import com.analytics.sdk.view.AdViewListener;
import com.analytics.sdk.view.InterstitialAd;
import com.analytics.sdk.view.InterstitialAdListener;
import com.analytics.sdk.view.RewardVideoAd;
import com.analytics.sdk.view.RewardVideoAdListener;
import com.analytics.sdk.view.SplashAd;
import com.analytics.sdk.view.SplashAdListener;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;

public class HemediaAdManager {
    private static final HemediaAdManager INSTANCE = new HemediaAdManager();
    private TimeOutListener splashListener;
    private ViewGroup splashContainer;
    private TimeOutListener interstitialListener;
    private TimeOutListener nativeListener;
    private static final String CHANNEL_TAG = "HC";
    private Activity interstitialActivity;
    private AdView bannerView;
    /**
     * Picks the 1020xxx or 1040xxx event family for banner events. It keeps its last value across
     * showBanner calls and starts as true.
     */
    boolean topBanner = true;
    private FrameLayout bannerContainer;
    private ViewEntity bannerEntity;
    private Activity bannerActivity;
    private Activity nativeActivity;
    private ViewEntity nativeEntity;
    private ViewEntity interstitialEntity;
    boolean loadedFlag = false;

    /**
     * Static and shared by every slot type. The interstitial callbacks clear all its pending
     * messages, which also cancels splash and native timeouts still waiting.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copied from showInterstitial so the shared interstitialAdListener can decide between retry
     * and failure.
     */
    private AdCallback interstitialRetryCallback;
    private int interstitialRetryCount;
    private AdCallback nativeRetryCallback;
    private int nativeRetryCount;

    private HemediaAdManager() {

    }

    public static HemediaAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the app key from AdConfigStore with AdxTool. It is called from
     * AdChannelDispatcher.initChannels only when the hemedia channel is enabled.
     */
    public synchronized void init(Activity activity) {
        AdxTool.instance(activity, AdConfigStore.getAppKey(activity), "46");
    }


    public void showSplash(final Activity activity, ViewGroup adContainer, final ViewEntity entity, final
    TimeOutListener listener, final AdCallback callback, final int retryCount) {
        splashListener = listener;
        splashContainer = adContainer;
        // Held in a local so onAdPresent and onAdFailed can cancel exactly this timeout, not other
        // slots' timeouts.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                notifyFailed(listener, 11004, retryCount);
                AdSdk.getInstance().reportEvent(activity, 1082100, "", "hemedia", entity.getRequestTime(), retryCount);
            }
        };
        // No timeout is posted without a listener, since there would be no one to notify.
        if (listener != null) {
            mainHandler.postDelayed(timeout, AdConfigStore.getTimeoutMs(activity, CHANNEL_TAG));
        }

        AdSdk.getInstance().reportEvent(activity, 1062111, "", "hemedia", entity.getRequestTime(), retryCount);
        // The callbacks read the splashListener field rather than the listener argument, so a
        // newer showSplash redirects the results of this one.
        SplashAd splashAd = new SplashAd(activity, new SplashAdListener() {
            @Override
            public void onAdPresent() {
                //广告展示成功
                mainHandler.removeCallbacks(timeout);
                Logger.i(CHANNEL_TAG, "闪屏展示成功:");
                // hadReturned stops a success from following a timeout that has already failed the
                // listener.
                if (splashListener != null && !splashListener.hadReturned) {
                    splashListener.hadReturned = true;
                    splashListener.onSuccess("");
                }
                AdStatReporter.reportAdShow("hemedia", true);
                AdSdk.getInstance().reportEvent(activity, 1062302, "", "hemedia", entity.getRequestTime(), retryCount);
            }

            @Override
            public void onAdDismissed() {
                //广告被关闭
                Logger.e(CHANNEL_TAG, "闪屏关闭:");
                if (splashListener != null) {
                    splashListener.onClick(1);
                }
                AdSdk.getInstance().reportEvent(activity, 1062503, "", "hemedia", entity.getRequestTime(), retryCount);
            }

            @Override
            public void onAdFailed(String s) {
                //广告请求失败
                Logger.e(CHANNEL_TAG, "闪屏展示失败:" + s);
                mainHandler.removeCallbacks(timeout);
                // For example, retryCount 0 with a callback requests a retry and sets hadRetry, so
                // the listener gets no failure now. At retryCount 1, the failure goes out as
                // 20001.
                if (callback != null && retryCount < 1) {
                    callback.onRetry("hemedia");
                    if (null != splashListener) {
                        splashListener.hadRetry = true;
                    }
                } else {
                    notifyFailed(splashListener, 20001, retryCount);
                }

                AdStatReporter.reportAdShow("hemedia", false);
                AdSdk.getInstance().reportEvent(activity, 1062303, "", "hemedia", entity.getRequestTime(), retryCount);
            }

            @Override
            public void onAdClick() {
                //广告被点击
                Logger.e(CHANNEL_TAG, "闪屏广告点击:");
                if (splashListener != null) {
                    splashListener.onClick(2);
                }
                AdSdk.getInstance().reportEvent(activity, 1062400, "", "hemedia", entity.getRequestTime(), retryCount);
            }

            @Override
            public void onAdCancel() {
                Logger.e(CHANNEL_TAG, "闪屏关闭:");
                if (splashListener != null) {
                    splashListener.onClick(1);
                }
            }
        });
    }

    /**
     * Only stores the activity used for event reports. No ad is requested here.
     */
    public void initInterstitial(Activity activity) {

        interstitialActivity = activity;
        Logger.i(CHANNEL_TAG, "初始化插屏");
    }

    public void setNativeActivity(Activity nativeActivity) {
        this.nativeActivity = nativeActivity;
    }

    /**
     * One listener serves every interstitial load and reads the fields set by showInterstitial.
     * Those fields, including interstitialEntity, must therefore be set before any callback fires.
     */
    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdClick() {
            Logger.i(CHANNEL_TAG, "click:");
            if (interstitialListener != null) {
                interstitialListener.onClick(2);
            }
            AdSdk.getInstance().reportEvent(interstitialActivity, 1051400, "", "hemedia", interstitialEntity.getRequestTime(), interstitialRetryCount);
        }

        @Override
        public void onAdDismissed() {
            Logger.i(CHANNEL_TAG, "close:");
            if (interstitialListener != null) {
                interstitialListener.onClick(1);
            }

            AdSdk.getInstance().reportEvent(interstitialActivity, 1051502, "", "hemedia", interstitialEntity.getRequestTime(), interstitialRetryCount);
        }

        @Override
        public void onAdFailed(String s) {
            Logger.e(CHANNEL_TAG, "failed:" + s);
            // Clears every pending message on the shared handler, not only this interstitial's
            // timeout.
            mainHandler.removeCallbacksAndMessages(null);
            if (interstitialRetryCallback != null && interstitialRetryCount < 1) {
                interstitialRetryCallback.onRetry("hemedia");
                if (null != interstitialListener) {
                    interstitialListener.hadRetry = true;
                }
            } else {
                notifyFailed(interstitialListener, 10004, interstitialRetryCount);
            }

            AdSdk.getInstance().reportEvent(interstitialActivity, 1051303, "", "hemedia", interstitialEntity.getRequestTime(), interstitialRetryCount);
        }

        @Override
        public void onAdPresent() {
            Logger.i(CHANNEL_TAG, "adPresent:");
            mainHandler.removeCallbacksAndMessages(null);
            // The hadReturned check keeps a success from being reported after the timeout has
            // already failed the listener.
            if (interstitialListener != null) {
                if (interstitialListener instanceof TimeOutListener) {
                    if (!interstitialListener.hadReturned) {
                        interstitialListener.hadReturned = true;
                        interstitialListener.onSuccess("");
                    }
                } else {
                    interstitialListener.onSuccess("");
                }
            }

            AdSdk.getInstance().reportEvent(interstitialActivity, 1051302, "", "hemedia", interstitialEntity.getRequestTime(), interstitialRetryCount);
        }

        @Override
        public void onAdReady() {
            Log.w("", "onAdReady");
        }
    };

    /**
     * Stores state for interstitialAdListener before creating the ad, because the listener reads
     * those fields. Its timeout is an anonymous runnable, so it can only be cancelled by the
     * listener's clear-all calls.
     */
    public void showInterstitial(final Activity activity, final ViewEntity entity, final TimeOutListener listener, final AdCallback callback, final int retryCount) {
        interstitialListener = listener;
        interstitialEntity = entity;
        interstitialActivity = activity;
        interstitialRetryCallback = callback;
        interstitialRetryCount = retryCount;
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyFailed(listener, 11004, retryCount);
                    AdSdk.getInstance().reportEvent(activity, 1082101, "", "hemedia", entity.getRequestTime(), retryCount);
                }
            }, AdConfigStore.getTimeoutMs(activity, CHANNEL_TAG));
        }

        AdSdk.getInstance().reportEvent(interstitialActivity, 1051111, "", "hemedia", interstitialEntity.getRequestTime(), interstitialRetryCount);
        InterstitialAd interstitialAd = new InterstitialAd(activity, interstitialAdListener);
        interstitialAd.loadAd();
    }

    public void onPause(Activity activity) {

    }


    /**
     * Replaced on each loadRewardVideo and shown by showRewardVideo. Until the first load it stays
     * null.
     */
    RewardVideoAd rewardVideoAd;
    CallBackListener rewardListener;

    /**
     * Unlike the other slots, no timeout is posted here. The listener hears only onReady,
     * onComplete or a failure message.
     */
    public void loadRewardVideo(final Activity activity, final ViewEntity entity, final CallBackListener listener, final AdCallback adCallback, final int retryCount) {
        rewardListener = listener;
        Logger.i(CHANNEL_TAG, "开始缓存和传媒视频");
        rewardVideoAd = new RewardVideoAd(activity, new RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                Logger.i(CHANNEL_TAG, "视频开始展示");
            }

            @Override
            public void onVideoDownloadSuccess() {
                Logger.i(CHANNEL_TAG, "视频准备完成");
                // hadReturned is set after onReady, so any later failure through
                // notifyRewardFailed stays silent.
                if (listener != null) {
                    listener.onReady();
                    listener.hadReturned = true;
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                Logger.i(CHANNEL_TAG, "视频下载失败");
            }

            @Override
            public void onAdClose() {
                Logger.i(CHANNEL_TAG, "视频播放完成");
                if (listener != null) {
                    listener.onComplete();
                }
                AdSdk.getInstance().reportEvent(activity, 1064610, "", "hemedia", entity.getRequestTime(), retryCount);
            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdFailed(String s) {
                Logger.i(CHANNEL_TAG, "视频：" + s);
                // A retry is requested at most once: a null listener or an already set hadRetry
                // ends the handler without reporting anything.
                if (adCallback != null && retryCount < 1) {
                    if (listener == null) {
                        return;
                    }
                    if (listener.hadRetry) {
                        return;
                    }
                    adCallback.onRetry("guangd");
                    listener.hadRetry = true;
                } else {
                    notifyRewardFailed(listener, s);
                    AdSdk.getInstance().reportEvent(activity, 1064203, "", "hemedia", entity.getRequestTime(), retryCount);
                }
            }
        });
        //视频缓存
        rewardVideoAd.onResume();
        // The SDK's onResume is invoked before load, ahead of any show call.
        rewardVideoAd.load();
        AdSdk.getInstance().reportEvent(activity, 1064111, "", "hemedia", entity.getRequestTime(), retryCount);
    }

    /**
     * A show before any load reports a failure to the last stored reward listener instead.
     */
    public void showRewardVideo(Context context) {
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        } else {
            notifyRewardFailed(rewardListener, "视频未准备完成");
        }
    }

    /**
     * Stores the native state and arms the timeout. A listener passed here is failed with 11004
     * once AdConfigStore's delay passes.
     */
    public void loadNativeAd(final Activity activity, NativeADInfo nativeADInfo, final ViewEntity entity, final TimeOutListener listener, final AdCallback callback, final int retryCount) {
        nativeListener = listener;
        nativeActivity = activity;
        nativeEntity = entity;
        nativeRetryCallback = callback;
        nativeRetryCount = retryCount;
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyFailed(listener, 11004, retryCount);
                    AdSdk.getInstance().reportEvent(activity, 1082103, "", "hemedia", entity.getRequestTime(), retryCount);
                }
            }, AdConfigStore.getTimeoutMs(activity, CHANNEL_TAG));
        }
        AdSdk.getInstance().reportEvent(activity, 1072111, "", "hemedia", entity.getRequestTime(), retryCount);
    }

    /**
     * Position 2 selects the 1020xxx event codes, any other position the 1040xxx codes. With a
     * null entity the previous flag value stays in effect and events carry request time 0.
     */
    public void showBanner(final Activity activity, final FrameLayout container, ViewEntity viewEntity, TimeOutListener listener) {
        if (viewEntity != null) {
            topBanner = 2 == viewEntity.getPostion();
        }
        // A null entity is replaced by an empty ViewEntity, so later getRequestTime calls never
        // hit null.
        bannerEntity = viewEntity != null ? viewEntity : new ViewEntity();
        bannerActivity = activity;
        this.bannerListener = listener;
        bannerContainer = container;
        if (topBanner) {
            AdSdk.getInstance().reportEvent(activity, 1020111, "", "hemedia", bannerEntity.getRequestTime(), 0);
        } else {
            AdSdk.getInstance().reportEvent(activity, 1040111, "", "hemedia", bannerEntity.getRequestTime(), 0);
        }
        // Clears the container before the new AdView is built, so an old banner cannot stay beside
        // the new one.
        container.removeAllViews();
        bannerView = new AdView(activity, new AdViewListener() {
            @Override
            public void onAdReady(String adId) {
                // The view change is posted to the UI thread. It sizes the banner to the full
                // screen width and 50dp high, converted by DensityUtil, and anchors it at the
                // container's bottom.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics dm = new DisplayMetrics();
                        container.removeAllViews();
                        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int bannerHeight = DensityUtil.dip2px(activity, 50);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, bannerHeight, Gravity.BOTTOM);
                        container.addView(bannerView.getBannerView(), params);
                    }
                });
            }

            @Override
            public void onAdShow(String s) {
                Logger.i(CHANNEL_TAG, "adview : " + bannerView.getBannerView().getVisibility());
                // Not guarded by hadReturned, so every show reaches the listener as a success.
                if (bannerListener != null) {
                    bannerListener.onSuccess("");
                }
                if (topBanner) {
                    AdSdk.getInstance().reportEvent(bannerActivity, 1020302, "", "hemedia", bannerEntity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(bannerActivity, 1040302, "", "hemedia", bannerEntity.getRequestTime(), 0);
                }
            }

            @Override
            public void onAdSwitch() {
            }

            @Override
            public void onAdClick(String s) {
                Logger.i(CHANNEL_TAG, "click:" + s);
                if (bannerListener != null) {
                    bannerListener.onClick(2);
                }
                if (topBanner) {
                    AdSdk.getInstance().reportEvent(bannerActivity, 1020400, "", "hemedia", bannerEntity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(bannerActivity, 1040400, "", "hemedia", bannerEntity.getRequestTime(), 0);
                }
            }

            @Override
            public void onAdFailed(String s) {
                Logger.e(CHANNEL_TAG, "failed:" + s);
                if (bannerListener != null) {
                    // Banner failures bypass notifyFailed and the retry path, and the listener
                    // gets 10004 directly.
                    bannerListener.onFailed(10004);
                }
                if (topBanner) {
                    AdSdk.getInstance().reportEvent(bannerActivity, 1020303, "", "hemedia", bannerEntity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(bannerActivity, 1040303, "", "hemedia", bannerEntity.getRequestTime(), 0);
                }
            }

            @Override
            public void onAdClose(String s) {
                Logger.i(CHANNEL_TAG, "close:" + s);
                if (bannerListener != null) {
                    bannerListener.onClick(1);
                }

                if (topBanner) {
                    AdSdk.getInstance().reportEvent(bannerActivity, 1020502, "", "hemedia", bannerEntity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(bannerActivity, 1040502, "", "hemedia", bannerEntity.getRequestTime(), 0);
                }
            }

        });
    }

    /**
     * Only empties the container from the last showBanner; it does nothing if showBanner never
     * ran.
     */
    public void removeBanner(Activity activity) {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }

    /**
     * Set by showBanner and read by the banner callbacks.
     */
    private TimeOutListener bannerListener;


    /**
     * On the first result, it marks the listener as returned and calls onFailed if retryCount is
     * exactly 1 or no retry has been requested; with retryCount 0 and hadRetry set, it stays
     * silent. Once a result has been returned, a late 11004 timeout is dropped, but any other code
     * is still delivered. For example, a timeout followed by SDK failure 10004 reaches onFailed
     * again with 10004.
     */
    private void notifyFailed(TimeOutListener listener, int errCode, int retryCount) {
        if (listener != null) {
            Log.i("ad_", " " + CHANNEL_TAG + " : " + listener.hadReturned + "  " + listener.hadRetry + (retryCount));
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                if (retryCount == 1) {
                    listener.onFailed(errCode);
                } else {
                    if (null != listener && !listener.hadRetry) {
                        listener.onFailed(errCode);
                    }
                }
            } else {
                if (errCode == 11004) {

                } else {
                    listener.onFailed(errCode);
                }
            }
        }
    }

    /**
     * Sets hadReturned even when hadRetry suppresses the message, so any later failure for this
     * listener is dropped as well.
     */
    private void notifyRewardFailed(CallBackListener callback, String s) {
        if (callback != null && !callback.hadReturned) {
            callback.hadReturned = true;
            if (null != callback && !callback.hadRetry) {
                callback.onFailMsg(s);
            }
        }
    }
}
