/*
 * Sends custom key-value analytics events through StatService from a lazily created singleton.
 * loadAdKeys caches the application context and one ad id per supplier and scene from
 * AdConfigStore, and the site-id setters store one site id per scene. Each static report method
 * passes an action code to reportAdEvent, which picks a site id by action and an ad id by supplier
 * string, then hands a map to trackEvent. trackEvent turns the map into Properties, and it sends
 * nothing until loadAdKeys has stored a context. trackSdkInit is the exception, since it sends
 * with the context it is given.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.HashMap;
import java.util.Properties;

public class AdStatReporter {
    private static AdStatReporter instance;
    /**
     * Ad ids per supplier and scene, filled only by loadAdKeys; before that they are null, and
     * trackEvent would send a null id as "".
     */
    private String wanzhuanStartId;
    private String wanzhuanResultId;
    private String wanzhuanInitId;
    private String wanzhuanVideoId;
    private String yumiBannerId;
    private String yumiStartId;
    private String yumiResultId;
    private String yumiBlockId;
    private String yumiInitId;
    private String yumiVideoId;
    /**
     * These two suppliers have a single id each, reused for every action code.
     */
    private String lanmeiId;
    private String hemediaId;
    
    // 野子广告AdId
    private String yeziBannerId;
    private String yeziBlockId;
    private String yeziSplashId;
    private String yeziVideoId;
    
    // 广点通AdId
    private String guangdBannerId;
    private String guangdBlockId;
    private String guangdSplashId;
    private String guangdVideoId;
    private String guangdNativeId;
    
    // 各广告场景的siteid
    private String startSiteId = "";
    private String resultSiteId = "";
    private String initSiteId = "";
    private String videoSiteId = "";
    private String nativeSiteId;
    /**
     * Null until loadAdKeys runs; trackEvent uses this null check to decide whether to send
     * anything.
     */
    private Context context;

    private AdStatReporter() {
    }

    /**
     * 上报SDK初始化事件
     *
     * @param context 应用上下文
     */
    public void trackSdkInit(Context context) {
        // 构建事件参数
        Properties event = new Properties();

        // 添加应用基础信息
        DeviceInfo2 deviceInfo = DeviceInfo2.getInstance(context);
        // getAppKey returns the cached key from DeviceInfo2 when it is set, and otherwise reads
        // the manifest meta-data, so this works even before DeviceInfo2.init.
        event.setProperty("app_id", deviceInfo.getAppKey(context));
        event.setProperty("sdk_version", "3.2.1");
        event.setProperty("package_name", context.getPackageName());

        // 上报事件
        StatService.trackCustomKVEvent(context, "ad_sdk_init", event);
    }

    /**
     * Must run before any report, or the ad ids are still null and no event is sent.
     */
    public void loadAdKeys(Context context) {
        // The singleton keeps the application context rather than the caller's, so a passed
        // Activity is not held for the life of the process.
        this.context = context.getApplicationContext();
        wanzhuanStartId = AdConfigStore.getWanzhuanStartId(context);
        wanzhuanResultId = AdConfigStore.getWanzhuanResultId(context);
        wanzhuanInitId = AdConfigStore.getWanzhuanInitId(context);
        wanzhuanVideoId = AdConfigStore.getWanzhuanVideoId(context);
        yumiBannerId = AdConfigStore.getYumiBannerId(context);
        yumiStartId = AdConfigStore.getYumiStartId(context);
        yumiResultId = AdConfigStore.getYumiResultId(context);
        yumiBlockId = AdConfigStore.getYumiBlockId(context);
        yumiInitId = AdConfigStore.getYumiInitId(context);
        yumiVideoId = AdConfigStore.getYumiVideoId(context);
        lanmeiId = AdConfigStore.getLanmeiId(context);
        hemediaId = AdConfigStore.getHemediaId(context);
        
        // 加载野子广告AdId
        yeziBannerId = AdConfigStore.getString(context, "yz_banner_key");
        yeziBlockId = AdConfigStore.getString(context, "yz_block_key");
        yeziSplashId = AdConfigStore.getString(context, "yz_splash_key");
        yeziVideoId = AdConfigStore.getString(context, "yz_video_key");
        
        // 加载广点通AdId
        guangdBannerId = AdConfigStore.getString(context, "gd_banner_key");
        guangdBlockId = AdConfigStore.getString(context, "gd_block_key");
        guangdSplashId = AdConfigStore.getString(context, "gd_splash_key");
        guangdVideoId = AdConfigStore.getString(context, "gd_video_key");
        guangdNativeId = AdConfigStore.getString(context, "gd_native_key");
    }

    /**
     * Synchronized lazy creation; every static report method goes through this one instance, so
     * they all share the ids and site ids set on it.
     */
    public static synchronized AdStatReporter getInstance() {
        if (null == instance) {
            instance = new AdStatReporter();
        }

        return instance;
    }

    public void setStartSiteId(String siteId) {
        startSiteId = siteId;
    }

    public void setResultSiteId(String siteId) {
        resultSiteId = siteId;
    }

    public void setInitSiteId(String siteId) {
        initSiteId = siteId;
    }

    public void setVideoSiteId(String siteId) {
        videoSiteId = siteId;
    }

    public void setNativeSiteId(String siteId) {
        nativeSiteId = siteId;
    }

    /**
     * Action codes are 0 request, 1 fill, 2 show, 3 native and 4 click; reportAdEvent uses each
     * code as an index into its event-name array.
     */
    public static void reportAdRequest(String adSource, boolean success) {
        getInstance().reportAdEvent(adSource, success, 0);
    }

    public static void reportAdShow(String adSource, boolean success) {
        getInstance().reportAdEvent(adSource, success, 2);
    }

    public static void reportAdClick(String adSource, boolean success) {
        getInstance().reportAdEvent(adSource, success, 4);
    }

    public static void reportAdFill(String adSource, boolean success) {
        getInstance().reportAdEvent(adSource, success, 1);
    }

    public static void reportAdNative(String adSource, boolean success) {
        getInstance().reportAdEvent(adSource, success, 3);
    }

    /**
     * Maps the action to a scene and the supplier to that scene's id: request uses the start ids,
     * fill the result ids, show the init ids, click the video ids, and native the native ids. An
     * unknown supplier string leaves adid as "". For example, reportAdClick("guangd", true) gives
     * action 4, siteid videoSiteId, adid guangdVideoId, event name "adClick" and success "1".
     */
    private void reportAdEvent(String adSource, boolean success, int adAction) {
        String adid = "";
        String siteid = "";
        
        if (adAction == 0) {
            siteid = startSiteId;
            if ("wanzhuan".equals(adSource)) {
                adid = wanzhuanStartId;
            } else if ("yumi".equals(adSource)) {
                adid = yumiStartId;
            } else if ("hemedia".equals(adSource)) {
                adid = hemediaId;
            } else if ("lanmei".equals(adSource)) {
                adid = lanmeiId;
            } else if ("guangd".equals(adSource)) {
                adid = guangdBannerId;
            } else if ("yezi".equals(adSource)) {
                adid = yeziBannerId;
            }
        } else if (adAction == 1) {
            siteid = resultSiteId;
            if ("wanzhuan".equals(adSource)) {
                adid = wanzhuanResultId;
            } else if ("yumi".equals(adSource)) {
                adid = yumiResultId;
            } else if ("hemedia".equals(adSource)) {
                adid = hemediaId;
            } else if ("lanmei".equals(adSource)) {
                adid = lanmeiId;
            } else if ("guangd".equals(adSource)) {
                adid = guangdBlockId;
            } else if ("yezi".equals(adSource)) {
                adid = yeziBlockId;
            }
        } else if (adAction == 2) {
            siteid = initSiteId;
            if ("wanzhuan".equals(adSource)) {
                adid = wanzhuanInitId;
            } else if ("yumi".equals(adSource)) {
                adid = yumiInitId;
            } else if ("hemedia".equals(adSource)) {
                adid = hemediaId;
            } else if ("lanmei".equals(adSource)) {
                adid = lanmeiId;
            } else if ("guangd".equals(adSource)) {
                adid = guangdSplashId;
            } else if ("yezi".equals(adSource)) {
                adid = yeziSplashId;
            }
        } else if (adAction == 4) {
            siteid = videoSiteId;
            if ("wanzhuan".equals(adSource)) {
                adid = wanzhuanVideoId;
            } else if ("yumi".equals(adSource)) {
                adid = yumiVideoId;
            } else if ("hemedia".equals(adSource)) {
                adid = hemediaId;
            } else if ("lanmei".equals(adSource)) {
                adid = lanmeiId;
            } else if ("guangd".equals(adSource)) {
                adid = guangdVideoId;
            } else if ("yezi".equals(adSource)) {
                adid = yeziVideoId;
            }
        } else if (adAction == 3) {
            // For native events only "hemedia" and "guangd" get an id; any other supplier sends
            // "".
            siteid = nativeSiteId;
            if ("hemedia".equals(adSource)) {
                adid = hemediaId;
            } else if ("guangd".equals(adSource)) {
                adid = guangdNativeId;
            }

        }

        HashMap<String, String> event = new HashMap<String, String>();
        event.put("ad_id", adid);
        event.put("siteid", siteid);
        event.put("ad_supplier", adSource);
        // Success is encoded as the strings "1" and "0", the same way reportInitResult encodes it.
        event.put("success", success ? "1" : "0");
        // The array order must stay in step with the codes passed by the wrappers, since the code
        // is used directly as the index; the wrappers pass only 0 to 4.
        trackEvent(new String[]{"adRequest", "adFill", "adShow", "adNative", "adClick"}[adAction], event);
    }

    /**
     * SDK初始化开始事件上报
     */
    public static void reportInitStart() {
        // Passing null properties sends the event with no key-value pairs.
        getInstance().trackEvent("initStart", null);
    }

    /**
     * SDK初始化结果上报
     *
     * @param success 初始化是否成功
     */
    public static void reportInitResult(boolean success) {
        HashMap<String, String> event = new HashMap<>();
        event.put("success", success ? "1" : "0");
        getInstance().trackEvent("initResult", event);
    }

    /**
     * Sends the event to StatService with the context loadAdKeys kept; before that there is none and nothing is sent.
     * A null value goes as "".
     */
    private void trackEvent(String eventName, HashMap properties) {
        if (context == null) {
            return;
        }
        Properties event = new Properties();
        if (properties != null) {
            // Keys and values of the raw map are converted with String.valueOf, so any object type
            // can be put in the map.
            for (Object key : properties.keySet()) {
                Object value = properties.get(key);
                event.setProperty(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
        StatService.trackCustomKVEvent(context, eventName, event);
    }
}
