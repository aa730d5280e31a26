/*
 * Wraps the TTAdSdk library to load banner, interaction, splash, rewarded-video and
 * full-screen-video ads and relay their outcomes to caller listeners. Each load method reads its
 * slot code from AdConfigStore, builds an AdSlot, gets a TTAdNative from getAdManager() and maps
 * the SDK callbacks onto listener calls and numbered AdSdk.reportEvent events. init must run
 * before any load, because getAdManager throws until it has. Timeouts are runnables on one shared
 * main-thread Handler, and the listener flags hadReturned and hadRetry, together with retryCount,
 * decide whether a failure reaches the caller or is left to a single retry through AdCallback. The
 * two video loads keep the loaded ad in a field until the matching show method consumes it.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;

public class TouTiaoAdManager {


    /**
     * Set only by init after TTAdSdk.init returns; getAdManager refuses to work while it is false.
     */
    private boolean initialized = false;
    private static final String PLATFORM_TAG = "TT";
    /**
     * Static and shared by every load method, so timeout runnables from different ad types sit in
     * the same queue.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created eagerly, so getInstance always returns this one object and all per-request fields
     * below are shared by every caller.
     */
    private static final TouTiaoAdManager instance = new TouTiaoAdManager();


    /**
     * Slot codes are static and are overwritten on every load call of their type; appKey is read
     * from AdConfigStore only while it is still empty.
     */
    private static String blockCodeId;
    private static String bannerCodeId;
    private static String splashCodeId;
    private static String appKey;
    private boolean rewardReturned = false;
    private CallBackListener fullScreenListener;
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * The reward callbacks read these fields, not the method parameters, so a second
     * loadRewardVideo before the first finishes sends the first request's callbacks to the newer
     * listener and entity.
     */
    private CallBackListener rewardListener;
    private AdCallback retryCallback;
    private int retryTimes;
    private Context rewardContext;
    private ViewEntity rewardEntity;

    /**
     * The container from the most recent loadBanner call; clearBanner empties it.
     */
    private ViewGroup bannerContainer;

    public static TouTiaoAdManager getInstance() {
        return instance;
    }


    /**
     * The synchronized check-then-set keeps concurrent or repeated calls from initialising the SDK
     * twice; if TTAdSdk.init throws, the flag stays false and a later call tries again.
     */
    public synchronized void init(Context context) {
        if (!initialized) {
            String sdkKey = AdConfigStore.getString(context, "tt_app_key");
            Logger.d(PLATFORM_TAG, "showTTBlock:" + sdkKey);
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(sdkKey)
                    .useTextureView(false)
                    .appName(AppUtils.getAppLabel(context))
                    .titleBarTheme(1)
                    //是否允许sdk展示通知栏提示
                    .allowShowNotify(true)
                    //是否允许sdk在锁屏页面展示广告激励视频
                    .allowShowPageWhenScreenLock(true)
                    //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                    .debug(false)
                    //允许广告直接下载的网络条件
                    .directDownloadNetworkType(4, 3)
                    //是否支持多进程
                    .supportMultiProcess(false)
                    .build();
            TTAdSdk.init(context, config);
            initialized = true;
        }
    }


    /**
     * Every load method calls this first, so a load before init fails with this RuntimeException
     * before any listener is told anything.
     */
    public TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * banner广告
     *
     * @param activity
     * @param container
     */
    public void loadBanner(final Activity activity, final ViewGroup container, final ViewEntity entity
            , final TimeOutListener listener) {
        // Stored before the key check, so clearBanner targets this container even when the load
        // stops early.
        bannerContainer = container;
        bannerCodeId = AdConfigStore.getString(activity, "tt_banner_key");
        // With no banner slot code no request is made: the listener gets 10030 and a failure event
        // is reported with the empty code id.
        if (TextUtils.isEmpty(bannerCodeId)) {
            if (listener != null) {
                listener.onFailed(10030);
            }
            // Position 2 selects the 1020xxx event codes and every other position the 1040xxx
            // codes; each banner callback repeats the same split.
            if (entity.getPostion() == 2) {
                AdSdk.getInstance().reportEvent(activity, 1020303, bannerCodeId, "tt", entity.getRequestTime(), 0);
            } else {
                AdSdk.getInstance().reportEvent(activity, 1040303, bannerCodeId, "tt", entity.getRequestTime(), 0);
            }
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigStore.getString(activity, "tt_app_key");
        }
        // The request event goes out before the load starts, so it is reported even if the SDK
        // later errors.
        if (entity.getPostion() == 2) {
            AdSdk.getInstance().reportEvent(activity, 1020111, bannerCodeId, "tt", entity.getRequestTime(), 0);
        } else {
            AdSdk.getInstance().reportEvent(activity, 1040111, bannerCodeId, "tt", entity.getRequestTime(), 0);
        }

        TTAdNative mTTAdNative = getAdManager().createAdNative(activity);
        // The requested image is the full screen width by 50dp, matching the size the view is
        // given when added below.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getScreenWidth(activity), DensityUtil.dip2px(activity, 50))
                .build();
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int i, String message) {
                // Clearing on error keeps an earlier banner from staying visible after a failed
                // reload.
                container.removeAllViews();
                Logger.d(PLATFORM_TAG, "failed:" + i + message);
                if (listener != null) {
                    listener.onFailed(10004);
                }
                if (entity.getPostion() == 2) {
                    AdSdk.getInstance().reportEvent(activity, 1020303, "", "tt", entity.getRequestTime(), 0);
                } else {
                    AdSdk.getInstance().reportEvent(activity, 1040303, "", "tt", entity.getRequestTime(), 0);
                }
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                // A null ad or null view ends silently: the listener gets neither onSuccess nor
                // onFailed.
                if (ttBannerAd == null) {
                    return;
                }

                View bannerView = ttBannerAd.getBannerView();
                if (bannerView == null) {
                    return;
                }

                // Old views are removed first so repeated loads into the same container never
                // stack banners.
                container.removeAllViews();
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = DensityUtil.dip2px(activity, 50);
                RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(width, height);
                // The bottom rule only takes effect when the container is a RelativeLayout; other
                // containers convert or ignore these params.
                bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                container.addView(bannerView, bannerParams);
                //设置广告互动监听回调
                ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        if (listener != null) {
                            // Clicks are reported as onClick(2), while closes elsewhere in this
                            // class use onClick(1).
                            listener.onClick(2);
                        }
                        if (entity.getPostion() == 2) {
                            AdSdk.getInstance().reportEvent(activity, 1020400, "", "tt", entity.getRequestTime(), 0);
                        } else {
                            AdSdk.getInstance().reportEvent(activity, 1040400, "", "tt", entity.getRequestTime(), 0);
                        }

                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        // Success is signalled on display, not on load, so a banner that loads but
                        // never shows yields no onSuccess.
                        if (listener != null) {
                            listener.onSuccess("");
                        }
                        if (entity.getPostion() == 2) {
                            AdSdk.getInstance().reportEvent(activity, 1020302, "", "tt", entity.getRequestTime(), 0);
                        } else {
                            AdSdk.getInstance().reportEvent(activity, 1040302, "", "tt", entity.getRequestTime(), 0);
                        }

                    }
                });
                // Choosing a dislike reason removes the banner; cancelling the dialog leaves it in
                // place.
                ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        //用户选择不喜欢原因后，移除广告展示
                        container.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    /**
     * Does nothing if loadBanner has never run; the activity argument is not used.
     */
    public void clearBanner(Activity activity) {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }

    /**
     * 插屏广告
     *
     * @param activity
     */
    public void loadInteraction(final Activity activity, final ViewEntity viewEntity
            , final TimeOutListener listener, final AdCallback callback, final int retryCount) {
        // With no interaction slot code the listener is failed with 10020 through notifyFailed and
        // no request is made.
        blockCodeId = AdConfigStore.getString(activity, "tt_block_key");
        if (TextUtils.isEmpty(blockCodeId)) {
            notifyFailed(listener, 10020, retryCount);
            AdSdk.getInstance().reportEvent(activity, 1051303, blockCodeId, "tt", viewEntity.getRequestTime(), retryCount);
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigStore.getString(activity, "tt_app_key");
        }
        // Fails the request with 11004 through notifyFailed once the "TTblock" delay from
        // AdConfigStore passes; onError and onAdShow cancel it, so it only fires when neither
        // arrives in time, including an ad that loads but never shows.
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                notifyFailed(listener, 11004, retryCount);
                AdSdk.getInstance().reportEvent(activity, 1082101, blockCodeId, "tt",
                        viewEntity.getRequestTime(), retryCount);
            }
        };
        mainHandler.postDelayed(timeout, AdConfigStore.getTimeoutMs(activity, "TTblock"));
        Logger.d(PLATFORM_TAG, "showTTBlock:" + blockCodeId + " appid : " + appKey);


        TTAdNative mTTAdNative = getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(blockCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(800, 800)
                .build();
        mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {

            @Override
            public void onError(int i, String message) {
                Logger.d(PLATFORM_TAG, "failed:" + i + message);
                // Cancels only this request's timeout runnable posted above; the shared handler
                // also holds the timeouts of other ad types in flight.
                mainHandler.removeCallbacks(timeout);
                // A first attempt (retryCount below 1) with a callback hands the failure to
                // onRetry and sets hadRetry, which makes notifyFailed stay silent for this
                // listener on non-retry runs; a retry run or a missing callback fails with 10004
                // instead.
                if (callback != null && retryCount < 1) {
                    callback.onRetry("tt");
                    if (listener != null) {
                        listener.hadRetry = true;
                    }
                } else {
                    notifyFailed(listener, 10004, retryCount);
                }
                // The failure event is reported in both branches, tagged with the current
                // retryCount.
                AdSdk.getInstance().reportEvent(activity, 1051303, "", "tt", viewEntity.getRequestTime(), retryCount);
            }


            @Override
            public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                // The interaction listener is attached before showInteractionAd so the first show
                // callback is not missed.
                ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        if (listener != null) {
                            listener.onClick(2);
                        }
                        AdSdk.getInstance().reportEvent(activity, 1051400, "", "tt", viewEntity.getRequestTime(), retryCount);
                    }

                    @Override
                    public void onAdShow() {
                        Logger.log(PLATFORM_TAG, "adPresent:");
                        // Showing cancels the timeout, and the hadReturned check lets onSuccess
                        // fire at most once per listener.
                        mainHandler.removeCallbacks(timeout);
                        if (listener != null) {
                            if (listener instanceof TimeOutListener) {
                                if (!listener.hadReturned) {
                                    listener.hadReturned = true;
                                    listener.onSuccess("");
                                }
                            } else {
                                listener.onSuccess("");
                            }
                        }
                        AdSdk.getInstance().reportEvent(activity, 1051302, "", "tt", viewEntity.getRequestTime(), retryCount);
                    }

                    @Override
                    public void onAdDismiss() {
                        Logger.log(PLATFORM_TAG, "close:");
                        if (listener != null) {
                            // Dismissal is passed on as onClick(1), the same close signal the
                            // other ad types use.
                            listener.onClick(1);
                        }
                        AdSdk.getInstance().reportEvent(activity, 1051502, "", "tt", viewEntity.getRequestTime(), retryCount);
                    }
                });
                // The ad is shown as soon as it loads; unlike the video ads there is no separate
                // show method.
                ttInteractionAd.showInteractionAd(activity);

            }
        });
    }

    /**
     * 开屏广告
     *
     * @param activity
     * @param container
     */
    public void loadSplash(final Activity activity, final ViewGroup container, final ViewEntity entity
            , final TimeOutListener listener, final AdCallback callback, final int retryCount) {
        // With no splash slot code the failure event is reported first and the listener then gets
        // 10040 through notifyFailed.
        splashCodeId = AdConfigStore.getString(activity, "tt_splash_key");
        if (TextUtils.isEmpty(splashCodeId)) {
            AdSdk.getInstance().reportEvent(activity, 1062303, splashCodeId, "tt", entity.getRequestTime(), retryCount);
            notifyFailed(listener, 10040, retryCount);
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            appKey = AdConfigStore.getString(activity, "tt_app_key");
        }


        TTAdNative mTTAdNative = getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(splashCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String message) {
                Logger.d(PLATFORM_TAG, "闪屏展示失败:" + i + message);
                // removeCallbacksAndMessages(null) drops every pending runnable on the shared
                // handler, including timeouts posted by other loads still in flight; loadSplash
                // posts none of its own.
                mainHandler.removeCallbacksAndMessages(null);
                // Same retry rule as the interaction ad: first attempt with a callback retries,
                // otherwise the listener gets 20001.
                if (callback != null && retryCount < 1) {
                    callback.onRetry("tt");
                    if (listener != null) {
                        listener.hadRetry = true;
                    }
                } else {
                    notifyFailed(listener, 20001, retryCount);
                }
                AdSdk.getInstance().reportEvent(activity, 1062303, "", "tt", entity.getRequestTime(), retryCount);
            }

            @Override
            public void onTimeout() {
                notifyFailed(listener, 11004, retryCount);

                AdSdk.getInstance().reportEvent(activity, 1082100, splashCodeId, "tt",
                        entity.getRequestTime(), retryCount);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Logger.d(PLATFORM_TAG, "开屏广告请求成功");

                // A null ad ends silently; the view taken from a non-null ad is added without a
                // null check.
                if (ttSplashAd == null) {
                    return;
                }

                View splashView = ttSplashAd.getSplashView();


                // The container is emptied first so only this splash view is shown.
                container.removeAllViews();
                container.addView(splashView);

                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.d(PLATFORM_TAG, "闪屏广告点击:");
                        if (listener != null) {
                            listener.onClick(2);
                        }
                        AdSdk.getInstance().reportEvent(activity, 1062400, "", "tt", entity.getRequestTime(), retryCount);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Display also clears the whole shared handler queue, and hadReturned
                        // makes onSuccess fire at most once.
                        mainHandler.removeCallbacksAndMessages(null);
                        Logger.log(PLATFORM_TAG, "闪屏展示成功:");
                        if (listener != null && !listener.hadReturned) {
                            listener.hadReturned = true;
                            listener.onSuccess("");
                        }
                        AdSdk.getInstance().reportEvent(activity, 1062302, "", "tt", entity.getRequestTime(), retryCount);
                    }

                    @Override
                    public void onAdSkip() {
                        // Skip and time-over both reach the listener as onClick(1), but only
                        // time-over reports an event.
                        Logger.d(PLATFORM_TAG, "开屏广告跳过:");
                        if (listener != null) {
                            listener.onClick(1);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.d(PLATFORM_TAG, "闪屏关闭:");
                        if (listener != null) {
                            listener.onClick(1);
                        }
                        AdSdk.getInstance().reportEvent(activity, 1062503, "", "tt", entity.getRequestTime(), retryCount);
                    }
                });
            }
        }, 10000);

        // Unlike the banner, the request event is reported after the load has been issued.
        AdSdk.getInstance().reportEvent(activity, 1062111, splashCodeId, "tt", entity.getRequestTime(), retryCount);

    }

    /**
     * Holds the loaded rewarded ad until showRewardVideo consumes it; null means nothing is ready
     * to show.
     */
    TTRewardVideoAd rewardVideoAd;

    /**
     * Stores the listener, retry data, context and entity in fields read by the SDK callbacks,
     * then posts a timeout and starts the load; onReady means the video is cached and
     * showRewardVideo may be called.
     */
    public void loadRewardVideo(final Activity activity, final ViewEntity entity, final CallBackListener listener, final AdCallback callback, final int retryCount) {
        rewardListener = listener;
        retryCallback = callback;
        retryTimes = retryCount;
        rewardContext = activity;
        rewardEntity = entity;
        rewardReturned = false;
        String codeId = AdConfigStore.getString(activity, "tt_video_key");
        AdConfigStore.getString(activity, "tt_app_key");
        if (listener != null) {
            // The timeout fails the request with 11004 unless onRewardVideoCached sets hadReturned
            // first, or a first try was handed to a retry (hadRetry). It is only posted when there
            // is a listener to tell.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For a retry run (retryCount 1) the check ignores hadRetry, which a first run
                    // on the same listener may have set, so the retry's own timeout can still fail
                    // the listener; a first run that handed off to a retry stays silent.
                    if (listener != null && !listener.hadReturned && (retryCount == 1 || !listener.hadRetry)) {
                        listener.onFailed(11004);
                        listener.hadReturned = true;
                        AdSdk.getInstance().reportEvent(activity, 1082102, "", "tt", entity.getRequestTime(), retryCount);
                    }
                }
            }, AdConfigStore.getTimeoutMs(activity, "TTvideo"));
        }


        TTAdNative mTTAdNative = getAdManager().createAdNative(activity);
        // Direction 2 asks for orientation 2; every other direction value asks for orientation 1.
        int adOrientation = 2;
        if (entity.getDirection() != 2) {
            adOrientation = 1;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("") //奖励的名称
                .setRewardAmount(0)  //奖励的数量
                .setUserID("")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(adOrientation)//期望视频的播放方向
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String message) {
                Logger.log(PLATFORM_TAG, "视频：" + i + message);
                // Returns early when there is no listener or it already retried, so onRetry fires
                // at most once per listener; once retryTimes is 1 or more, errors go to
                // notifyFailMsg.
                if (retryCallback != null && retryTimes < 1) {
                    if (rewardListener == null) return;
                    if (rewardListener.hadRetry) return;
                    retryCallback.onRetry("tt");
                    rewardListener.hadRetry = true;
                } else {
                    // The message is the SDK code joined directly to its text, for example code 5
                    // with "no fill" gives "5no fill".
                    notifyFailMsg(rewardListener, i + message);
                    AdSdk.getInstance().reportEvent(rewardContext, 1064203, "", "tt", rewardEntity.getRequestTime(), retryTimes);
                }
            }

            //视频资源缓存到本地后的回调
            @Override
            public void onRewardVideoCached() {
                Logger.log(PLATFORM_TAG, "视频准备完成");
                // Setting hadReturned after onReady stops the pending timeout and any later
                // notifyFailMsg from reaching this listener.
                if (rewardListener != null) {
                    rewardListener.onReady();
                    rewardListener.hadReturned = true;
                }

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // Only close and completion are relayed; show, bar-click, reward-verify and
                // playback-error callbacks only log or do nothing.
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        Logger.log(PLATFORM_TAG, "视频关闭");
                        if (rewardListener != null) {
                            // Closing the video is reported as onClick(1), the same close signal
                            // used by the other ad types.
                            rewardListener.onClick(1);
                        }
                        AdSdk.getInstance().reportEvent(rewardContext, 1064502, "", "tt", rewardEntity.getRequestTime(), retryTimes);
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.log(PLATFORM_TAG, "视频播放完成");
                        if (rewardListener != null) {
                            rewardListener.onComplete();
                        }
                        AdSdk.getInstance().reportEvent(rewardContext, 1064610, "", "tt", rewardEntity.getRequestTime(), retryTimes);
                    }

                    @Override
                    public void onVideoError() {
                        Logger.log(PLATFORM_TAG, "视频播放失败");
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s) {

                    }
                });
            }
        });
        AdSdk.getInstance().reportEvent(activity, 1064111, "", "tt", entity.getRequestTime(), retryCount);
    }

    /**
     * Clearing the field after showing means each loaded ad is shown once; a second call reaches
     * notifyFailMsg, which stays silent because onRewardVideoCached already set hadReturned.
     */
    public void showRewardVideo(Activity activity) {
        if (rewardVideoAd != null) {
            rewardVideoAd.showRewardVideoAd(activity);
            rewardVideoAd = null;
        } else {
            notifyFailMsg(rewardListener, "视频未准备完成");
        }

    }

    /**
     * Follows the same load, timeout and retry sequence as loadRewardVideo, but uses its own slot
     * key, the 1104xxx events and a timeout event of 1082104, while sharing the "TTvideo" timeout
     * delay.
     */
    public void loadFullScreenVideo(final Activity activity, final ViewEntity entity, final CallBackListener listener
            , final AdCallback callback, final int retryCount) {
        // Only the listener is kept in a field for full-screen video. The retry count and the
        // context used in the callbacks come from the parameters.
        fullScreenListener = listener;
        String codeId = AdConfigStore.getString(activity, "tt_fullscreen_block_video_key");
        AdConfigStore.getString(activity, "tt_app_key");
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same timeout rule as the rewarded video: a retry run ignores hadRetry, a
                    // first run that handed off to a retry stays silent.
                    if (listener != null && !listener.hadReturned && (retryCount == 1 || !listener.hadRetry)) {
                        listener.onFailed(11004);
                        listener.hadReturned = true;
                        AdSdk.getInstance().reportEvent(activity, 1082104, "", "tt",
                                entity.getRequestTime(), retryCount);
                    }
                }
            }, AdConfigStore.getTimeoutMs(activity, "TTvideo"));
        }


        TTAdNative mTTAdNative = getAdManager().createAdNative(activity);
        int adOrientation = 2;
        if (entity.getDirection() != 2) {
            adOrientation = 1;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(adOrientation)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String message) {
                Logger.log(PLATFORM_TAG, "视频：" + i + message);
                // The retry decision uses the callback and retryCount parameters, but the listener
                // it checks and marks comes from the shared field.
                if (callback != null && retryCount < 1) {
                    if (fullScreenListener == null) return;
                    if (fullScreenListener.hadRetry) return;
                    callback.onRetry("tt");
                    fullScreenListener.hadRetry = true;
                } else {
                    notifyFailMsg(fullScreenListener, i + message);
                    AdSdk.getInstance().reportEvent(activity, 1104203, "", "tt",
                            entity.getRequestTime(), retryCount);
                }
            }

            //视频资源缓存到本地后的回调
            @Override
            public void onFullScreenVideoCached() {
                Logger.log(PLATFORM_TAG, "视频准备完成");
                if (fullScreenListener != null) {
                    fullScreenListener.onReady();
                    // As with the rewarded video, hadReturned after onReady blocks the timeout and
                    // later failure messages for this listener.
                    fullScreenListener.hadReturned = true;
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Kept until showFullScreenVideo consumes it; the interaction listener only relays
                // close and completion.
                fullScreenVideoAd = ad;
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {

                    }

                    @Override
                    public void onAdClose() {
                        Logger.log(PLATFORM_TAG, "视频关闭");
                        if (fullScreenListener != null) {
                            fullScreenListener.onClick(1);
                        }
                        AdSdk.getInstance().reportEvent(activity, 1104502, "", "tt", entity.getRequestTime(), retryCount);

                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.log(PLATFORM_TAG, "视频播放完成");
                        if (fullScreenListener != null) {
                            fullScreenListener.onComplete();
                        }
                        AdSdk.getInstance().reportEvent(activity, 1104610, "", "tt", entity.getRequestTime(), retryCount);

                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.log(PLATFORM_TAG, "视频播放跳过");
                    }
                });
            }
        });
        AdSdk.getInstance().reportEvent(activity, 1104111, "", "tt", entity.getRequestTime(), retryCount);
    }

    /**
     * Shows and clears the stored ad so it plays once; with nothing stored it falls back to
     * notifyFailMsg, silent if the listener already returned.
     */
    public void showFullScreenVideo(Activity activity) {
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.showFullScreenVideoAd(activity);
            fullScreenVideoAd = null;
        } else {
            notifyFailMsg(fullScreenListener, "视频未准备完成");
        }

    }


    /**
     * On a listener's first failure, retryCount 1 always reports, and other counts report only
     * when no retry was handed off; after the listener has returned, any code but 11004 is still
     * delivered, so a late timeout is dropped while a real error is not.
     */
    public void notifyFailed(TimeOutListener listener, int errorCode, int retryCount) {
        if (listener != null) {
            Log.i("ad_", " TT " + " : " + listener.hadReturned + "  " + listener.hadRetry + retryCount);
            if (!listener.hadReturned) {
                // hadReturned is set even when the report is suppressed for a handed-off retry, so
                // a later timeout on the same listener is also dropped.
                listener.hadReturned = true;
                if (retryCount == 1) {
                    listener.onFailed(errorCode);
                } else {
                    if (!listener.hadRetry) {
                        listener.onFailed(errorCode);
                    }
                }
            } else {
                if (errorCode != 11004) {
                    listener.onFailed(errorCode);
                }
            }
        }
    }

    /**
     * Delivers a failure message only on the listener's first return, and not at all once a retry
     * was handed off; the flag is set in both cases.
     */
    private void notifyFailMsg(CallBackListener listener, String errMsg) {
        if (listener != null && !listener.hadReturned) {
            listener.hadReturned = true;
            if (!listener.hadRetry) {
                listener.onFailMsg(errMsg);
            }
        }
    }

}
