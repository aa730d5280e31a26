/*
 * Loads banner, interstitial, splash, native express and rewarded video ads through the com.qq.e
 * ad SDK, and reports each request, fill, exposure, click and close through AdSdk.reportEvent and
 * AdStatReporter. A load method first reads its placement key from AdConfigStore and stops with a
 * failure code if the key is empty. Otherwise it posts a timeout on the shared main-thread Handler
 * and starts the SDK load. The SDK listener callbacks then cancel the timeout and notify the
 * caller's TimeOutListener or CallBackListener. Failures pass through reportFailure or
 * reportFailMsg, whose hadReturned and hadRetry checks limit how often the caller hears a result.
 * A first failure with retryCount below 1 calls AdCallback.onRetry instead of reporting.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Reached through the eagerly built singleton from getInstance. Keys and the Handler are static,
 * and the rewarded-video request state lives in instance fields that each new load overwrites.
 */
public class GdAdManager {
    /**
     * Tag passed to Logger.log by every callback in this class and its nested classes.
     */
    private static final String platformName = "GD";
    /**
     * The app key shared by every format. It is filled by init, or lazily by any load method that
     * finds it empty, and is never re-read once set.
     */
    private static String appKey;
    private static String bannerKey;
    private static String interstitialKey;
    private static String splashKey;
    private static String nativeKey;
    private static final GdAdManager instance = new GdAdManager();
    /**
     * Every timeout is posted on this main-looper Handler. The interstitial and splash callbacks
     * call removeCallbacksAndMessages(null), which drops every pending runnable on it, including
     * timeouts posted for other formats.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The last native view added to a container. It is destroyed when the next native load
     * delivers its view.
     */
    NativeExpressADView nativeAdView;
    /**
     * Set to true only by onVideoCached. It is cleared at the start of loadRewardVideo and after
     * every showRewardVideo call, so each video can be shown only once per load.
     */
    private boolean videoReady = false;
    /**
     * The fields from here on hold the current rewarded-video request, because the single shared
     * rewardVideoListener reads them rather than capturing per-call values.
     */
    private CallBackListener callBackListener;
    private AdCallback retryListener;
    private int retryCount;
    private Context context;
    private ViewEntity viewEntity;

    public static GdAdManager getInstance() {
        return instance;
    }


    /**
     * Fills only the keys that are still empty. Each load method re-reads its own placement key
     * anyway, so for later loads init mainly matters for appKey.
     */
    public synchronized void init(Context context) {
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigStore.getString(context, "gd_app_key");
        }
        if (TextUtils.isEmpty(bannerKey)) {
            bannerKey = AdConfigStore.getString(context, "gd_banner_key");
        }
        if (TextUtils.isEmpty(interstitialKey)) {
            interstitialKey = AdConfigStore.getString(context, "gd_block_key");
        }

        if (TextUtils.isEmpty(splashKey)) {
            splashKey = AdConfigStore.getString(context, "gd_splash_key");
        }
        if (TextUtils.isEmpty(nativeKey)) {
            nativeKey = AdConfigStore.getString(context, "gd_native_key");
        }
    }

    /**
     * 加载横幅
     */
    public void loadBanner(Activity activity, final ViewGroup container, final ViewEntity viewEntity, final TimeOutListener listener) {
        // The key is re-read on every call. When it is empty, the listener gets 10030 and a
        // failure event is logged; nothing is created.
        bannerKey = AdConfigStore.getString(activity, "gd_banner_key");
        if (TextUtils.isEmpty(bannerKey)) {
            AdStatReporter.reportAdRequest("guangd", false);
            if (listener != null) {
                listener.onFailed(10030);
            }
            // Position 2 selects one family of banner event codes and any other position selects
            // the second. The same split is repeated in every banner listener callback.
            if (viewEntity.getPostion() == 2) {
                AdSdk.getInstance().reportEvent(activity, 1020303, bannerKey, "guangd", viewEntity.getRequestTime(), 0);
            } else {
                AdSdk.getInstance().reportEvent(activity, 1040303, bannerKey, "guangd", viewEntity.getRequestTime(), 0);
            }
            return;
        }
        // Loaded here only if neither init nor an earlier load has set it.
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigStore.getString(activity, "gd_app_key");
        }
        if (viewEntity.getPostion() == 2) {
            AdSdk.getInstance().reportEvent(activity, 1020111, bannerKey, "guangd", viewEntity.getRequestTime(), 0);
        } else {
            AdSdk.getInstance().reportEvent(activity, 1040111, bannerKey, "guangd", viewEntity.getRequestTime(), 0);
        }
        // The BannerAd constructor already adds the SDK view to the container, so load only makes
        // the view visible and requests the ad. The listener is attached before load so failures
        // raised synchronously by load reach it.
        BannerAd bannerAd = BannerAd.create(activity, appKey, bannerKey, viewEntity, container);
        bannerAd.setListener(listener);
        bannerAd.load(container);
    }


    /**
     * Destroys the view that BannerAd holds statically. It does not detach the view from its
     * parent or clear the static reference.
     */
    public void destroyBanner(Activity activity) {
        UnifiedBannerView bannerView = BannerAd.getBannerView();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Does the same as destroyBanner, without needing an activity.
     */
    public void releaseBanner() {
        UnifiedBannerView bannerView = BannerAd.getBannerView();
        if (bannerView != null) {
            bannerView.destroy();
        }

    }

    /**
     * Destroys the interstitial that InterstitialAd2 holds statically, if one exists.
     */
    public void destroyInterstitial() {
        UnifiedInterstitialAD interstitialAd = InterstitialAd2.getInterstitialAd();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }


    /**
     * 加载插屏
     */
    public void loadInterstitial(final Activity activity, final ViewEntity viewEntity, final TimeOutListener listener, AdCallback adCallback, final int retryCount) {
        // An empty block key ends the request through reportFailure with code 10020, so the usual
        // hadReturned and hadRetry rules apply.
        interstitialKey = AdConfigStore.getString(activity, "gd_block_key");
        if (TextUtils.isEmpty(interstitialKey)) {
            AdStatReporter.reportAdFill("guangd", false);
            reportFailure(listener, 10020, retryCount);
            AdSdk.getInstance().reportEvent(activity, 1051303, interstitialKey, "guangd", viewEntity.getRequestTime(), retryCount);
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigStore.getString(activity, "gd_app_key");
        }
        // The timeout is only posted when someone can be told. When it fires, it reports 11004
        // through reportFailure. It is cancelled only when onNoAD or onADOpened clears the whole
        // Handler.
        if (listener != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    reportFailure(listener, 11004, retryCount);
                    AdSdk.getInstance().reportEvent(activity, 1082101, interstitialKey, "guangd", viewEntity.getRequestTime(), retryCount);
                }
            }, AdConfigStore.getTimeoutMs(activity, "GDblock"));
        }
        // The InterstitialAd2 constructor already calls loadAD, so the listener is attached just
        // after the load has started.
        InterstitialAd2 interstitialAd = InterstitialAd2.create(activity, appKey, interstitialKey, adCallback, retryCount, viewEntity.getRequestTime());
        interstitialAd.setListener(listener);
        interstitialAd.onResume(activity);
        AdSdk.getInstance().reportEvent(activity, 1051111, interstitialKey, "guangd", viewEntity.getRequestTime(), retryCount);
    }


    /**
     * 加载开屏
     */
    public void loadSplash(final Activity activity, ViewGroup container, ViewEntity viewEntity, final TimeOutListener listener, AdCallback adCallback, int retryCount) {
        // An empty splash key is reported with code 10040 before any SDK object is created.
        splashKey = AdConfigStore.getString(activity, "gd_splash_key");
        if (TextUtils.isEmpty(splashKey)) {
            AdStatReporter.reportAdShow("guangd", false);
            AdSdk.getInstance().reportEvent(activity, 1062303, splashKey, "guangd", viewEntity.getRequestTime(), retryCount);
            reportFailure(listener, 10040, retryCount);
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigStore.getString(activity, "gd_app_key");
        }
        // Direction 2 hands the whole request to CustomNativeAdLoader. That path posts no timeout
        // here, and its own loader must report the result.
        if (viewEntity.getDirection() == 2) {
            CustomNativeAdLoader.getInstance().loadCustomAd(activity, viewEntity, appKey, splashKey, listener, adCallback, retryCount,
                    1, "guangd");
        } else {
            // Cancelled by onADPresent or onNoAD in SplashAd2, which both clear every pending
            // Handler message. If neither arrives in time, the listener gets 11004.
            if (listener != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportFailure(listener, 11004, retryCount);
                        AdSdk.getInstance().reportEvent(activity, 1082100, splashKey, "guangd", viewEntity.getRequestTime(), retryCount);
                    }
                }, AdConfigStore.getTimeoutMs(activity, "GDsplash"));
            }
            // Creating the SplashAd2 starts the SDK splash, which renders into the given
            // container. The returned object is not kept.
            SplashAd2.create(activity, container, appKey, splashKey, listener, adCallback, retryCount, viewEntity.getRequestTime());
            Logger.log(platformName, "创建完成");
            AdSdk.getInstance().reportEvent(activity, 1062111, splashKey, "guangd", viewEntity.getRequestTime(), retryCount);
        }
    }

    /**
     * Renders a single native express ad into nativeInfo.container. Success is reported on
     * exposure rather than on load or render.
     */
    public void loadNative(final Activity activity, final NativeADInfo nativeInfo, final ViewEntity viewEntity, final TimeOutListener listener, final AdCallback retry, final int retryCount) {
        nativeKey = AdConfigStore.getString(activity, "gd_native_key");
        if (TextUtils.isEmpty(nativeKey)) {
            AdStatReporter.reportAdNative("guangd", false);
            AdSdk.getInstance().reportEvent(activity, 1072303, nativeKey, "guangd", viewEntity.getRequestTime(), retryCount);
            reportFailure(listener, 10050, retryCount);
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigStore.getString(activity, "gd_app_key");
        }
        // Kept in a local variable so the native callbacks can remove just this runnable with
        // removeCallbacks. Timeouts posted by other formats are left alone.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                reportFailure(listener, 11004, retryCount);
                AdSdk.getInstance().reportEvent(activity, 1082103, nativeKey, "guangd", viewEntity.getRequestTime(), retryCount);
            }
        };
        if (listener != null) {
            mHandler.postDelayed(timeout, AdConfigStore.getTimeoutMs(activity, "GDnative"));
        }
        // The request event is logged after the timeout is armed and before the SDK object exists.
        AdSdk.getInstance().reportEvent(activity, 1072111, nativeKey, "guangd", viewEntity.getRequestTime(), retryCount);

        // Full width with automatic height lets the ad size itself to the container's width.
        NativeExpressAD nativeAd = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), appKey, nativeKey, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Logger.log(platformName, adError.getErrorCode() + ":" + adError.getErrorMsg());
                mHandler.removeCallbacks(timeout);
                // Only the first attempt (retryCount 0) with a retry callback asks for a retry,
                // and it marks hadRetry so reportFailure stays silent for this attempt. For
                // example, with retryCount 0 a later reportFailure call sets hadReturned but skips
                // onFailed. A retried call with retryCount 1 still reports.
                if (retry != null && retryCount < 1) {
                    retry.onRetry("guangd");
                    if (listener != null) {
                        listener.hadRetry = true;
                    }
                } else {
                    reportFailure(listener, 10004, retryCount);
                }
                // The fill statistic and the failure event are recorded whether or not a retry was
                // requested.
                AdStatReporter.reportAdNative("guangd", false);
                AdSdk.getInstance().reportEvent(activity, 1072303, nativeKey, "guangd", viewEntity.getRequestTime(), retryCount);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Frees the previously shown native view before it is replaced.
                if (nativeAdView != null) {
                    nativeAdView.destroy();
                }
                // A missing target container is treated as a load failure with code 10050, and the
                // loaded view is not used.
                if (nativeInfo == null || nativeInfo.container == null) {
                    reportFailure(listener, 10050, retryCount);
                    return;
                }
                if (nativeInfo.container.getVisibility() != View.VISIBLE) {
                    nativeInfo.container.setVisibility(View.VISIBLE);
                }
                // Clears the container so it holds only the new ad view.
                if (nativeInfo.container.getChildCount() > 0) {
                    nativeInfo.container.removeAllViews();
                }

                // loadAD(1) asks for one ad, so only the first list entry is used. The view must
                // be attached before render is called.
                nativeAdView = list.get(0);
                nativeInfo.container.addView(nativeAdView);
                nativeAdView.render();
            }

            // Render results are not acted on; the success path waits for onADExposure.
            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            // Exposure counts as success. The hadReturned check means a caller already failed by
            // the timeout does not also get onSuccess.
            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Logger.log(platformName, "exposure");
                mHandler.removeCallbacks(timeout);
                if (listener != null && !listener.hadReturned) {
                    listener.hadReturned = true;
                    listener.onSuccess(nativeKey);
                }
                AdStatReporter.reportAdNative("guangd", true);
                AdSdk.getInstance().reportEvent(activity, 1072302, nativeKey, "guangd", viewEntity.getRequestTime(), retryCount);
            }

            // onClick(2) marks an ad click and onClick(1) marks a close, the same codes used by
            // every format here.
            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Logger.log(platformName, "Click the AD");
                if (listener != null) {
                    listener.onClick(2);
                }
                AdSdk.getInstance().reportEvent(activity, 1072400, nativeKey, "guangd", viewEntity.getRequestTime(), retryCount);
            }

            // Destroys the closed view. The nativeAdView field still points to it until the next
            // load replaces it.
            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Logger.log(platformName, "Click the close button");
                if (listener != null) {
                    listener.onClick(1);
                }
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                AdSdk.getInstance().reportEvent(activity, 1072502, nativeKey, "guangd", viewEntity.getRequestTime(), retryCount);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });
        // Videos inside native ads auto-play muted, according to the policy value passed to the
        // builder.
        nativeAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        nativeAd.loadAD(1);
    }

    private RewardVideoAD rewardVideoAd;

    /**
     * 加载激励视频
     */
    public void loadRewardVideo(final Activity activity, final ViewEntity viewEntity, final CallBackListener listener, AdCallback adCallback, final int retryCount) {
        // These are stored on the singleton because rewardVideoListener is one shared object. A
        // second load before the first finishes redirects every callback to the newer request.
        this.callBackListener = listener;
        retryListener = adCallback;
        this.retryCount = retryCount;
        this.context = activity;
        this.viewEntity = viewEntity;
        videoReady = false;
        // Unlike the other formats, these keys are read with no empty check and passed straight to
        // the SDK.
        String videoKey = AdConfigStore.getString(activity, "gd_video_key");
        String gdAppKey = AdConfigStore.getString(activity, "gd_app_key");
        if (listener != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reports 11004 only if nothing has returned yet, and only if this is the
                    // retried attempt or no retry was started. For example, a first attempt
                    // (retryCount 0) that already triggered onRetry has hadRetry true, so its
                    // timeout stays silent.
                    if (listener != null && !listener.hadReturned && (retryCount == 1 || !listener.hadRetry)) {
                        listener.onFailed(11004);
                        listener.hadReturned = true;
                        AdSdk.getInstance().reportEvent(activity, 1082102, "", "guangd", viewEntity.getRequestTime(), retryCount);
                    }
                }
            }, AdConfigStore.getTimeoutMs(activity, "GDvideo"));
        }
        // Direction 2 forces landscape for the video activity; any other value forces portrait.
        if (viewEntity.getDirection() == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A new SDK object is built on every load, and it reuses the shared rewardVideoListener.
        rewardVideoAd = new RewardVideoAD(activity, gdAppKey, videoKey, rewardVideoListener);
        rewardVideoAd.loadAD();
        AdSdk.getInstance().reportEvent(activity, 1064111, "", "guangd", viewEntity.getRequestTime(), retryCount);
    }

    /**
     * Shows the video only if it is cached and not already shown. Otherwise the failure goes to
     * the stored listener, and is dropped if that listener has already returned or has retried.
     */
    public void showRewardVideo(Context context) {
        if (rewardVideoAd != null && !rewardVideoAd.hasShown() && videoReady) {
            rewardVideoAd.showAD();
        } else {
            reportFailMsg(callBackListener, "视频未准备完成");
        }
        videoReady = false;
    }


    /**
     * Shared callback object for every RewardVideoAD created by loadRewardVideo. It reads the
     * request state from the singleton's fields.
     */
    private RewardVideoADListener rewardVideoListener = new RewardVideoADListener() {

        // 激励视频广告被点击
        @Override
        public void onADClick() {
        }

        //激励视频奖励发放
        @Override
        public void onReward() {
        }

        @Override
        public void onADShow() {
        }

        @Override
        public void onADExpose() {
        }

        @Override
        public void onADLoad() {
        }

        // Caching is the success signal for rewarded video. Setting hadReturned stops the pending
        // timeout from later reporting 11004.
        @Override
        public void onVideoCached() {
            videoReady = true;
            Logger.log(platformName, "视频准备完成");
            if (callBackListener != null) {
                callBackListener.onReady();
                callBackListener.hadReturned = true;
            }
        }

        // Logged with the stored context and viewEntity, which belong to the latest
        // loadRewardVideo call.
        @Override
        public void onVideoComplete() {
            Logger.log(platformName, "视频播放完成");
            if (callBackListener != null) {
                callBackListener.onComplete();
            }
            AdSdk.getInstance().reportEvent(context, 1064610, "", "guangd", viewEntity.getRequestTime(), retryCount);
        }

        @Override
        public void onADClose() {
            Logger.log(platformName, "视频关闭");
            if (callBackListener != null) {
                callBackListener.onClick(1);
            }
            AdSdk.getInstance().reportEvent(context, 1064502, "", "guangd", viewEntity.getRequestTime(), retryCount);
        }


        // A retry is requested at most once per listener. If no CallBackListener was given, a
        // first-attempt error returns with neither retry nor report.
        @Override
        public void onError(AdError adError) {
            Logger.log(platformName, "视频：" + adError.getErrorMsg() + adError.getErrorMsg());
            if (retryListener != null && retryCount < 1) {
                if (callBackListener == null) {
                    return;
                }
                if (callBackListener.hadRetry) {
                    return;
                }
                retryListener.onRetry("guangd");
                callBackListener.hadRetry = true;
            } else {
                // The message is the error code followed directly by the SDK message, with no
                // separator.
                reportFailMsg(callBackListener, adError.getErrorCode() + adError.getErrorMsg());
                AdSdk.getInstance().reportEvent(context, 1064203, "", "guangd", viewEntity.getRequestTime(), retryCount);
            }
        }
    };



    // 首次返回时，重试过的请求只在最后一次失败时回调；已返回后只转发非超时错误
    public void reportFailure(TimeOutListener listener, int code, int retryCount) {
        // Four cases are handled. A first result on a retried attempt always reports. A first
        // result on an unretried attempt reports. A first result after a retry was requested is
        // silent. Any result after the first is forwarded unless it is the 11004 timeout.
        if (listener != null) {
            Log.i("ad_", " GD  : " + listener.hadReturned + "  " + listener.hadRetry + retryCount);
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                if (retryCount == 1) {
                    listener.onFailed(code);
                } else {
                    if (!listener.hadRetry) {
                        listener.onFailed(code);
                    }
                }
            } else {
                // A late SDK failure such as 10004 after a timeout still reaches the caller, so
                // onFailed can be called twice, while a late timeout is dropped.
                if (code != 11004) {
                    listener.onFailed(code);
                }
            }
        }
    }

    /**
     * Delivers only the first result, and unlike reportFailure it has no exception for retryCount
     * 1: once hadRetry is set, no message is sent at all.
     */
    private void reportFailMsg(CallBackListener listener, String message) {
        if (listener != null) {
            if (!listener.hadReturned) {
                listener.hadReturned = true;
                if (!listener.hadRetry) {
                    listener.onFailMsg(message);
                }
            }
        }
    }


    /**
     * Holds the SDK interstitial in a static field, so only one exists at a time. Each instance
     * carries the listener, retry data and request time of the request that created it.
     */
    public static class InterstitialAd2 {
        private String placementId = "";
        /**
         * Read by destroyInterstitial and by onADReceive, which shows whatever ad is held here
         * when the load arrives.
         */
        private static UnifiedInterstitialAD interstitialAd;
        private Activity activity;
        private TimeOutListener listener;
        private AdCallback retryListener;
        private int retryCount;
        private long startTime;

        public InterstitialAd2(Activity activity, String appKey, final String placementId, final AdCallback retryListener, int retryCount, long startTime) {
            if (interstitialAd != null && this.placementId.equals(placementId)) {
                return;
            }
            this.placementId = placementId;
            // Any earlier interstitial is closed and destroyed before its replacement is created,
            // so its callbacks stop with it.
            if (interstitialAd != null) {
                interstitialAd.close();
                interstitialAd.destroy();
                interstitialAd = null;
            }
            this.placementId = placementId;
            this.activity = activity;
            this.retryListener = retryListener;
            this.retryCount = retryCount;
            this.startTime = startTime;
            // The load starts inside the constructor, and the listener is set afterwards by the
            // caller.
            interstitialAd = new UnifiedInterstitialAD(activity, appKey, placementId, interstitialListener);
            interstitialAd.loadAD();
        }

        public void setListener(TimeOutListener listener) {
            this.listener = listener;
        }

        public void onResume(Activity activity) {
        }



        private static InterstitialAd2 create(Activity activity, String appKey, String placementId, final AdCallback retryListener, int retryCount, long startTime) {
            return new InterstitialAd2(activity, appKey, placementId, retryListener, retryCount, startTime);
        }

        private void destroyAd() {
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        }

        public static UnifiedInterstitialAD getInterstitialAd() {
            return interstitialAd;
        }

        /**
         * The ad is shown as soon as it is received, and it is reported as a success only when it
         * is exposed.
         */
        private UnifiedInterstitialADListener interstitialListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                Logger.log(platformName, "onAdReceive");
                if (interstitialAd != null) {
                    interstitialAd.show();
                } else {
                    // Reached only if the static ad has already been cleared by a newer request;
                    // this request is then failed with 10004.
                    getInstance().reportFailure(listener, 10004, retryCount);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Clears every pending runnable on the shared Handler, which cancels this
                // request's timeout along with any other.
                mHandler.removeCallbacksAndMessages(null);
                Logger.log(platformName, adError.getErrorCode() + ":" + adError.getErrorMsg());
                if (retryListener != null && retryCount < 1) {
                    retryListener.onRetry("guangd");
                    if (listener != null) {
                        listener.hadRetry = true;
                    }
                } else {
                    getInstance().reportFailure(listener, 10004, retryCount);
                }
                AdStatReporter.reportAdFill("guangd", false);
                AdSdk.getInstance().reportEvent(activity, 1051303, placementId, "guangd", startTime, retryCount);
            }

            // Opening also clears the Handler, so a slow exposure after opening cannot be
            // overtaken by the timeout.
            @Override
            public void onADOpened() {
                mHandler.removeCallbacksAndMessages(null);
                Logger.log(platformName, "ad_open");
                AdSdk.getInstance().reportEvent(activity, 1051410, placementId, "guangd", startTime, retryCount);

            }

            @Override
            public void onADExposure() {
                Logger.log(platformName, "exposure");
                // The success is reported once, guarded by hadReturned. The fill statistic is
                // recorded on every exposure.
                if (listener != null && !listener.hadReturned) {
                    listener.hadReturned = true;
                    listener.onSuccess(placementId);
                }
                AdStatReporter.reportAdFill("guangd", true);
                AdSdk.getInstance().reportEvent(activity, 1051302, placementId, "guangd", startTime, retryCount);
            }

            @Override
            public void onADClicked() {
                Logger.log(platformName, "Click the AD");
                if (listener != null) {
                    listener.onClick(2);
                }
                AdSdk.getInstance().reportEvent(activity, 1051400, placementId, "guangd", startTime, retryCount);
            }

            @Override
            public void onADLeftApplication() {
                Logger.log(platformName, "left");
            }

            @Override
            public void onADClosed() {
                Logger.log(platformName, "Click the close button");
                if (listener != null) {
                    listener.onClick(1);
                }
                AdSdk.getInstance().reportEvent(activity, 1051502, placementId, "guangd", startTime, retryCount);
            }
        };
    }

    /**
     * 横幅
     */
    public static class BannerAd {
        /**
         * One banner view shared by all BannerAd instances. destroyBanner and releaseBanner reach
         * it through getBannerView.
         */
        private static UnifiedBannerView bannerView;
        private String placementId = "";
        private Activity activity;
        private TimeOutListener listener;
        private ViewEntity viewEntity;


        /**
         * Replaces any existing banner: it is removed from the passed container and destroyed, and
         * a new view is created and attached there.
         */
        public BannerAd(Activity activity, String appkey, String placementId, ViewEntity viewEntity, ViewGroup container) {
            if (bannerView != null && this.placementId.equals(placementId)) {
                return;
            }
            if (bannerView != null) {//id 不一样直接移除
                container.removeView(bannerView);
                bannerView.destroy();
            }

            this.placementId = placementId;
            this.activity = activity;
            this.viewEntity = viewEntity;
            bannerView = new UnifiedBannerView(activity, appkey, placementId, bannerListener);
            container.addView(bannerView, buildLayoutParams());

        }

        /**
         * The banner spans the screen width, and its height is the width divided by 6.4. For
         * example, a 1080-pixel-wide display gives a height of 168.75, rounded to 169.
         */
        private FrameLayout.LayoutParams buildLayoutParams() {
            Point screenSize = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
            return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
        }

        private static BannerAd create(Activity activity, String appkey, String placementId, ViewEntity viewEntity, ViewGroup container) {
            return new BannerAd(activity, appkey, placementId, viewEntity, container);
        }

        /**
         * Failure cases go straight into bannerListener.onNoAD, so they are reported the same way
         * as SDK no-fill results.
         */
        public void load(final ViewGroup container) {
            if (container == null) {
                bannerListener.onNoAD(new AdError(0, "container is error"));
                return;
            }
            // Both the view and its container are made visible before loading, because an earlier
            // close may have hidden or removed them.
            if (bannerView != null) {
                if (bannerView.getVisibility() != View.VISIBLE) {
                    bannerView.setVisibility(View.VISIBLE);
                }
                if (container.getVisibility() != View.VISIBLE) {
                    container.setVisibility(View.VISIBLE);
                }
                bannerView.loadAD();
            } else {
                bannerListener.onNoAD(new AdError(0, "init error"));
            }
        }

        public void setListener(TimeOutListener listener) {
            this.listener = listener;
        }

        /**
         * Detaches the view from whatever parent it has, then destroys it. The static reference is
         * left set.
         */
        private void removeBannerView() {
            if (bannerView != null) {
                ViewGroup parent = (ViewGroup) bannerView.getParent();
                if (parent != null) {
                    parent.removeView(bannerView);
                }
                bannerView.destroy();
            }
        }

        public static UnifiedBannerView getBannerView() {
            return bannerView;
        }

        private UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {


            // Banners call onFailed directly instead of using reportFailure, so the hadReturned
            // and hadRetry flags are neither checked nor set, and there is no timeout or retry for
            // banners.
            @Override
            public void onNoAD(AdError adError) {
                Logger.log(platformName, adError.getErrorCode() + ":" + adError.getErrorMsg());
                if (listener != null) {
                    listener.onFailed(10004);
                }
                AdStatReporter.reportAdRequest("guangd", false);
                if (viewEntity.getPostion() == 2) {
                    AdSdk.getInstance().reportEvent(activity, 1020303, placementId, "guangd", viewEntity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(activity, 1040303, placementId, "guangd", viewEntity.getRequestTime(), 0);
                }
            }

            @Override
            public void onADReceive() {
                Logger.log(platformName, "onADReceive");
            }

            // There is no hadReturned guard, so every exposure callback calls onSuccess and logs a
            // success event.
            @Override
            public void onADExposure() {
                Logger.log(platformName, "exposure");
                if (listener != null) {
                    listener.onSuccess(placementId);
                }
                AdStatReporter.reportAdRequest("guangd", true);
                if (viewEntity.getPostion() == 2) {
                    AdSdk.getInstance().reportEvent(activity, 1020302, placementId, "guangd", viewEntity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(activity, 1040302, placementId, "guangd", viewEntity.getRequestTime(), 0);
                }
            }

            // Closing removes and destroys the banner view, so the next loadBanner call builds a
            // fresh one.
            @Override
            public void onADClosed() {
                Logger.log(platformName, "Click the close button");
                if (listener != null) {
                    listener.onClick(1);
                }
                if (viewEntity.getPostion() == 2) {
                    AdSdk.getInstance().reportEvent(activity, 1020502, placementId, "guangd", viewEntity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(activity, 1040502, placementId, "guangd", viewEntity.getRequestTime(), 0);
                }
                removeBannerView();
            }

            @Override
            public void onADClicked() {
                Logger.log(platformName, "Click the AD");
                if (listener != null) {
                    listener.onClick(2);
                }
                if (viewEntity.getPostion() == 2) {
                    AdSdk.getInstance().reportEvent(activity, 1020400, placementId, "guangd", viewEntity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(activity, 1040400, placementId, "guangd", viewEntity.getRequestTime(), 0);
                }
            }

            @Override
            public void onADLeftApplication() {
                Logger.log(platformName, "left");
            }

            @Override
            public void onADOpenOverlay() {
                Logger.log(platformName, "Open web");
            }

            @Override
            public void onADCloseOverlay() {
                Logger.log(platformName, "Close web");
            }
        };
    }

    /**
     * 开屏
     */
    public static class SplashAd2 {
        /**
         * Wraps one SDK splash request with the listener and reporting data it needs. Its
         * callbacks are the only ones that cancel the splash timeout.
         */
        private SplashAD splashAd;
        private Activity activity;
        private String placementId;
        private TimeOutListener listener;
        private AdCallback retryListener;
        private int retryCount;
        private long requestTime;
        private long createdAt = 0;
        /**
         * Keyed by the activity's hashCode and read by findByActivity.
         */
        static SparseArray<SplashAd2> instances = new SparseArray<>();


        public SplashAd2(Activity activity, ViewGroup container, String appKey, String placementId, TimeOutListener listener, AdCallback retryListener, int retryCount, long requestTime) {
            this.activity = activity;
            this.placementId = placementId;
            this.listener = listener;
            this.retryListener = retryListener;
            this.retryCount = retryCount;
            this.requestTime = requestTime;
            // The fields are assigned before the SDK object is created, so the callbacks it
            // triggers already see this request's listener and codes.
            splashAd = new SplashAD(activity, container, appKey, placementId, splashListener, 0);

        }


        private static SplashAd2 create(Activity activity, ViewGroup container, String appKey, String placementId, TimeOutListener listener, AdCallback retryListener, int retryCount, long requestTime) {
            return new SplashAd2(activity, container, appKey, placementId, listener, retryListener, retryCount, requestTime);
        }

        public void setListener(TimeOutListener listener) {
            this.listener = listener;
        }


        private void release() {
        }


        /**
         * Returns the entry stored under this activity's hashCode, or null if none is stored.
         */
        public static SplashAd2 findByActivity(Activity activity) {
            int key = activity.hashCode();
            SplashAd2 splashAd2 = instances.get(key);
            if (splashAd2 != null) {
                return splashAd2;
            }
            return null;
        }



        /**
         * Dismissal is reported as onClick(1), the same close code used by the other formats.
         */
        private SplashADListener splashListener = new SplashADListener() {

            @Override
            public void onADDismissed() {
                Logger.log(platformName, "AD dismiss");
                if (listener != null) {
                    listener.onClick(1);
                }
                AdSdk.getInstance().reportEvent(activity, 1062503, placementId, "guangd", requestTime, retryCount);
            }


            // Presentation is the splash success signal. It clears all pending Handler messages
            // and reports onSuccess only if nothing has returned yet.
            @Override
            public void onADPresent() {
                mHandler.removeCallbacksAndMessages(null);
                Logger.log(platformName, "AD show Success");
                if (listener != null&&!listener.hadReturned) {
                    listener.hadReturned = true;
                    listener.onSuccess(placementId);
                }
                AdSdk.getInstance().reportEvent(activity, 1062302, placementId, "guangd", requestTime, retryCount);
                AdStatReporter.reportAdShow("guangd", true);
            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {
                Logger.log(platformName, "Click the AD");
                if (listener != null) {
                    listener.onClick(2);
                }
                AdSdk.getInstance().reportEvent(activity, 1062400, placementId, "guangd", requestTime, retryCount);
            }

            @Override
            public void onADTick(long time) {
                Logger.log(platformName, "AD show time:" + time);
            }

            // Uses the same retry rule as the native and interstitial paths: the first attempt
            // with a retry callback asks for a retry and marks hadRetry, and otherwise the failure
            // goes through reportFailure with 10004.
            @Override
            public void onNoAD(AdError adError) {
                mHandler.removeCallbacksAndMessages(null);
                Logger.log(platformName, adError.getErrorCode() + ":" + adError.getErrorMsg());
                if (retryListener != null && retryCount < 1) {
                    retryListener.onRetry("guangd");
                    if (listener != null) {
                        listener.hadRetry = true;
                    }
                } else {
                    getInstance().reportFailure(listener, 10004, retryCount);
                }
                AdStatReporter.reportAdShow("guangd", false);
                AdSdk.getInstance().reportEvent(activity, 1062303, placementId, "guangd", requestTime, retryCount);
            }
        };

    }

}
