/*
 * Runs an ad SDK from one singleton. initSdk checks the manifest version, fetches remote
 * configuration and stores the returned status values. Each show or request method builds an
 * AdRequest from the screen size and a ViewEntity, sends it through loadAd or loadAdWithCallback,
 * and handles the reply on the main looper. Every reply handler checks in turn for an empty body,
 * a parse failure, a non-zero code and missing data, then branches on the DSP string to show its
 * own popup or hand off to a channel manager, reporting each outcome through reportEvent. Requests
 * pass the status gate only while both stored statuses equal the configured expected values; both
 * start at 1 and change only on a successful init. The fields params, viewEntity, popupSet,
 * isShowing and the banner timer track the last request and what is on screen until dismissPopups
 * or closeBanner clears them.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bridetra.alone.ssp.BridetraAdService;
import com.bridetra.alone.ssp.VideoClick;
import com.bridetra.alone.ssp.activtiy.PlayActivity;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.data.VideoData;
import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.InitListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告SDK 主类
 */
public class AdSdk extends VideoClick {
    //单例
    private static AdSdk mAdSdk;
    //广告状态
    private int sdkStatus = 1;
    //初始化状态
    private int initStatus = 1;
    //广告站点id
    public int seatId = 0;
    //请求广告用到的参数
    private AdRequest params = null;
    //广告位id,横竖屏等信息
    private ViewEntity viewEntity = null;
    //默认的adid
    public static String defaultAdId = "";
    //默认的addsp
    public static String defaultAdDsp = "";

    //videoclick回调监听
    private CallBackListener callBackListener;

    /**
     * Holds the popups this class shows for the "bridetra" DSP in banners, interstitials and
     * splashes. It is static, so entries outlive the activity that made them. dismissPopups
     * removes only the entries whose content view belongs to the activity passed in. Because it is
     * a HashSet, adding the same popup object twice keeps a single entry.
     */
    private static HashSet<PopupWindow> popupSet = new HashSet<>();

    /**
     * 获取实例
     */
    public static synchronized AdSdk getInstance() {
        // Creates the singleton lazily under the class lock, so two threads calling at once still
        // get one instance. The executor is attached here and not in a field initializer, so
        // reportEvent depends on the instance having come from this method.
        if (null == mAdSdk) {
            mAdSdk = new AdSdk();
            // Three worker threads run the DataReportTask jobs queued by reportEvent. Report
            // sending is therefore off the caller's thread, and at most three reports run at the
            // same time while the rest wait in the pool's queue.
            mAdSdk.executor = Executors.newFixedThreadPool(3);
        }
        // The first call also builds mainHandler with the no-argument Handler constructor. That
        // constructor needs a Looper on the current thread, so the first call must come from a
        // thread that has one, such as the UI thread.
        return mAdSdk;
    }

    /**
     * 获取当前用户的token信息
     */
    public static String oneKeyToken = null;

    /**
     * 初始化
     *
     * @param app
     */
    public void init(Application app) {
        // Only forwards the Application to the channel dispatcher. It sets no field of this class
        // and leaves both status values untouched, so it does not open the request gate that
        // initSdk controls.
        AdChannelDispatcher.getInstance().onAppCreate(app);
    }

    /**
     * The timeout listener of the current banner. refreshBanner passes it to loadAd on every timer
     * tick, so gate failures and replies from refreshes reach the same listener as the first
     * request.
     */
    private TimeOutListener timeOutListener;
    /**
     * Set by showBanner to the activity that started the banner now showing.
     */
    private Activity activity;

    /**
     * 初始化
     *
     * @param act
     * @param back 初始化状态回调
     */
    public void initSdk(final Activity act, final InitListener back) {
        // Runs before any network or reporting work. A wrong or missing manifest entry throws
        // here, so init stops at once and never reaches the callback.
        checkVersion(act);
        // 读取保存的 host，生成 initUrl 与 adUrl
        AdHostConfig.loadHost(act);

        //init打点
        getInstance().reportEvent(act, 1009011, AdHostConfig.cachedHostValue, "",
                0, 0);

        //初始化参数请求
        AdRequestTask.request(act, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler is bound to the main looper, so this reply code runs on the UI
                // thread whichever thread AdRequestTask finishes on. An absent or empty body fails
                // init with 11001, the same code the caller gets on every other failure path
                // below, and the status values stay as they were.
                if (msg.obj == null || "".equals(msg.obj)) {
                    AdStatReporter.reportInitResult(false);

                    //init打点
                    getInstance().reportEvent(act, 1009013, AdHostConfig.cachedHostValue, "",
                            0, 0);
                    StatService.trackCustomKVEvent(act, "ad_sdk_init_request_result_failed", null);

                    Logger.error(AdSdk.this.getClass().getSimpleName(), "Init打点 下行参数为空");
                    back.onBack(11001, "初始化返回信息异常");
                    return;
                }
                // The init reply is parsed with the context through parseResponse. The ad replies
                // further down use parseResponseData on the text alone.
                AdResponse response = ResponseParser.parseResponse(act,
                        msg.obj.toString());
                if (response != null) {
                    // A parsed reply with a non-zero code counts as failure. The server code is
                    // only logged, and the caller sees 11001 whatever that code was.
                    if (response.getCode() != 0) {
                        AdStatReporter.reportInitResult(false);

                        //init失败打点
                        getInstance().reportEvent(act, 1009013, AdHostConfig.cachedHostValue, "",
                                0, 0);
                        StatService.trackCustomKVEvent(act, "ad_sdk_init_request_result_failed", null);

                        Logger.error(AdSdk.this.getClass().getSimpleName(), "initSys.getCode():"
                                + response.getCode());
                        back.onBack(11001, "初始化返回信息异常");
                        return;
                    } else {
                        // The success result is recorded before the DSP config is checked. A reply
                        // with code 0 but no config therefore still counts as a success here, even
                        // though the callback then gets 11001.
                        AdStatReporter.reportInitResult(true);
                        // 修改本地sdk状态
                        DspConfig initVO = response.getDspConfig();
                        if (initVO != null) {
                            // These values are what loadAd and loadAdWithCallback compare with the
                            // configured expected statuses, so from here on they decide whether
                            // any ad request is sent. oneKeyToken is static and goes into every
                            // report that buildReportJson builds, or "" while it is null.
                            sdkStatus = initVO.getSdkStatus();
                            initStatus = initVO.getInitStatus();
                            oneKeyToken = initVO.getOneKeyToken();
                        } else {
                            // With no DSP config in a successful response, nothing is stored and
                            // the caller gets 11001.
                            back.onBack(11001, "初始化返回信息异常");
                            return;
                        }

                        // The config is saved first. Channel setup, ad-key loading, the success
                        // report, keep times and finally the callback follow in that order, all on
                        // the main thread within this one message.
                        AdConfigStore.save(act, initVO);

                        // Channel setup runs only after a successful reply with a config. A failed
                        // init leaves the channel managers without the settings saved above.
                        AdChannelDispatcher.getInstance()
                                .initChannels(act);

                        //请求上报广告id
                        AdStatReporter.getInstance().loadAdKeys(act);

                        //init成功打点
                        getInstance().reportEvent(act, 1009012, AdHostConfig.cachedHostValue, "",
                                0, 0);

                        // 初始化播放时长（秒转毫秒）
                        ArrayList<Integer> keepTimes = new ArrayList<Integer>();
                        try {
                            // Each array entry is read as an Integer and scaled from seconds to
                            // milliseconds: [30, 60] becomes [30000, 60000]. An empty array skips
                            // the loop and saves an empty list. The list is filled by index from 0
                            // upward, so add(i, …) always appends.
                            if (initVO.getKeepTimes().length() > 0) {
                                for (int i = 0; i < initVO.getKeepTimes()
                                        .length(); i++) {
                                    keepTimes.add(
                                            i,
                                            ((Integer) initVO.getKeepTimes()
                                                    .get(i)) * 1000);
                                }
                            }
                            // The list is saved before the service start so the saved times are in
                            // place when the service begins. A JSONException from reading an entry
                            // skips both the save and the service start, yet init still goes on to
                            // report success and call back with 0.
                            KeepTimeConfig.saveKeepTimes(act,
                                    keepTimes);
                            // 按保存的播放时长启动定时服务
                            act.startService(new Intent(act, BridetraAdService.class));
                        } catch (JSONException e) {
                            AdLog.error(AdHostConfig.debugTag, "keepTimes" + "error");
                            e.printStackTrace();
                        }

                        // ad_sdk_init_request_result_succ 打点
                        Properties pro = new Properties();
                        // keep_times carries the raw JSON array text for the stat event.
                        // getKeepTimes is read again here, outside the try, so a failure in the
                        // loop above does not stop this report.
                        pro.setProperty("keep_times", initVO.getKeepTimes().toString());
                        StatService.trackCustomKVEvent(act, "ad_sdk_init_request_result_succ", pro);

                        // Code 0 is the only success value passed to the init callback. Every
                        // failure path passes 11001.
                        back.onBack(0, "成功");
                    }
                } else {
                    // The parser gave nothing back for a non-empty body. This is handled the same
                    // way as an empty body: a failed result, the failure report and 11001 for the
                    // caller.
                    AdStatReporter.reportInitResult(false);

                    //init失败打点
                    getInstance().reportEvent(act, 1009013, AdHostConfig.cachedHostValue, "",
                            0, 0);
                    StatService.trackCustomKVEvent(act, "ad_sdk_init_request_result_failed", null);

                    Logger.error(AdSdk.this.getClass().getSimpleName(), "Init打点 下行参数为空");
                    back.onBack(11001, "初始化返回信息异常");
                }
            }
        });

        // 清理缓存目录
        VideoCache.cleanExpired(act, CacheDir.getVideoDir(act));
        // The cache cleanups run right after the init request is issued, before its reply is
        // handled. Cleanup therefore happens whether init later succeeds or fails.
        VideoCache.cleanExpired(act, CacheDir.getAdDir(act));
        ViewDataCache.deleteStale(act, CacheDir.getViewDataDir(act));

        // Tracks the init request itself. The handler tracks success or failure separately, so
        // each init yields this event plus at most one of those two.
        StatService.trackCustomKVEvent(act, "ad_sdk_init_request", null);
    }


    /**
     * 检查广告SDK版本号，使外部开发者知道当前的广告SDK版本
     *
     * @param context context
     */
    private void checkVersion(Context context) {
        // A null context fails fast with IllegalArgumentException. Otherwise the
        // BRIDETRA_AD_VERSION meta-data must equal exactly "3.2.1", the same string
        // buildReportJson sends as sdk_version. Any other value, or a missing one, throws an
        // IllegalStateException whose message carries the expected manifest snippet.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        String version = AppUtils.getMetaDataString(context, "BRIDETRA_AD_VERSION");
        if (!"3.2.1".equals(version)) {
            throw new IllegalStateException("Manifest 配置错误: \n\t\t\t<meta-data\n" +
                    "            android:name=\"BRIDETRA_AD_VERSION\"\n" +
                    "            android:value=\"3.2.1\"/>");
        }
        Logger.info("DK", "当前版本：" + version);
    }

    /**
     * Assigned by getInstance. Every reportEvent call queues its send job here.
     */
    public ExecutorService executor = null;

    /**
     * Built with no looper argument, so it binds to the looper of the thread that creates the
     * singleton. It is handed to every DataReportTask.
     */
    Handler mainHandler = new Handler();

    /**
     * Direction from the last requestVideo call that actually sent a request.
     */
    public int direction;

    /**
     * 预加载视频
     *
     * @param act
     */
    public void requestVideo(Context act, int seatId, int direction,
                             CallBackListener callback) {
        // Preloading is skipped when the newest cached video still resolves to a non-empty local
        // path. The callback then gets onReady right away, and no request or report is made.
        VideoData videoData = VideoCache.loadLatestVideo(act);
        if (videoData != null) {
            String path = VideoCache.findCachedPath(act, videoData.getFilepath());
            if (!TextUtils.isEmpty(path)) {
                // 已经存在，无需预加载
                if (callback != null) {
                    callback.onReady();
                }
                return;
            }
        }

        // seatId and direction are stored only when a request is really made. A cache hit above
        // leaves them unchanged.
        this.seatId = seatId;
        this.direction = direction;

        // Entity for a preload, with position 6 and type 4. It is kept as viewEntity so that
        // playVideo can read its request time for the failure report it sends when no video is
        // ready.
        final ViewEntity entity = new ViewEntity();
        entity.setPostion(6);
        entity.setType(4);
        entity.setDirection(direction);
        entity.setSeatId(seatId);
        entity.setRequestTime(System.currentTimeMillis());
        viewEntity = entity;
        // Uses the full screen size and no taskId. bannerShowDsp is fixed to "bridetra"; of all
        // requests built in this class, only this one sets that field.
        final AdRequest request = new AdRequest();
        request.width = act.getResources().getDisplayMetrics().widthPixels;
        request.height = act.getResources().getDisplayMetrics().heightPixels;
        request.postion = entity.getPostion();
        request.direction = entity.getDirection();
        request.type = entity.getType();
        request.seatId = entity.getSeatId();
        request.bannerShowDsp = "bridetra";

        //请求广告的打点
        getInstance().reportEvent(act, 1064103, AdHostConfig.cachedHostValue,
                "bridetra", 0, 0);
        // data_video 与 data 网络请求 共用handler
        loadAdWithCallback(act, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Failures in this handler call the callback's onFailMsg but send no report. A
                // null callback is allowed throughout.
                if (msg.obj == null || "".equals(msg.obj)) {
                    if (callback != null) {
                        callback.onFailMsg("没有广告");
                    }
                    Logger.warn(AdSdk.this.getClass().getSimpleName(), "激励视频下行参数为空");
                    return;
                }
                Logger.info(AdSdk.this.getClass(), "video 下行参数:" + msg.obj.toString());
                AdResponse response = ResponseParser
                        .parseResponseData(msg.obj.toString());
                // Code, data and Btype are checked in that order. When the code is 0 but the data
                // object is null, the handler ends without calling the callback.
                if (response != null) {
                    if (response.getCode() != 0) {
                        Logger.error(AdSdk.this.getClass().getSimpleName(), "initSys.getCode():"
                                + response.getCode());
                        // data为空
                        if (callback != null) {
                            callback.onFailMsg("code:" + response.getCode() + " 数据为空");
                        }
                        return;
                    } else {
                        ViewData vd = response.getData();
                        if (vd != null) {
                            // A Btype of 0 marks a reply without an ad. Any other value goes on to
                            // caching.
                            if (vd.getBtype() == 0) {
                                if (callback != null) {
                                    callback.onFailMsg("没有广告");
                                }
                                AdLog.warn(AdHostConfig.debugTag,
                                        "获取广告" + " Btype:"
                                                + vd.getBtype());
                                return;
                            } else {
                                //data打点
                                AdSdk.getInstance().reportEvent(act, 1064201, vd.getBidId(),
                                        "bridetra", 0, 0);

                                // 缓存视频
                                VideoData videoData = VideoCache.buildVideoData(
                                        vd.getIncentiveVideoUrl(), vd, entity);
                                // The callback is handed to cacheVideo, so the outcome of a good
                                // reply comes from the caching step and not from this handler.
                                VideoCache.cacheVideo(act, videoData, callback);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailMsg("没有广告");
                    }
                    // parseMessage pulls a message out of the raw body for the log only. The
                    // callback gets the generic no-ad text.
                    Logger.info(AdSdk.this.getClass().getSimpleName(),
                            "激励视频下行提示为：" + ResponseParser
                                    .parseMessage(msg.obj.toString()));
                }

            }
        }, request, callback);
    }

    // 当前弹窗广告是否在显示
    static boolean isShowing = false;

    /**
     * @param act
     * @return 当前banner是否在显示
     */
    public boolean isBannerShowing(Activity act) {
        // Returns the static flag shared by all activities. The activity argument is not used.
        return isShowing;
    }

    /**
     * 取消轮循 移除显示
     *
     * @param act
     * @param layout
     */
    public boolean closeBanner(Activity act, FrameLayout layout) {
        // A null activity returns false and changes nothing. Otherwise the refresh schedule is
        // stopped first, task and then timer, so no tick can start a new request while views are
        // being removed. Channel views, this activity's popups and the layout are cleared next,
        // and isShowing is reset last so the next showBanner can start.
        if (act != null) {
            if (getInstance().timerTask != null) {
                getInstance().timerTask.cancel();
                getInstance().timerTask = null;
            }
            if (getInstance().timer != null) {
                getInstance().timer.cancel();
                getInstance().timer = null;
            }

            // The empty DSP string is passed here, whereas showBanner passes the chosen DSP when
            // it swaps channels.
            AdChannelDispatcher.getInstance().removeAdViews(layout, "", act);

            // dismissPopups also sets params to null, so a tick that was already running returns
            // early in refreshBanner and sends nothing.
            dismissPopups(act);

            if (layout != null) {
                layout.removeAllViews();
            }

            isShowing = false;

            return true;
        }
        return false;
    }

    /**
     * Static switch checked only in showBanner's "bridetra" branch.
     */
    public static boolean skipBanner;

    /**
     * Reply handler of the current banner. showBanner replaces it on each start, and refreshBanner
     * reuses it for every timer tick, so refreshed replies go through the same branches as the
     * first one.
     */
    private Handler bannerHandler;

    /**
     * 显示Banner
     *
     * @param act     页面
     * @param vd      广告位id信息
     * @param layout  显示广告主容器
     * @param timeOut
     */
    public void showBanner(final Activity act, final ViewEntity vd,
                                  FrameLayout layout, TimeOutListener timeOut) {
        // All three arguments are required. A null throws before any state changes, isShowing
        // included.
        if (act == null || vd == null || layout == null) {
            throw new IllegalArgumentException("params error");
        }
        // The seat id is recorded for statistics before the isShowing guard, so a call that is
        // turned away below still updates it.
        AdStatReporter.getInstance().setStartSiteId(vd.getSeatId() + "");

        // isShowing guards against a second banner: while it is set, further calls only log and
        // return. It is cleared by the empty-body, Btype 0 and missing-data branches, by a null
        // popup, and by closeBanner.
        if (!isShowing) {
            isShowing = true;

            timeOutListener = timeOut;
            final AdRequest request = new AdRequest();
            // Height is one eighth of the screen's shorter side. A 1080x1920 portrait screen asks
            // for 1080x135; a 1920x1080 landscape screen asks for 1920x135.
            int screenX = act.getResources().getDisplayMetrics().widthPixels;
            int screenY = act.getResources().getDisplayMetrics().heightPixels;
            // 高度取屏幕短边的1/8
            if (screenX > screenY) {
                // 横屏
                screenY = screenY / 8;
            } else {
                screenY = screenX / 8;
            }

            request.width = screenX;
            request.height = screenY;
            request.postion = vd.getPostion();
            request.direction = vd.getDirection();
            request.type = vd.getType();
            request.seatId = vd.getSeatId();

            // 容错 如果高级接口没有设置或者设置为0
            if (vd.getAdDataType() != 0) {
                // A zero value means the entity left the field unset, so the request keeps its own
                // value for dataType. The same rule applies to adDataClick just below.
                request.dataType = vd.getAdDataType();
            }
            if (vd.getAdDataClick() != 0) {
                request.adDataClick = vd.getAdDataClick();
            }

            // The singleton becomes the entity's click target. Its onClick, onFailed and onSuccess
            // only pass through to VideoClick.
            vd.setVideoClick(getInstance());
            activity = act;
            // Stored so refreshBanner can resend the same request. dismissPopups clears it, which
            // stops later refreshes.
            params = request;

            // Position 2 selects the 1020xxx event ids and any other position the 1040xxx ids,
            // both here and in every reply branch below.
            if (vd.getPostion() == 2) { //开屏banner
                //init打点
                getInstance().reportEvent(act, 1020101, AdHostConfig.cachedHostValue, "",
                        vd.getRequestTime(), 0);
            } else {
                //信息流banner
                //init打点
                getInstance().reportEvent(act, 1040101, AdHostConfig.cachedHostValue, "",
                        vd.getRequestTime(), 0);
            }

            // Runs on the main looper. Empty, error-code and unparsable replies call the timeout
            // listener, while a matching DSP hands display to a popup or a channel manager and
            // reports a fill.
            bannerHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Empty body: the listener gets 11000, the refresh task is cancelled and
                    // isShowing is cleared so a new showBanner can run. The Timer object itself
                    // stays and is reused by the next showBanner.
                    if (msg.obj == null || "".equals(msg.obj)) {
                        if (timeOut != null) {
                            timeOut.onFailed(11000);
                        }

                        if (vd.getPostion() == 2) {
                            // banner 广告填充失败打点
                            AdSdk.getInstance().reportEvent(act, 1020120, AdHostConfig.cachedHostValue, "",
                                    "下行无数据", vd.getRequestTime(), 0);
                        } else {
                            // 信息流广告
                            getInstance().reportEvent(act, 1040120, AdHostConfig.cachedHostValue, "",
                                    "下行无数据", vd.getRequestTime(), 0);
                        }

                        isShowing = false;
                        if (getInstance().timerTask != null) {
                            getInstance().timerTask.cancel();
                            getInstance().timerTask = null;
                        }

                        Logger.warn(AdSdk.this.getClass().getSimpleName(),
                                "请求广告 msg.obj:" + msg.obj);
                        return;
                    }
                    AdResponse response = ResponseParser.parseResponseData(msg.obj.toString());
                    if (response != null) {
                        // Non-zero code: only the listener and the reports are touched. isShowing
                        // stays set and the refresh task keeps running, so the next tick asks
                        // again.
                        if (response.getCode() != 0) {
                            Logger.error(AdSdk.this.getClass().getSimpleName(),
                                    "initSys.getCode():" + response.getCode());

                            AdStatReporter.reportAdRequest("", false);

                            if (vd.getPostion() == 2) {
                                // banner 广告填充失败打点
                                AdSdk.getInstance().reportEvent(act, 1020120, AdHostConfig.cachedHostValue, "",
                                        "接口请求失败 code" + response.getCode(), vd.getRequestTime(), 0);
                            } else {
                                // 信息流广告
                                getInstance().reportEvent(act, 1040120, AdHostConfig.cachedHostValue, "",
                                        "接口请求失败 code" + response.getCode(), vd.getRequestTime(), 0);
                            }

                            if (timeOut != null) {
                                timeOut.onFailed(response.getCode());
                            }
                            return;
                        } else {
                            ViewData adVd = response.getData();
                            if (adVd != null) {
                                // With configEnabled, the name of the chosen DSP is shown as a
                                // toast for every reply that carries data.
                                if (AdHostConfig.configEnabled) {
                                    Toast.makeText(act, adVd.getDsp(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                Logger.info(AdSdk.this.getClass().getSimpleName(),
                                        "banner广告展示类型" + adVd.getDsp());

                                // The reply is saved under the entity's type before the DSP
                                // branch, for every DSP value, unsupported ones included.
                                AdConfigStore.save(act, adVd, vd.getType());

                                // The DSP string picks the renderer. "bridetra" uses this SDK's
                                // own popup, while "guangd", "tt" and "hemedia" go to their
                                // managers; any other value fails with 10005.
                                if ("bridetra".equals(adVd.getDsp())) {
                                    // Btype 0 is handled like an empty reply: refresh stopped,
                                    // isShowing cleared and a failed request recorded. The
                                    // listener is not called here, unlike the empty-body branch.
                                    if (adVd.getBtype() == 0) {

                                        AdLog.warn("showBanner", "获取广告" + " Btype:"
                                                + adVd.getBtype());

                                        isShowing = false;
                                        if (getInstance().timerTask != null) {
                                            getInstance().timerTask.cancel();
                                            getInstance().timerTask = null;
                                        }

                                        AdStatReporter.reportAdRequest("bridetra", false);

                                        if (vd.getPostion() == 2) {
                                            // 多酷api返回无广告
                                            AdSdk.getInstance().reportEvent(act, 1020120, AdHostConfig.cachedHostValue, "bridetra",
                                                    vd.getRequestTime(), 0);
                                        } else {
                                            // 信息流
                                            AdSdk.getInstance().reportEvent(act, 1040120, AdHostConfig.cachedHostValue, "bridetra",
                                                    vd.getRequestTime(), 0);
                                        }

                                        return;
                                    }

                                    // When skipBanner is set, the "bridetra" banner is neither shown
                                    // nor reported as filled, and isShowing stays true.
                                    if (!skipBanner) {
                                        if (vd.getPostion() == 2) {
                                            //banner 广告填充成功打点
                                            AdSdk.getInstance().reportEvent(act, 1020110, adVd.getBidId(), "bridetra",
                                                    vd.getRequestTime(), 0);

                                        } else {
                                            // bi上报 信息流广告成功
                                            AdSdk.getInstance().reportEvent(act, 1040110, adVd.getBidId(), "bridetra",
                                                    vd.getRequestTime(), 0);
                                        }

                                        // Views of other channels are removed from the layout
                                        // before this DSP's popup is shown, so a refresh that
                                        // switches DSP does not leave the old channel's view
                                        // behind.
                                        AdChannelDispatcher.getInstance().removeAdViews(layout, adVd.getDsp(), act);


                                        // An "AppBanner" popup from an earlier reply that is still
                                        // showing is dismissed first. A refresh tick therefore
                                        // replaces the banner instead of stacking a second one.
                                        if (AppBannerPopup.instance !=null && AdView2.popupCache != null){
                                            AdPopupWindow oldPopup = AdView2.popupCache.get("AppBanner");
                                            if (oldPopup != null && oldPopup.isShowing()){
                                                AdActionHandler.dismissPopup(oldPopup);
                                            }
                                        }

                                        // A null result means no popup could be shown. In that
                                        // case the refresh task is stopped and isShowing is
                                        // cleared so the banner can be requested again.
                                        AdPopupWindow popup = AppBannerPopup.show(act,vd,adVd,timeOut,true);

                                        if (popup ==null){
                                            isShowing = false;
                                            if (getInstance().timerTask != null) {
                                                getInstance().timerTask.cancel();
                                                getInstance().timerTask = null;
                                            }

                                            Logger.warn(AdSdk.this.getClass().getSimpleName(), "请求广告pop：null");
                                        }
                                        // The popup joins popupSet so dismissPopups can close it
                                        // together with its activity.
                                        if (!popupSet.contains(popup)){
                                            popupSet.add(popup);
                                        }
                                    }
                                } else if ("guangd".equals(adVd.getDsp())) {

                                    // For the third-party channels the layout itself goes to the
                                    // manager, which renders inside it. The fill report follows
                                    // the load call and carries the DSP id and name instead of the
                                    // cached host value.
                                    AdChannelDispatcher.getInstance().removeAdViews(layout, adVd.getDsp(), act);

                                    GdAdManager.getInstance()
                                            .loadBanner(act, layout, vd, timeOut);


                                    if (vd.getPostion() == 2) {
                                        //banner 广告填充成功打点
                                        AdSdk.getInstance().reportEvent(act, 1020110, adVd.getDspId(), adVd.getDsp(),
                                                vd.getRequestTime(), 0);

                                    } else {
                                        // bi上报 信息流广告成功
                                        AdSdk.getInstance().reportEvent(act, 1040110, adVd.getDspId(), adVd.getDsp(),
                                                vd.getRequestTime(), 0);
                                    }

                                } else if ("tt".equals(adVd.getDsp())){

                                    AdChannelDispatcher.getInstance().removeAdViews(layout, adVd.getDsp(), act);

                                    // Same pattern as the branch above: clear other channels'
                                    // views, load into the layout, then report the fill by
                                    // position.
                                    TouTiaoAdManager.getInstance().loadBanner(act, layout, vd, timeOut);

                                    if (vd.getPostion() == 2) {
                                        //banner 广告填充成功打点
                                        AdSdk.getInstance().reportEvent(act, 1020110, adVd.getDspId(), adVd.getDsp(),
                                                vd.getRequestTime(), 0);

                                    } else {
                                        // bi上报 信息流广告成功
                                        AdSdk.getInstance().reportEvent(act, 1040110, adVd.getDspId(), adVd.getDsp(),
                                                vd.getRequestTime(), 0);
                                    }


                                } else if ("hemedia".equals(adVd.getDsp())){

                                    AdChannelDispatcher.getInstance().removeAdViews(layout, adVd.getDsp(), act);

                                    // Same pattern again, through the hemedia manager's
                                    // showBanner.
                                    HemediaAdManager.getInstance().showBanner(act,layout, vd, timeOut);

                                    if (vd.getPostion() == 2) {
                                        //banner 广告填充成功打点
                                        AdSdk.getInstance().reportEvent(act, 1020110, adVd.getDspId(), adVd.getDsp(),
                                                vd.getRequestTime(), 0);
                                    } else {
                                        // bi上报 信息流广告成功
                                        AdSdk.getInstance().reportEvent(act, 1040110, adVd.getDspId(), adVd.getDsp(),
                                                vd.getRequestTime(), 0);
                                    }
                                } else {
                                    // Unsupported DSP: the listener gets 10005. isShowing and the
                                    // refresh task stay as they are, so later ticks ask again.
                                    if (timeOut != null) {
                                        timeOut.onFailed(10005);
                                    }

                                    // 配置了不支持的广告商
                                    if (vd.getPostion() == 2) {
                                        // banner 广告填充失败打点
                                        AdSdk.getInstance().reportEvent(act, 1020120, AdHostConfig.cachedHostValue, "",
                                                "配置了不支持的广告商", vd.getRequestTime(), 0);
                                    } else {
                                        // 信息流广告
                                        getInstance().reportEvent(act, 1040120, AdHostConfig.cachedHostValue, "",
                                                "配置了不支持的广告商", vd.getRequestTime(), 0);
                                    }
                                }
                            } else {
                                // Code 0 but no data: handled like the empty-body case for
                                // isShowing and the refresh task, but without calling the
                                // listener.
                                isShowing = false;
                                if (getInstance().timerTask != null) {
                                    getInstance().timerTask.cancel();
                                    getInstance().timerTask = null;
                                }

                                // 获取广告数据失败
                                if (vd.getPostion() == 2) {
                                    AdSdk.getInstance().reportEvent(act, 1020120, AdHostConfig.cachedHostValue, "",
                                            "获取广告数据失败", vd.getRequestTime(), 0);
                                } else {
                                    getInstance().reportEvent(act, 1040120, AdHostConfig.cachedHostValue, "",
                                            "获取广告数据失败", vd.getRequestTime(), 0);
                                }

                                Logger.error(AdSdk.this.getClass().getSimpleName(),
                                        "请求广告vd：" + adVd);
                            }
                        }
                    } else {
                        // Unparsable body: the listener gets 11000. Unlike the empty-body branch,
                        // isShowing and the refresh task are left as they are.
                        AdStatReporter.reportAdRequest("", false);

                        // 获取广告数据失败
                        if (vd.getPostion() == 2) {
                            AdSdk.getInstance().reportEvent(act, 1020120, AdHostConfig.cachedHostValue, "",
                                    "获取广告数据失败", vd.getRequestTime(), 0);
                        } else {
                            getInstance().reportEvent(act, 1040120, AdHostConfig.cachedHostValue, "",
                                    "获取广告数据失败", vd.getRequestTime(), 0);
                        }

                        if (timeOut != null) {
                            timeOut.onFailed(11000);
                        }
                        Logger.warn(AdSdk.this.getClass().getSimpleName(),
                                "banner下行提示为：" + ResponseParser
                                        .parseMessage(msg.obj.toString()));
                    }
                }
            };

            // A task is created only when none exists. closeBanner and the failure branches set it
            // to null, so the next start builds a fresh one, because a cancelled TimerTask cannot
            // be scheduled again.
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread. refreshBanner only reports and calls
                        // loadAd, and the reply still lands on the main-looper bannerHandler.
                        if (act != null) {
                            refreshBanner(act, vd);
                        }
                    }
                };
            }

            // A Timer left from an earlier banner is reused; a new one is made on first use or
            // after closeBanner set it to null. The first tick comes after bannerRefreshDelay,
            // then one every bannerRefreshPeriod milliseconds.
            if (timer != null) {
                timer.schedule(timerTask, AdHostConfig.bannerRefreshDelay,
                        AdHostConfig.bannerRefreshPeriod);
            } else {
                timer = new Timer();
                timer.schedule(timerTask, AdHostConfig.bannerRefreshDelay,
                        AdHostConfig.bannerRefreshPeriod);
            }
        } else {
            // A call while a banner is showing only logs. The request is not queued for later.
            Logger.info(getClass().getSimpleName(), "请等待。。。。");
        }
    }

    /**
     * 定时重新请求banner
     */
    public void refreshBanner(Activity act, ViewEntity vd) {

        // Stops when there is no entity, or when dismissPopups cleared params through closeBanner,
        // onPause or onDestroy, so a tick after closing sends nothing.
        if (null == vd || null == params) {
            return;
        }

        if (vd.getPostion() == 2) {
            // 重新加载banner
            getInstance().reportEvent(act, 1020102, AdHostConfig.cachedHostValue, "",
                    vd.getRequestTime(), 0);
        } else {
            // 重新加载信息流
            getInstance().reportEvent(act, 1040102, AdHostConfig.cachedHostValue, "",
                    vd.getRequestTime(), 0);
        }

        Logger.info(getClass().getSimpleName(), "请求了banner接口");
        // Resends the stored request through the same handler and listener that showBanner set. If
        // the status gate fails, the listener gets 11003 on every tick.
        loadAd(act, bannerHandler, params, timeOutListener);
    }

    /**
     * 请求插屏广告
     *
     * @param act        当前activity
     * @param vd         广告位信息
     * @param timeOut    插屏展示的回调
     * @param adCallback 第三方广告商回调
     * @param num        重试次数
     * @param taskId     任务id
     */
    public void showInterstitial(final Activity act, final ViewEntity vd, final TimeOutListener timeOut,
                                        final AdCallback adCallback, final int num, final String taskId) {

        // num goes unchanged into every report and to the channel managers. This method makes one
        // request and does not retry on its own.
        Logger.info("ad_", "请求插屏 重试次数: " + num);
        // Interstitials record their seat id through setResultSiteId; each ad kind uses its own
        // setter.
        AdStatReporter.getInstance().setResultSiteId(vd.getSeatId() + "");

        final AdRequest request = new AdRequest();
        int screenX = act.getResources().getDisplayMetrics().widthPixels;
        int screenY = act.getResources().getDisplayMetrics().heightPixels;

        // The box is four fifths of the shorter side wide, with width and height in the ratio 7:4.
        // On 1080x1920, wSize = 1080*4/5 = 864 and the height is 864*4/7 = 493 after integer
        // division.
        int wSize = 0;
        if (screenX > screenY) {
            // 横屏
            wSize = screenY * 4 / 5;
        } else {
            wSize = screenX * 4 / 5;
        }
        // 宽高按7:4
        request.width = wSize;
        request.height = wSize * 4 / 7;
        request.postion = vd.getPostion();
        request.direction = vd.getDirection();
        request.type = vd.getType();
        request.seatId = vd.getSeatId();
        // The caller's taskId travels with the request. Banners never set one.
        request.taskId = taskId;

        // 容错 如果高级接口没有设置或者设置为0
        if (vd.getAdDataType() != 0) {
            request.dataType = vd.getAdDataType();
        }
        if (vd.getAdDataClick() != 0) {
            request.adDataClick = vd.getAdDataClick();
        }

        // As in the other show methods, the singleton is set as the entity's click target before
        // the request is sent.
        vd.setVideoClick(getInstance());

        // 拉取插屏数据bi上报
        getInstance().reportEvent(act, 1051101, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), num);

        // A fresh main-looper handler per call, so overlapping interstitial requests each keep
        // their own entity, listener and retry count.
        loadAd(act, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Empty body: the fill is recorded as failed, and the listener gets 11000 through
                // notifyFailed, which skips a null listener.
                if (msg.obj == null || "".equals(msg.obj)) {
                    AdStatReporter.reportAdFill("", false);
                    // 下行无数据
                    getInstance().reportEvent(act, 1051120, AdHostConfig.cachedHostValue, "",
                            "下行无数据", vd.getRequestTime(), num);
                    Logger.warn(AdSdk.this.getClass().getSimpleName(), "插屏 下行参数为空");
                    notifyFailed(timeOut, 11000);
                    AdLog.warn("showBlock", "获取广告 msg.obj:" + msg.obj);
                    return;
                }
                Logger.info(AdSdk.this.getClass().getSimpleName(),
                        "插屏 下行参数:" + msg.obj.toString());
                AdResponse response = ResponseParser
                        .parseResponseData(msg.obj.toString());
                if (response != null) {
                    // Non-zero code: the server code itself goes to the listener, so codes other
                    // than the SDK's own values can reach the caller here.
                    if (response.getCode() != 0) {
                        // 接口请求失败打点
                        getInstance().reportEvent(act, 1051120, AdHostConfig.cachedHostValue, "",
                                "接口请求失败 code" + response.getCode(), vd.getRequestTime(), num);

                        Logger.info(AdSdk.this.getClass().getSimpleName(),
                                "initSys.getCode():" + response.getCode());
                        notifyFailed(timeOut, response.getCode());
                        AdStatReporter.reportAdFill("", false);
                    } else {
                        ViewData adVd = response.getData();
                        if (adVd != null) {
                            // configEnabled shows the DSP name as a toast, as in the other show
                            // methods.
                            if (AdHostConfig.configEnabled) {
                                Toast.makeText(act, adVd.getDsp(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            Logger.info(AdSdk.this.getClass().getSimpleName(),
                                    "插屏广告展示类型" + adVd.getDsp());

                            AdConfigStore.save(act, adVd, vd.getType());

                            // A "bridetra" response with Btype 0 means no ad. It fails with 10004,
                            // yet the fill event 1051110 below is still reported for both
                            // outcomes.
                            if ("bridetra".equals(adVd.getDsp())) {

                                if (adVd.getBtype() == 0) {
                                    notifyFailed(timeOut, 10004);
                                    AdLog.warn("showBlock", "获取广告" + " Btype:"
                                            + adVd.getBtype());
                                    AdStatReporter.reportAdFill("bridetra", false);
                                } else {

                                    // A Btype other than 0 opens this SDK's own interstitial
                                    // popup, which gets the listener and joins popupSet for
                                    // cleanup.
                                    final AdPopupWindow popup = AppBlockPopup.show(act,vd,adVd,timeOut);
                                    if (!popupSet.contains(popup)){
                                        popupSet.add(popup);
                                    }
                                }
                                getInstance().reportEvent(act, 1051110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);
                            } else if ("lanmei".equals(adVd.getDsp())) {
                                // 蓝莓不支持插屏
                                notifyFailed(timeOut, 10005);
                                // lanmei fails with 10005 and a failure report. Only guangd, tt
                                // and hemedia load through their managers, each given the
                                // adCallback and num.
                                getInstance().reportEvent(act, 1051120, AdHostConfig.cachedHostValue, "",
                                        "蓝莓不支持插屏", vd.getRequestTime(), num);
                            } else if ("guangd".equals(adVd.getDsp())) {
                                // For channel managers the fill report is queued before the load
                                // call, so it is sent whatever the manager's load later does.
                                getInstance().reportEvent(act,
                                        1051110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);
                                GdAdManager.getInstance().loadInterstitial(act, vd,
                                        timeOut, adCallback, num);
                            } else if ("tt".equals(adVd.getDsp())){
                                getInstance().reportEvent(act,
                                        1051110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);
                                TouTiaoAdManager.getInstance().loadInteraction(act, vd, timeOut, adCallback, num);
                            } else if ("hemedia".equals(adVd.getDsp())){
                                getInstance().reportEvent(act,
                                        1051110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);
                                HemediaAdManager.getInstance().showInterstitial(act,vd, timeOut, adCallback, num);
                            }else{
                                // Any DSP value not matched above fails with 10005.
                                notifyFailed(timeOut, 10005);
                                // 配置了不支持的广告商
                                getInstance().reportEvent(act, 1051120, AdHostConfig.cachedHostValue, "",
                                        "配置了不支持的广告商", vd.getRequestTime(), num);
                            }
                        } else {
                            // 发送插屏对应的下发数据为空的BI打点
                            getInstance().reportEvent(act, 1051120, AdHostConfig.cachedHostValue, "",
                                    "获取广告数据失败", vd.getRequestTime(), num);
                            AdStatReporter.reportAdFill("", false);
                            // Code 0 without data gives 10003 here; the empty and unparsable cases
                            // give 11000.
                            notifyFailed(timeOut, 10003);
                            AdLog.warn("showBanner", "获取广告 vd:" + adVd);
                        }
                    }
                } else {
                    // 发送插屏对应的下发数据为空的BI打点
                    getInstance().reportEvent(act, 1051120, AdHostConfig.cachedHostValue, "",
                            "获取广告数据失败", vd.getRequestTime(), num);
                    AdStatReporter.reportAdFill("", false);
                    notifyFailed(timeOut, 11000);
                    Logger.warn(AdSdk.this.getClass().getSimpleName(),
                            "插屏 下行提示为：" + ResponseParser
                                    .parseMessage(msg.obj.toString()));
                }
                // Runs after every branch except the empty-body one, which already logged and
                // returned.
                AdLog.warn("showBlock", "获取广告 msg.obj:" + msg.obj);
            }
        }, request, timeOut);
    }

    /**
     * Wrapper that skips a null listener. The interstitial, splash, native and self-render paths
     * use it; showBanner calls its listener directly.
     */
    private void notifyFailed(TimeOutListener listener, int errorCode) {
        if (listener != null) {
            listener.onFailed(errorCode);
        }
    }

    /**
     * 请求闪屏广告
     *
     * @param act        当前activity
     * @param vd         广告位信息
     * @param container  广告容器
     * @param timeOut    闪屏展示的回调
     * @param adCallback 第三方广告商回调
     * @param num        重试次数
     * @param taskId     任务id
     */
    public void showSplash(final Activity act, final ViewEntity vd,
                                  final ViewGroup container, final TimeOutListener timeOut,
                                  final AdCallback adCallback, final int num, final String taskId) {
        // Splashes record their seat id through setInitSiteId and request the full screen size.
        AdStatReporter.getInstance().setInitSiteId(vd.getSeatId() + "");
        final AdRequest request = new AdRequest();
        request.width = act.getResources().getDisplayMetrics().widthPixels;
        request.height = act.getResources().getDisplayMetrics().heightPixels;
        request.postion = vd.getPostion();
        request.direction = vd.getDirection();
        request.type = vd.getType();
        request.seatId = vd.getSeatId();
        request.taskId = taskId;

        // 容错 如果高级接口没有设置或者设置为0
        if (vd.getAdDataType() != 0) {
            request.dataType = vd.getAdDataType();
        }
        if (vd.getAdDataClick() != 0) {
            request.adDataClick = vd.getAdDataClick();
        }

        vd.setVideoClick(getInstance());

        // 拉取闪屏数据bi上报
        getInstance().reportEvent(act, 1062101, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), num);

        // Same reply-handling shape as showInterstitial, but the failures are recorded through
        // reportAdShow and the splash event ids.
        loadAd(act, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Empty body: a failed show is recorded, and the listener gets 11000.
                if (msg.obj == null || "".equals(msg.obj)) {
                    // 下行无数据
                    AdStatReporter.reportAdShow("", false);

                    getInstance().reportEvent(act, 1062120, AdHostConfig.cachedHostValue, "",
                            "下行无数据", vd.getRequestTime(), num);

                    Logger.warn(AdSdk.this.getClass().getSimpleName(), "闪屏下行参数为空");
                    notifyFailed(timeOut, 11000);
                    AdLog.warn("showFullScreen", "获取广告 msg.obj:" + msg.obj);
                    return;
                }
                Logger.info(AdSdk.this.getClass().getSimpleName(),
                        "闪屏 下行参数:" + msg.obj.toString());
                AdResponse response = ResponseParser
                        .parseResponseData(msg.obj.toString());
                if (response != null) {
                    if (response.getCode() != 0) {
                        Logger.info(AdSdk.this.getClass().getSimpleName(),
                                "initSys.getCode():" + response.getCode());
                        // Non-zero code: the server code is passed straight to the listener.
                        notifyFailed(timeOut, response.getCode());
                        AdStatReporter.reportAdShow("", false);

                        // 闪屏/开屏 接口返回错误
                        getInstance().reportEvent(act, 1062120, AdHostConfig.cachedHostValue, "",
                                "接口请求失败 code" + response.getCode(), vd.getRequestTime(), num);

                    } else {
                        ViewData adVd = response.getData();
                        if (adVd != null) {
                            if (AdHostConfig.configEnabled) {
                                Toast.makeText(act, adVd.getDsp(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            Logger.info(AdSdk.this.getClass().getSimpleName(),
                                    "闪屏广告展示类型" + adVd.getDsp());

                            AdConfigStore.save(act, adVd, vd.getType());

                            // For a "bridetra" splash, the raw response is cached together with the
                            // shown popup.
                            if ("bridetra".equals(adVd.getDsp())) {
                                // This SDK's own splash is shown as a tracked full-screen popup,
                                // which joins popupSet so dismissPopups can close it.
                                final AdPopupWindow popup = TrackedFullScreenView.show(act,vd,adVd,timeOut);
                                if (!popupSet.contains(popup)){
                                    popupSet.add(popup);
                                }
                                ViewDataCache.cacheViewData(act, adVd, msg.obj.toString());

                                // 发送闪屏的返回值打点
                                getInstance().reportEvent(act, 1062110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);

                            } else if ("lanmei".equals(adVd.getDsp())) {
                                // The lanmei branch and the unknown-DSP branch at the end report
                                // and fail only when a listener is present, so with a null
                                // listener they do nothing. The ksyun branch reports every time.
                                if (timeOut != null) {
                                    // 蓝莓不支持闪屏
                                    getInstance().reportEvent(act, 1062120, AdHostConfig.cachedHostValue, "",
                                            "蓝莓不支持闪屏", vd.getRequestTime(), num);
                                    notifyFailed(timeOut, 10005);
                                }
                            } else if ("guangd".equals(adVd.getDsp())) {
                                // 广告商支持开屏时要发送的bi打点
                                getInstance().reportEvent(act, 1062110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);
                                // The guangd, tt and hemedia managers receive the container to
                                // render the splash in, together with adCallback and num.
                                GdAdManager.getInstance().loadSplash(act, container, vd, timeOut,
                                        adCallback, num);
                            } else if ("ksyun".equals(adVd.getDsp())) {
                                // 不支持开屏时要发送的bi打点
                                getInstance().reportEvent(act, 1062120, AdHostConfig.cachedHostValue, "",
                                        "配置了不支持的广告商", vd.getRequestTime(), num);
                                // ksyun is named here only to fail with 10005.
                                notifyFailed(timeOut, 10005);
                            } else if ("tt".equals(adVd.getDsp())) {
                                // 头条支持开屏时要发送的bi打点
                                getInstance().reportEvent(act, 1062110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);
                                TouTiaoAdManager.getInstance().loadSplash(act, container, vd, timeOut, adCallback, num);
                            } else if ("hemedia".equals(adVd.getDsp())){
                                //合媒开屏
                                getInstance().reportEvent(act, 1062110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);
                                HemediaAdManager.getInstance().showSplash(act, container, vd, timeOut, adCallback, num);
                            } else {
                                if (timeOut != null) {
                                    getInstance().reportEvent(act, 1062120, AdHostConfig.cachedHostValue, "",
                                            "配置了不支持的广告商", vd.getRequestTime(), num);
                                    notifyFailed(timeOut, 10005);
                                }
                            }
                        } else {
                            // 广告数据为空时发送的bi打点
                            getInstance().reportEvent(act, 1062120, AdHostConfig.cachedHostValue, "",
                                    "获取广告数据失败", vd.getRequestTime(), num);
                            // Code 0 without data gives 10003, as for interstitials.
                            notifyFailed(timeOut, 10003);
                            AdLog.warn("showBanner", "获取广告 vd:" + adVd);
                        }
                    }
                } else {
                    AdStatReporter.reportAdShow("", false);
                    // 广告数据为空时发送的bi打点
                    getInstance().reportEvent(act, 1062120, AdHostConfig.cachedHostValue, "",
                            "获取广告数据失败", vd.getRequestTime(), num);

                    // An unparsable body gives 11000. parseMessage is used only for the log line.
                    notifyFailed(timeOut, 11000);
                    Logger.warn(AdSdk.this.getClass().getSimpleName(),
                            "闪屏下行提示为：" + ResponseParser
                                    .parseMessage(msg.obj.toString()));
                }
                // Logs the raw body after every branch except the empty one.
                AdLog.warn("showFullScreen", "获取广告 msg.obj:" + msg.obj);
            }
        }, request, timeOut);
    }

    /**
     * 请求原生广告
     *
     * @param act          当前activity
     * @param vd           广告位信息
     * @param nativeADInfo 原生广告信息
     * @param timeOut      回调
     * @param adCallback   第三方广告商回调
     * @param num          重试次数
     * @param taskId       任务id
     */
    public void showNative(final Activity act, final ViewEntity vd,
            final NativeADInfo nativeADInfo, final TimeOutListener timeOut,
            final AdCallback adCallback, final int num, final String taskId) {
        // Native ads record their seat id through setNativeSiteId, which self-rendered ads also
        // use.
        AdStatReporter.getInstance().setNativeSiteId(vd.getSeatId() + "");
        final AdRequest request = new AdRequest();
        request.width = act.getResources().getDisplayMetrics().widthPixels;
        request.height = act.getResources().getDisplayMetrics().heightPixels;
        request.postion = vd.getPostion();
        request.direction = vd.getDirection();
        request.type = vd.getType();
        request.seatId = vd.getSeatId();
        request.taskId = taskId;

        // 容错 如果高级接口没有设置或者设置为0
        if (vd.getAdDataType() != 0) {
            request.dataType = vd.getAdDataType();
        }
        if (vd.getAdDataClick() != 0) {
            request.adDataClick = vd.getAdDataClick();
        }

        vd.setVideoClick(getInstance());

        // 请求原生广告bi
        getInstance().reportEvent(act, 1072101, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), num);
        // Reply handler for native ads. Failures are recorded through reportAdNative and the
        // 1072xxx event ids.
        loadAd(act, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Empty body: a failed native result is recorded, and the listener gets 11000.
                if (msg.obj == null || "".equals(msg.obj)) {
                    AdStatReporter.reportAdNative("", false);
                    // 下行无数据
                    getInstance().reportEvent(act, 1072120, AdHostConfig.cachedHostValue, "",
                            "下行无数据", vd.getRequestTime(), num);
                    Logger.warn(AdSdk.this.getClass().getSimpleName(), "原生下行参数为空");
                    notifyFailed(timeOut, 11000);
                    AdLog.warn("showNative", "获取广告 msg.obj:" + msg.obj);
                    return;
                }
                Logger.info(AdSdk.this.getClass().getSimpleName(),
                        "原生 下行参数:" + msg.obj.toString());
                AdResponse response = ResponseParser
                        .parseResponseData(msg.obj.toString());
                if (response != null) {
                    if (response.getCode() != 0) {
                        Logger.info(AdSdk.this.getClass().getSimpleName(),
                                "initSys.getCode():" + response.getCode());
                        // Non-zero code: the server code is passed to the listener.
                        notifyFailed(timeOut, response.getCode());
                        AdStatReporter.reportAdNative("", false);
                        // 接口请求失败时发送对应类型的bi上报
                        getInstance().reportEvent(act, 1072120, AdHostConfig.cachedHostValue, "",
                                "接口请求失败 code" + response.getCode(), vd.getRequestTime(), num);
                    } else {
                        ViewData adVd = response.getData();
                        if (adVd != null) {
                            if (AdHostConfig.configEnabled) {
                                Toast.makeText(act, adVd.getDsp(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            Logger.info(AdSdk.this.getClass().getSimpleName(),
                                    "原生广告展示类型" + adVd.getDsp());

                            AdConfigStore.save(act, adVd, vd.getType());

                            // Of the DSP values checked here only guangd loads a native ad.
                            // bridetra, yumi, lanmei, hemedia, yezi, wanzhuan and any other value
                            // fail with 10005. The named branches pass the DSP id as both ad_id
                            // and ad_dsp, and the hemedia branch uses the report form without a
                            // reason.
                            if ("bridetra".equals(adVd.getDsp())) {
                                // 多酷原生不支持时要发送的bi上报
                                getInstance().reportEvent(act, 1072120, adVd.getDspId(),
                                        adVd.getDspId(),
                                        "多酷不支持原生",
                                        vd.getRequestTime(), num);
                                notifyFailed(timeOut, 10005);
                            } else if ("yumi".equals(adVd.getDsp())) {
                                // 玉米原生不支持要发送的bi上报
                                getInstance().reportEvent(act, 1072120, adVd.getDspId(),
                                        adVd.getDspId(),
                                        "玉米不支持原生",
                                        vd.getRequestTime(), num);
                                notifyFailed(timeOut, 10005);
                            } else if ("lanmei".equals(adVd.getDsp())) {
                                // 蓝莓不支持原生
                                getInstance().reportEvent(act, 1072120, adVd.getDspId(),
                                        adVd.getDspId(),
                                        "蓝莓不支持原生",
                                        vd.getRequestTime(), num);
                                notifyFailed(timeOut, 10005);
                            } else if ("hemedia".equals(adVd.getDsp())){
                                // 合媒原生不支持要发送的bi上报
                                getInstance().reportEvent(act, 1072120, adVd.getDspId(),
                                        adVd.getDspId(),
                                        vd.getRequestTime(), num);
                                notifyFailed(timeOut, 10005);
                            } else if ("guangd".equals(adVd.getDsp())) {
                                getInstance().reportEvent(act,
                                        1072110, adVd.getDspId(),
                                        adVd.getDspId(), vd.getRequestTime(), num);
                                // nativeADInfo is used only here, passed through to the guangd
                                // manager together with the entity, the listener, adCallback and
                                // num.
                                GdAdManager.getInstance().loadNative(act, nativeADInfo,
                                        vd, timeOut, adCallback, num);
                            } else if ("yezi".equals(adVd.getDsp())) {
                                // 椰子原生不支持要发送的bi上报
                                getInstance().reportEvent(act, 1072120, adVd.getDspId(),
                                        adVd.getDspId(),
                                        "椰子不支持原生",
                                        vd.getRequestTime(), num);
                                notifyFailed(timeOut, 10005);
                            } else if ("wanzhuan".equals(adVd.getDsp())) {
                                // 玩转原生不支持要发送的bi上报
                                getInstance().reportEvent(act, 1072120, adVd.getDspId(),
                                        adVd.getDspId(),
                                        "玩转不支持原生",
                                        vd.getRequestTime(), num);
                                notifyFailed(timeOut, 10005);
                            } else {
                                getInstance().reportEvent(act, 1072120, AdHostConfig.cachedHostValue, "",
                                        "配置了不支持的广告商",
                                        vd.getRequestTime(), num);
                                notifyFailed(timeOut, 10005);
                            }
                        } else {
                                // 广告数据为空时发送的bi上报
                                getInstance().reportEvent(act, 1072120, AdHostConfig.cachedHostValue, "",
                                        "获取广告数据失败", vd.getRequestTime(), num);
                                // Code 0 without data gives 11000 here, where interstitials and
                                // splashes give 10003.
                                notifyFailed(timeOut, 11000);
                            AdLog.warn("showNative", "获取广告 vd:" + adVd);
                        }
                    }
                } else {
                    AdStatReporter.reportAdNative("", false);
                    // 广告数据为空时发送的bi上报
                    getInstance().reportEvent(act, 1072120, AdHostConfig.cachedHostValue, "",
                            "获取广告数据失败", vd.getRequestTime(), num);
                    // An unparsable body gives 11000, with a failed native result recorded.
                    notifyFailed(timeOut, 11000);
                    Logger.warn(AdSdk.this.getClass().getSimpleName(),
                            "原生下行提示为：" + ResponseParser
                                    .parseMessage(msg.obj.toString()));
                }
                AdLog.warn("showNative", "获取广告 msg.obj:" + msg.obj);
            }
        }, request, timeOut);
    }



    /**
     * 请求自渲染广告
     *
     * @param act     当前Activity
     * @param vd      广告位信息
     * @param timeOut 对外回调的时间控制
     * @param adCallback 第三方广告商回调
     * @param num     重试次数
     * @param taskId  任务id
     */
    public void showSelfRender(final Activity act, final ViewEntity vd,
                               final TimeOutListener timeOut, final AdCallback adCallback, final int num, final String taskId) {

        // Self-rendered ads record their seat id under the native setter and use the 1092xxx event
        // ids.
        AdStatReporter.getInstance().setNativeSiteId(vd.getSeatId() + "");

        final AdRequest request = new AdRequest();
        request.width = act.getResources().getDisplayMetrics().widthPixels;
        request.height = act.getResources().getDisplayMetrics().heightPixels;
        request.postion = vd.getPostion();
        request.direction = vd.getDirection();
        request.type = vd.getType();
        request.seatId = vd.getSeatId();
        request.taskId = taskId;

        // 容错 如果高级接口没有设置或者设置为0
        if (vd.getAdDataType() != 0) {
            request.dataType = vd.getAdDataType();
        }
        if (vd.getAdDataClick() != 0) {
            request.adDataClick = vd.getAdDataClick();
        }

        vd.setVideoClick(getInstance());

        // 请求自渲染广告bi
        getInstance().reportEvent(act, 1092101, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), num);
        // Same gate and reply shape as showNative. The only supported DSP is checked below.
        loadAd(act, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj == null || "".equals(msg.obj)) {
                    AdStatReporter.reportAdNative("", false);
                    // 下行无数据
                    getInstance().reportEvent(act, 1092120, AdHostConfig.cachedHostValue, "",
                            "下行无数据", vd.getRequestTime(), num);
                    Logger.warn(AdSdk.this.getClass().getSimpleName(), "自渲染下行参数为空");
                    // Empty body: the listener gets 11000.
                    notifyFailed(timeOut, 11000);
                    AdLog.warn("showNative", "获取广告 msg.obj:" + msg.obj);
                    return;
                }
                Logger.info(AdSdk.this.getClass().getSimpleName(),
                        "自渲染 下行参数:" + msg.obj.toString());
                AdResponse response = ResponseParser
                        .parseResponseData(msg.obj.toString());
                if (response != null) {
                    if (response.getCode() != 0) {
                        Logger.info(AdSdk.this.getClass().getSimpleName(),
                                "initSys.getCode():" + response.getCode());
                        // Non-zero code: the server code is passed to the listener.
                        notifyFailed(timeOut, response.getCode());
                        AdStatReporter.reportAdNative("", false);
                        // 接口请求失败时发送对应类型的bi上报
                        getInstance().reportEvent(act, 1092120, AdHostConfig.cachedHostValue, "",
                                "接口请求失败 code" + response.getCode(), vd.getRequestTime(), num);
                    } else {
                        ViewData adVd = response.getData();
                        if (adVd != null) {
                            if (AdHostConfig.configEnabled) {
                                Toast.makeText(act, adVd.getDsp(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            Logger.info(AdSdk.this.getClass().getSimpleName(),
                                    "自渲染广告展示类型" + adVd.getDsp());

                            AdConfigStore.save(act, adVd, vd.getType());

                            // Self-rendered ads support only the "bridetra" DSP.
                            if ("bridetra".equals(adVd.getDsp())) {
                                getInstance().reportEvent(act,
                                        1092110, adVd.getDspId(),
                                        adVd.getDspId(), "", vd.getRequestTime(), num);
                                // The DSP key and id from the reply go to the loader together with
                                // timeOut, adCallback and num. Later results come from the loader,
                                // not from this handler.
                                CustomNativeAdLoader.getInstance().loadBridetraAd(act,vd, adVd.getDspKey(), adVd.getDspId(),timeOut,adCallback,num, 1);
                            } else {
                                // 自渲染目前只支持多酷
                                getInstance().reportEvent(act, 1092120, AdHostConfig.cachedHostValue, "",
                                        "配置了不支持的广告商",
                                        vd.getRequestTime(), num);
                                notifyFailed(timeOut, 10005);
                            }
                        } else {
                                // 广告数据为空时发送的bi上报
                                getInstance().reportEvent(act, 1092120, AdHostConfig.cachedHostValue, "",
                                        "获取广告数据失败", vd.getRequestTime(), num);
                                // Code 0 without data gives 10005 here, the same code as an
                                // unsupported DSP.
                                notifyFailed(timeOut, 10005);
                            AdLog.warn("showNative", "获取广告 vd:" + adVd);
                        }
                    }
                } else {
                    AdStatReporter.reportAdNative("", false);
                    // 广告数据为空时发送的bi上报
                    getInstance().reportEvent(act, 1092120, AdHostConfig.cachedHostValue, "",
                            "获取广告数据失败", vd.getRequestTime(), num);
                    // An unparsable body gives 11000.
                    notifyFailed(timeOut, 11000);
                    Logger.warn(AdSdk.this.getClass().getSimpleName(),
                            "自渲染下行提示为：" + ResponseParser
                                    .parseMessage(msg.obj.toString()));
                }
                AdLog.warn("showNative", "获取广告 msg.obj:" + msg.obj);
            }
        }, request, timeOut);
    }



    /**
     * 视频关闭时清理并打点
     *
     * @param act
     * @param vd
     */
    public void reportVideoClose(Activity act, ViewEntity vd) {
        // The channel's video is shown before the close event is reported.
        AdChannelDispatcher.getInstance().showVideo(act, vd);
        // The close report uses the cached host value and a request count of 0.
        getInstance().reportEvent(act, 1064202, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), 0);
    }

    /**
     * 视频插屏关闭时清理并打点
     *
     * @param act
     * @param vd
     */
    public void reportFullscreenClose(Activity act, ViewEntity vd) {
        // Only the tt manager's full-screen video is shown, whichever DSP served the ad. The close
        // report follows with request count 0.
        TouTiaoAdManager.getInstance().showFullScreenVideo(act);
        getInstance().reportEvent(act, 1104202, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), 0);
    }

    /**
     * @param act        上下文
     * @param vd         广告位相关参数
     * @param listener   自定义回调接口
     * @param adCallback 第三方广告商回调接口
     * @param num        重试次数
     * @param taskId     第三方广告商任务id
     */
    public void requestRewardVideo(final Activity act, final ViewEntity vd,
                                   final CallBackListener listener, final AdCallback adCallback, final int num, final String taskId) {
        // Reward videos record their seat id through setVideoSiteId.
        AdStatReporter.getInstance().setVideoSiteId(vd.getSeatId() + "");

        // Kept on the singleton as the latest video listener.
        callBackListener = listener;

        final AdRequest request = new AdRequest();
        request.width = act.getResources().getDisplayMetrics().widthPixels;
        request.height = act.getResources().getDisplayMetrics().heightPixels;
        request.postion = vd.getPostion();
        request.direction = vd.getDirection();
        request.type = vd.getType();
        request.seatId = vd.getSeatId();
        request.taskId = taskId;

        // 容错 如果高级接口没有设置或者设置为0
        if (vd.getAdDataType() != 0) {
            request.dataType = vd.getAdDataType();
        }
        if (vd.getAdDataClick() != 0) {
            request.adDataClick = vd.getAdDataClick();
        }

        vd.setVideoClick(getInstance());

        // 保存当前广告位信息
        viewEntity = vd;

        // 激励视频请求
        getInstance().reportEvent(act, 1064101, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), num);

        // Two request events are reported back to back for the same entity and retry count before
        // the request goes out.
        getInstance().reportEvent(act, 1064103, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), num);


        // data_video 与 data 网络请求 共用handler
        loadAdWithCallback(act, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // hadReturned lets the listener hear at most one failure from this handler: each
                // branch checks it before onFailMsg and sets it right after. The flag lives on the
                // listener, so it also covers failures the listener already received elsewhere.
                if (msg.obj == null || "".equals(msg.obj)) {
                    AdStatReporter.reportAdClick("", false);
                    if (listener != null && !listener.hadReturned) {
                        listener.onFailMsg(" 数据为空");
                        listener.hadReturned = true;
                    }
                    // 下行无数据时的bi发送
                    getInstance().reportEvent(act, 1064120, AdHostConfig.cachedHostValue, "",
                            "下行无数据", vd.getRequestTime(), num);

                    Logger.warn(AdSdk.this.getClass().getSimpleName(),
                            "激励视频下行参数为空");
                    return;
                }
                Logger.info(AdSdk.this.getClass(),
                        "video 下行参数:" + msg.obj.toString());
                AdResponse response = ResponseParser
                        .parseResponseData(msg.obj.toString());
                if (response != null) {
                    if (response.getCode() != 0) {
                        // Non-zero code: the message carries the code, for example "code:5 数据为空",
                        // and a failure report follows.
                        Logger.error(AdSdk.this.getClass().getSimpleName(), "initSys.getCode():"
                                + response.getCode());
                        // data为空
                        if (listener != null && !listener.hadReturned) {
                            listener.onFailMsg(
                                    "code:" + response.getCode()
                                            + " 数据为空");
                            listener.hadReturned = true;
                        }

                        // 接口请求失败打点
                        getInstance().reportEvent(act, 1064120, AdHostConfig.cachedHostValue, "",
                                "接口请求失败 code" + response.getCode(), vd.getRequestTime(), num);
                        return;
                    } else {
                        ViewData adVd = response.getData();
                        if (adVd != null) {
                            if (AdHostConfig.configEnabled) {
                                Toast.makeText(act, adVd.getDsp(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            Logger.info(AdSdk.this.getClass().getSimpleName(),
                                    "视频广告展示类型" + adVd.getDsp());

                            AdConfigStore.save(act, adVd, vd.getType());

                            //bridetra
                            if ("bridetra".equals(adVd.getDsp())) {
                                // A "bridetra" video is cached here and is also passed to the
                                // dispatcher below, which handles the "tt", "guangd" and "bridetra"
                                // DSPs.
                                VideoCache.cacheVideo(act,
                                        VideoCache.buildVideoData(adVd.getIncentiveVideoUrl(), adVd, vd),
                                        listener);
                            }

                            //video res
                            if ("tt".equals(adVd.getDsp()) || "guangd".equals(adVd.getDsp())
                                    || "bridetra".equals(adVd.getDsp())) {
                                // tt, guangd and bridetra go to the dispatcher with the DSP id and
                                // the entity's direction. The success report is queued right after
                                // this call.
                                AdChannelDispatcher.getInstance().loadAd(act, vd, adVd.getDsp(),
                                        adVd.getDspId(), vd.getDirection(), listener, adCallback, num);

                                getInstance().reportEvent(act,
                                        1064110, adVd.getDspId(), adVd.getDsp(),
                                        vd.getRequestTime(), num);

                            } else {
                                // Any other DSP value fails once with "渠道限制" and a failure report.
                                if (listener != null && !listener.hadReturned) {
                                    listener.onFailMsg("渠道限制");
                                    listener.hadReturned = true;
                                }
                                getInstance().reportEvent(act, 1064120, AdHostConfig.cachedHostValue, "",
                                        "配置了不支持的广告商",
                                        vd.getRequestTime(), num);
                            }
                        } else {
                            // Code 0 without data: a failed click result is recorded and the
                            // listener gets the empty-data text.
                            AdStatReporter.reportAdClick("", false);

                            // 广告数据为空时发送的bi上报
                            getInstance().reportEvent(act, 1064120, AdHostConfig.cachedHostValue, "",
                                    "获取广告数据失败", vd.getRequestTime(), num);

                            if (listener != null && !listener.hadReturned) {
                                listener.onFailMsg(" 数据为空");
                                listener.hadReturned = true;
                            }
                        }
                    }
                } else {
                    // Unparsable body: handled like the empty-body case, plus a log of the parsed
                    // message.
                    AdStatReporter.reportAdClick("", false);
                    if (listener != null && !listener.hadReturned) {
                        listener.onFailMsg(" 数据为空");
                        listener.hadReturned = true;
                    }
                    // 广告数据为空时发送的bi上报
                    getInstance().reportEvent(act, 1064120, AdHostConfig.cachedHostValue, "",
                            "获取广告数据失败", vd.getRequestTime(), num);

                    Logger.warn(AdSdk.this.getClass().getSimpleName(),
                            "激励视频下行提示为：" + ResponseParser
                                    .parseMessage(msg.obj.toString()));
                }

            }
        }, request, listener);
    }

    /**
     * Video interstitial request. Unlike requestRewardVideo, it sets no seat id and leaves
     * viewEntity unchanged.
     */
    public void requestVideoInterstitial(final Activity context,
            final ViewEntity vd, final CallBackListener listener, final AdCallback adCall, final int num, final String taskId) {
        // Overwrites the latest video listener held on the singleton.
        callBackListener = listener;
        final AdRequest request = new AdRequest();
        request.width = context.getResources().getDisplayMetrics().widthPixels;
        request.height = context.getResources().getDisplayMetrics().heightPixels;
        request.postion = vd.getPostion();
        request.direction = vd.getDirection();
        request.type = vd.getType();
        request.seatId = vd.getSeatId();
        request.taskId = taskId;

        // 容错 如果高级接口没有设置或者设置为0
        if (vd.getAdDataType() != 0) {
            request.dataType = vd.getAdDataType();
        }
        if (vd.getAdDataClick() != 0) {
            request.adDataClick = vd.getAdDataClick();
        }

        vd.setVideoClick(getInstance());

        // 激励视频插屏请求
        getInstance().reportEvent(context, 1104101, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), num);

        // As for reward videos, two request events are reported before the request is sent.
        getInstance().reportEvent(context, 1104103, AdHostConfig.cachedHostValue, "",
                vd.getRequestTime(), num);

        // data_video 与 data 网络请求 共用handler
        loadAdWithCallback(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj == null || "".equals(msg.obj)) {
                    AdStatReporter.reportAdClick("", false);
                    if (listener != null && !listener.hadReturned) {
                        listener.onFailMsg(" 数据为空");
                        listener.hadReturned = true;
                    }
                    // 激励视频插屏下发数据为空
                    getInstance().reportEvent(context, 1104120, AdHostConfig.cachedHostValue, "",
                            "下行无数据", vd.getRequestTime(), num);

                    Logger.warn(AdSdk.this.getClass().getSimpleName(),
                            "视频插屏下行参数为空");
                    return;
                }
                Logger.info(AdSdk.this.getClass(),
                        "video 下行参数:" + msg.obj.toString());
                AdResponse response = ResponseParser
                        .parseResponseData(msg.obj.toString());
                if (response != null) {
                    if (response.getCode() != 0) {
                        Logger.error(AdSdk.this.getClass().getSimpleName(), "initSys.getCode():"
                                + response.getCode());

                        // Non-zero code: the listener's message includes the code, and a failure
                        // report follows.
                        if (listener != null && !listener.hadReturned) {
                            listener.onFailMsg(
                                    "code:" + response.getCode()
                                            + " 数据为空");
                            listener.hadReturned = true;
                        }

                        // 激励视频插屏接口请求失败 打点
                        getInstance().reportEvent(context, 1104120, AdHostConfig.cachedHostValue, "",
                                "接口请求失败 code" + response.getCode(), vd.getRequestTime(), num);
                        return;
                    } else {
                        ViewData adVd = response.getData();
                        if (adVd != null) {

                            if (AdHostConfig.configEnabled) {
                                Toast.makeText(context, adVd.getDsp(),
                                        Toast.LENGTH_SHORT).show();
                            }
                            Logger.info(AdSdk.this.getClass().getSimpleName(),
                                    "视频广告展示类型" + adVd.getDsp());

                            AdConfigStore.save(context, adVd, vd.getType());

                            //video ads
                            if ("tt".equals(adVd.getDsp())) {
                                // 目前只有头条广告支持
                                TouTiaoAdManager.getInstance().loadFullScreenVideo(context, vd,
                                        listener, adCall, num);
                                // 发送广告请求的bi
                                getInstance().reportEvent(context,
                                        1104110, adVd.getDspId(),
                                        adVd.getDsp(), vd.getRequestTime(), num);
                            } else {
                                // Any DSP other than tt fails once with "渠道限制" and a failure
                                // report.
                                if (listener != null && !listener.hadReturned) {
                                    listener.onFailMsg("渠道限制");
                                    listener.hadReturned = true;
                                }
                                // 只有头条支持，其他广告商视为配置错误
                                getInstance().reportEvent(context, 1104120, AdHostConfig.cachedHostValue, "",
                                        "配置了不支持的广告商",
                                        vd.getRequestTime(), num);
                            }
                        } else {
                            // Code 0 without data: a failed click result is recorded and the
                            // listener gets the empty-data text.
                            AdStatReporter.reportAdClick("", false);

                            getInstance().reportEvent(context, 1104120, AdHostConfig.cachedHostValue, "",
                                    "获取广告数据失败", vd.getRequestTime(), num);

                            if (listener != null && !listener.hadReturned) {
                                listener.onFailMsg(" 数据为空");
                                listener.hadReturned = true;
                            }
                        }
                    }
                } else {
                    // Unparsable body: the same as above, with a log of the parsed message.
                    AdStatReporter.reportAdClick("", false);

                    if (listener != null && !listener.hadReturned) {
                        listener.onFailMsg(" 数据为空");
                        listener.hadReturned = true;
                    }

                    // 广告数据下发为空
                    getInstance().reportEvent(context, 1104120, AdHostConfig.cachedHostValue, "",
                            "获取广告数据失败", vd.getRequestTime(), num);

                    Logger.warn(AdSdk.this.getClass().getSimpleName(),
                            "视频插屏下行提示为：" + ResponseParser
                                    .parseMessage(msg.obj.toString()));
                }

            }
        }, request, listener);
    }

    /**
     * 缓存拿到本地播放
     *
     * @param act
     * @param listener
     */
    public void playVideo(Activity act, final CallBackListener listener) {

        // The path is empty when nothing is cached or when the cached file can no longer be found.
        // The listener must not be null when no video is ready, because onFailMsg is called on it
        // without a check.
        VideoData videoData = VideoCache.loadLatestVideo(act);
        String path = videoData == null
                ? ""
                : VideoCache.findCachedPath(act, videoData.getFilepath());

        if (TextUtils.isEmpty(path)) {
            listener.onFailMsg("视频准备异常");
            Logger.warn("DK", "视频准备失败");

            AdStatReporter.reportAdClick("bridetra", false);

            // 激励视频播放打点 播放资源未准备好
            getInstance().reportEvent(act, 1064120, AdHostConfig.cachedHostValue, "bridetra",
                    viewEntity == null ? 0L : viewEntity.getRequestTime(), 0);

            // Both dialogs do nothing on either button; only the message changes with the Wi-Fi
            // state.
            if (NetworkUtils.isWifi(act)) {
                AdActionHandler.showConfirmDialog(act, new ConfirmListener() {
                    @Override
                    public void doPositiveClick(
                            Activity act, boolean confirm) {
                    }

                    @Override
                    public void doNegativeClick() {

                    }
                }, "系统检测您正在使用WiFi，加载广告中，请稍后点击观看。", true);
            } else {
                AdActionHandler.showConfirmDialog(act, new ConfirmListener() {

                    @Override
                    public void doPositiveClick(Activity act,
                                                boolean confirm) {

                    }

                    @Override
                    public void doNegativeClick() {

                    }
                }, "只有在WiFi环境下才能观看视频广告，否则流量会拼命跑哟~", true);
            }
        } else {
            Logger.warn("DK", "视频开始播放");
            // A successful start is recorded as a bridetra click before playback is launched.
            AdStatReporter.reportAdClick("bridetra", true);
            // The listener goes into PlayActivity's static field before showVideo, so it is in
            // place when playback starts.
            PlayActivity.listener = listener;

            AdActionHandler.showVideo(act, videoData);
        }

    }

    /**
     * 统一上报调用接口
     *
     * @param eventId
     * @param ad_id
     * @param ad_dsp
     * @param costtime
     * @param reqCount
     */
    public void reportEvent(Context context, int eventId, String ad_id,
            String ad_dsp, long costtime, int reqCount) {
        // A null context drops the event without a trace. The JSON, including the DeviceInfo2
        // calls, is built on the calling thread; only the send runs on the executor. The reason is
        // empty here, so fail_reason is left out.
        if (context == null) {
            return;
        }

        executor.execute(
                new DataReportTask(
                        context,
                        AdHostConfig.bilogUrl,
                        buildReportJson(context, eventId, ad_id, ad_dsp, "",
                                costtime, reqCount),
                        mainHandler, 0));
    }

    /**
     * 统一上报调用接口（带失败原因）
     *
     * @param eventId
     * @param ad_id
     * @param ad_dsp
     * @param reason
     * @param costtime
     * @param reqCount
     */
    public void reportEvent(Context context, int eventId,
            String ad_id, String ad_dsp, String reason, long costtime,
            int reqCount) {
        // Same as the overload above, but a non-empty reason adds fail_reason to the report.
        if (context == null) {
            return;
        }

        executor.execute(
                new DataReportTask(
                        context,
                        AdHostConfig.bilogUrl,
                        buildReportJson(context, eventId, ad_id, ad_dsp, reason,
                                costtime,
                                reqCount),
                        mainHandler, 0));
    }

    /**
     * Any exception while filling the object is printed and swallowed. The result then holds only
     * the fields put before the failure, for example "{}" when DeviceInfo2 init throws.
     */
    public String buildReportJson(Context act, int event_id, String ad_id,
            String ad_dsp, String fail_reason, long costtime, int reqCount) {
        JSONObject json = new JSONObject();
        try {
            // Device info is initialized again on every report, before any of its values are read.
            DeviceInfo2.getInstance(act).init(act);
            json.put("productKey",
                    DeviceInfo2.getInstance(act).getProductKey());
            // Until a successful init sets the token, reports carry an empty string here.
            json.put("oneKeyToken", oneKeyToken == null ? "" : oneKeyToken);
            json.put("tag_id", event_id);
            json.put("ad_id", ad_id);
            json.put("ad_dsp", ad_dsp);
            json.put("time", System.currentTimeMillis());
            // Matches the version that checkVersion requires in the manifest.
            json.put("sdk_version", "3.2.1");
            json.put("ac", "standalone_ad_sdk");
            json.put("app_id",
                    DeviceInfo2.getInstance(act).getAppKey(act));
            json.put("properties",
                    DeviceInfo2.getInstance(act).toRequestJson(costtime, reqCount));
            // An empty or null reason leaves the key out, so the first reportEvent form never
            // sends fail_reason.
            if (!TextUtils.isEmpty(fail_reason)) {
                json.put("fail_reason", fail_reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // trim removes only whitespace at either end of the serialized JSON.
        return json.toString().trim();
    }

    private void loadAd(Context act, Handler handler, AdRequest request,
            TimeOutListener listener) {
        // The SDK only sends a request when both status values match the configured ones. Both
        // values come from a successful init response (in initSdk) and start at 1. Otherwise
        // the listener gets 11003 and nothing is sent. The single & evaluates both comparisons
        // every time.
        if (sdkStatus == AdHostConfig.expectedSdkStatus
                & initStatus == AdHostConfig.expectedInitStatus) {
            // The handler's looper decides which thread receives the reply; every caller here
            // passes a main-looper handler.
            AdRequestTask.request(act, handler, request);
        } else if (listener != null) {
            listener.onFailed(11003);
        }
    }

    private void loadAdWithCallback(Context act, Handler handler,
            AdRequest request, CallBackListener listener) {
        // Same status gate as loadAd, but a closed gate reaches a CallBackListener as onFailMsg
        // with the same text used for empty replies.
        if (sdkStatus == AdHostConfig.expectedSdkStatus
                & initStatus == AdHostConfig.expectedInitStatus) {
            AdRequestTask.request(act, handler, request);
        } else if (listener != null) {
            listener.onFailMsg(" 数据为空");
        }
    }

    /**
     * These three overrides only call VideoClick, so the singleton set as click target behaves as
     * the base class does.
     */
    @Override
    public void onClick(int type) {
        super.onClick(type);
    }

    @Override
    public void onFailed(int failType) {
        super.onFailed(failType);
    }

    @Override
    public void onSuccess(String successMsg) {
        super.onSuccess(successMsg);
    }

    // banner轮询定时器
    public Timer timer;
    /**
     * Shared by showBanner, closeBanner and the banner failure branches. It is set to null after
     * each cancel so that showBanner builds a fresh task.
     */
    public TimerTask timerTask;

    /**
     * Pausing closes this activity's popups and clears params and viewEntity. isShowing and the
     * timer are left as they are, so later ticks stop at refreshBanner's params check.
     */
    public void onPause(Activity act) {
        dismissPopups(act);
    }

    /**
     * Same cleanup as onPause.
     */
    public void onDestroy(Activity act) {
        dismissPopups(act);
    }

    /**
     * 清理内存，避免内存泄露
     *
     * @param act
     */
    private synchronized void dismissPopups(Activity act) {
        // Synchronized on the singleton. Any exception ends the cleanup silently, and entries not
        // yet visited stay as they are.
        try{
            // 清理请求参数
            if (params != null) {
                // Clearing params stops banner refreshes; clearing viewEntity makes playVideo
                // report a request time of 0.
                params = null;
            }
            if (viewEntity != null) {
                viewEntity = null;
            }

            // Removal goes through the iterator so the set can shrink while it is being walked
            // without a ConcurrentModificationException.
            for (Iterator<PopupWindow> it = popupSet.iterator(); it.hasNext(); ) {
                PopupWindow window = it.next();
                // Null entries and popups with no content view are skipped and stay in the set.
                if (window == null || window.getContentView() == null) {
                    continue;
                }

                // Only popups whose content belongs to this activity are dismissed and leave the
                // set. Popups of other activities stay in the set untouched.
                if (act == window.getContentView().getContext()) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                    }
                    it.remove();
                }
            }

            // Cache entries whose content belongs to this activity are removed through the key-set
            // iterator, which drops the mapping from the map. Their windows are not dismissed
            // here.
            if (null != AdView2.popupCache) {
                Map<String, AdPopupWindow> p = AdView2.popupCache;
                Set<String> keys = p.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    String key = it.next();
                    if (p.get(key).getContentView() == null) {
                        continue;
                    }
                    if (act == p.get(key).getContentView().getContext()) {
                        it.remove();
                    }
                }
            }

        }catch(Exception e){
        }

    }

}
