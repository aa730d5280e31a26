/*
 * Holds the package's mutable static settings and event constants, and works out which ad server
 * host the init and ad request URLs point to. reportHost saves a host taken from a response
 * through AdConfigStore, turning the two built-in hosts into one-character codes. loadHost reads
 * that value back, decodes it and rebuilds initUrl and adUrl. Both stored-value paths run only
 * while configEnabled is true; otherwise loadHost picks the production or test host from
 * useProductionHost. initUrl and adUrl change only when loadHost runs, so it has to run before
 * they are read if they are to point anywhere but the production host.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.text.TextUtils;

public class AdHostConfig {
    public static final String APP_LIST_KEY = "applist";
    /**
     * Written as a full literal rather than built from currentHost, so loadHost never changes it.
     */
    public static String bilogUrl = "http://adsdk.state.vendor.example/bilog";
    /**
     * Gates reportHost, getHost and the stored-host branch of loadHost; while false, reportHost
     * saves nothing, getHost returns an empty string and loadHost ignores AdConfigStore.
     */
    public static boolean configEnabled = false;

    /**
     * When true, Logger logs without its debug file; declared final and false.
     */
    public static final boolean forceLogging = false;
    public static boolean verboseLog = true;
    /** 调试用 tag */
    public static String debugTag = "ssp_tag_debug";
    /**
     * VideoCache passes this as the last argument of ImageLoader.loadBitmap when it loads the
     * bitmap for page type 2.
     */
    public static int loadTimeout = 15000;
    public static int retryDelay = 1000;
    public static int retryInterval = 2000;
    public static int requestTimeout = 15000;
    /** banner 轮询：首次请求的延迟与之后的刷新周期（毫秒） */
    public static long bannerRefreshDelay = 0;
    public static long bannerRefreshPeriod = 30000;
    /**
     * AdSdk sends ad requests only while the init response's sdkStatus and initStatus equal
     * expectedSdkStatus and expectedInitStatus.
     */
    public static int initialAttempts = 0;
    public static int expectedSdkStatus = 2;
    public static int expectedInitStatus = 2;

    /** 5分钟 */
    public static final long cacheExpiryMs = 5 * 60 * 1000L;


    // ---- 环境 ----

    /** 是否使用生产域名（false 时为测试环境） */
    public static boolean useProductionHost = true;

    /**
     * Stored codes map back to these literals by value, so editing one here redirects every device
     * that stored the matching code, while a device that stored a custom host string keeps that
     * string.
     */
    private static final String PRODUCTION_HOST = "http://sdk.ad.vendor.example/adx";
    private static final String TEST_HOST = "http://adxtest.vendor-test.example/adx";
    /**
     * loadHost maps code "0" to this value and then replaces the empty result with TEST_HOST.
     */
    private static final String EMPTY_HOST = "";

    public static String cachedHostValue = null;

    // ---- 事件码 ----
    public static final int CODE_1009001 = 1009001;
    /**
     * Each constant equals the digits in its own name and is passed as the event id to
     * AdSdk.reportEvent; in this package the banner popup uses 1020301/1020303 or 1040301/1040303
     * depending on position, the block popup uses 1051301/1051303 and VideoCache uses
     * 1064202/1064203.
     */
    public static final int CODE_1009002 = 1009002;
    public static final int CODE_1009011 = 1009011;
    public static final int CODE_1009012 = 1009012;
    public static final int CODE_1009013 = 1009013;
    public static final int CODE_1020101 = 1020101;
    public static final int CODE_1020102 = 1020102;
    public static final int CODE_1020110 = 1020110;
    public static final int CODE_1020111 = 1020111;
    public static final int CODE_1020120 = 1020120;
    public static final int CODE_1020301 = 1020301;
    public static final int CODE_1020302 = 1020302;
    public static final int CODE_1020303 = 1020303;
    public static final int CODE_1020400 = 1020400;
    public static final int CODE_1020410 = 1020410;
    public static final int CODE_1020411 = 1020411;
    public static final int CODE_1020420 = 1020420;
    public static final int CODE_1020430 = 1020430;
    public static final int CODE_1020440 = 1020440;
    public static final int CODE_1020450 = 1020450;
    public static final int CODE_1020502 = 1020502;
    public static final int CODE_1020503 = 1020503;
    public static final int CODE_1040101 = 1040101;
    public static final int CODE_1040102 = 1040102;
    public static final int CODE_1040110 = 1040110;
    public static final int CODE_1040111 = 1040111;
    public static final int CODE_1040120 = 1040120;
    public static final int CODE_1040301 = 1040301;
    public static final int CODE_1040302 = 1040302;
    public static final int CODE_1040303 = 1040303;
    public static final int CODE_1040400 = 1040400;
    public static final int CODE_1040410 = 1040410;
    public static final int CODE_1040411 = 1040411;
    public static final int CODE_1040420 = 1040420;
    public static final int CODE_1040430 = 1040430;
    public static final int CODE_1040440 = 1040440;
    public static final int CODE_1040450 = 1040450;
    public static final int CODE_1040502 = 1040502;
    public static final int CODE_1040503 = 1040503;
    public static final int CODE_1051101 = 1051101;
    public static final int CODE_1051110 = 1051110;
    public static final int CODE_1051111 = 1051111;
    public static final int CODE_1051120 = 1051120;
    public static final int CODE_1051301 = 1051301;
    public static final int CODE_1051302 = 1051302;
    public static final int CODE_1051303 = 1051303;
    public static final int CODE_1051400 = 1051400;
    public static final int CODE_1051410 = 1051410;
    public static final int CODE_1051411 = 1051411;
    public static final int CODE_1051420 = 1051420;
    public static final int CODE_1051430 = 1051430;
    public static final int CODE_1051440 = 1051440;
    public static final int CODE_1051450 = 1051450;
    public static final int CODE_1051502 = 1051502;
    public static final int CODE_1051503 = 1051503;
    public static final int CODE_1062101 = 1062101;
    public static final int CODE_1062110 = 1062110;
    public static final int CODE_1062111 = 1062111;
    public static final int CODE_1062120 = 1062120;
    public static final int CODE_1062301 = 1062301;
    public static final int CODE_1062302 = 1062302;
    public static final int CODE_1062303 = 1062303;
    public static final int CODE_1062400 = 1062400;
    public static final int CODE_1062410 = 1062410;
    public static final int CODE_1062411 = 1062411;
    public static final int CODE_1062420 = 1062420;
    public static final int CODE_1062430 = 1062430;
    public static final int CODE_1062440 = 1062440;
    public static final int CODE_1062450 = 1062450;
    public static final int CODE_1062501 = 1062501;
    public static final int CODE_1062502 = 1062502;
    public static final int CODE_1062503 = 1062503;
    public static final int CODE_1062504 = 1062504;
    public static final int CODE_1064101 = 1064101;
    public static final int CODE_1064103 = 1064103;
    public static final int CODE_1064110 = 1064110;
    public static final int CODE_1064111 = 1064111;
    public static final int CODE_1064120 = 1064120;
    public static final int CODE_1064201 = 1064201;
    public static final int CODE_1064202 = 1064202;
    public static final int CODE_1064203 = 1064203;
    public static final int CODE_1064301 = 1064301;
    public static final int CODE_1064302 = 1064302;
    public static final int CODE_1064303 = 1064303;
    public static final int CODE_1064400 = 1064400;
    public static final int CODE_1064410 = 1064410;
    public static final int CODE_1064411 = 1064411;
    public static final int CODE_1064420 = 1064420;
    public static final int CODE_1064430 = 1064430;
    public static final int CODE_1064440 = 1064440;
    public static final int CODE_1064450 = 1064450;
    public static final int CODE_1064502 = 1064502;
    public static final int CODE_1064600 = 1064600;
    public static final int CODE_1064610 = 1064610;
    public static final int CODE_1064611 = 1064611;
    public static final int CODE_1072101 = 1072101;
    public static final int CODE_1072110 = 1072110;
    public static final int CODE_1072111 = 1072111;
    public static final int CODE_1072120 = 1072120;
    public static final int CODE_1072301 = 1072301;
    public static final int CODE_1072302 = 1072302;
    public static final int CODE_1072303 = 1072303;
    public static final int CODE_1072400 = 1072400;
    public static final int CODE_1072502 = 1072502;
    public static final int CODE_1082100 = 1082100;
    public static final int CODE_1082101 = 1082101;
    public static final int CODE_1082102 = 1082102;
    public static final int CODE_1082103 = 1082103;
    public static final int CODE_1082104 = 1082104;
    public static final int CODE_1092101 = 1092101;
    public static final int CODE_1092110 = 1092110;
    public static final int CODE_1092111 = 1092111;
    public static final int CODE_1092120 = 1092120;
    public static final int CODE_1092301 = 1092301;
    public static final int CODE_1092302 = 1092302;
    public static final int CODE_1092303 = 1092303;
    public static final int CODE_1092400 = 1092400;
    public static final int CODE_1092502 = 1092502;
    public static final int CODE_1104101 = 1104101;
    public static final int CODE_1104103 = 1104103;
    public static final int CODE_1104110 = 1104110;
    public static final int CODE_1104111 = 1104111;
    public static final int CODE_1104120 = 1104120;
    public static final int CODE_1104201 = 1104201;
    public static final int CODE_1104202 = 1104202;
    public static final int CODE_1104203 = 1104203;
    public static final int CODE_1104301 = 1104301;
    public static final int CODE_1104302 = 1104302;
    public static final int CODE_1104303 = 1104303;
    public static final int CODE_1104400 = 1104400;
    public static final int CODE_1104410 = 1104410;
    public static final int CODE_1104411 = 1104411;
    public static final int CODE_1104420 = 1104420;
    public static final int CODE_1104430 = 1104430;
    public static final int CODE_1104440 = 1104440;
    public static final int CODE_1104450 = 1104450;
    public static final int CODE_1104502 = 1104502;
    public static final int CODE_1104600 = 1104600;
    public static final int CODE_1104610 = 1104610;

    // ---- 初始化相关 ----
    public static final String INIT_EVENT = "ad_sdk_init";
    public static final String INIT_REQUEST_EVENT = "ad_sdk_init_request";
    public static final String INIT_REQUEST_SUCCESS_EVENT = "ad_sdk_init_request_result_succ";
    public static final String INIT_REQUEST_FAILED_EVENT = "ad_sdk_init_request_result_failed";

    /** SDK 版本号 */
    public static final String SDK_VERSION = "3.2.1";

    /**
     * When not empty, DeviceInfo2 takes it as the channel id ahead of the meta-data.
     */
    public static String channelIdOverride = "";

    /**
     * Must stay declared above initUrl and adUrl, because static fields initialise in text order;
     * moved below them, both URLs would be built from null and read "null/init" and "null/ad".
     */
    private static String currentHost = PRODUCTION_HOST;
    /**
     * Before any loadHost call these point at the production host, matching the initial
     * currentHost.
     */
    public static String initUrl = currentHost + "/init";
    public static String adUrl = currentHost + "/ad";

    /** 保存 host：生产域名存 "2"，测试域名存 "1"，空串存 "0"，其它存原值 */
    public static void reportHost(Context context, String responseHost, String fallbackHost) {
        String value;
        // Nothing is saved when configEnabled is false or when context is null.
        if (configEnabled && context != null) {
            // A null or empty response host saves fallbackHost unchanged, so the fallback must
            // itself be a code or a full host string that loadHost can read back.
            if (!TextUtils.isEmpty(responseHost)) {
                // Hosts are matched by exact string, so a host with a trailing slash or another
                // scheme is stored verbatim rather than as a code.
                if (responseHost.equals(PRODUCTION_HOST)) {
                    value = "2";
                } else if (responseHost.equals(TEST_HOST)) {
                    value = "1";
                } else if (responseHost.equals(EMPTY_HOST)) {
                    value = "0";
                } else {
                    // Any other host is stored as it is; because it is longer than one character,
                    // loadHost later treats it as a literal host rather than a code.
                    value = "" + responseHost;
                }
                AdConfigStore.saveHostValue(context, value);
            } else {
                AdConfigStore.saveHostValue(context, fallbackHost);
            }
        }
    }


    public static String getHost() {
        // currentHost is still set while configEnabled is false; callers simply see an empty
        // string in that case.
        return configEnabled ? currentHost : "";
    }

    public static void loadHost(Context context) {
        if (configEnabled) {
            String hostValue = AdConfigStore.loadHostValue(context);
            // Two or more characters mean a full host saved by reportHost and used directly;
            // exactly one character is a code.
            if (hostValue.length() > 1) {
                currentHost = hostValue;
            } else if (hostValue.length() > 0) {
                // A single non-digit character makes Integer.parseInt throw NumberFormatException
                // out of loadHost. Digits other than 0, 1 or 2 leave currentHost unchanged, and so
                // does an empty stored value.
                switch (Integer.parseInt(hostValue)) {
                    case 0: currentHost = EMPTY_HOST;       break;
                    case 1: currentHost = TEST_HOST;         break;
                    case 2: currentHost = PRODUCTION_HOST;   break;
                }
            }
            // Example: a stored "0" sets EMPTY_HOST above, which this check turns into TEST_HOST,
            // so codes 0 and 1 end at the same host.
            if (TextUtils.isEmpty(currentHost)) {
                currentHost = TEST_HOST;
            }
            // Both URLs are rebuilt here because they were concatenated once and do not follow
            // currentHost by themselves.
            initUrl = currentHost + "/init";
            adUrl = currentHost + "/ad";
        } else if (useProductionHost) {
            currentHost = PRODUCTION_HOST;
            initUrl = currentHost + "/init";
            adUrl = currentHost + "/ad";
        } else {
            currentHost = TEST_HOST;
            initUrl = currentHost + "/init";
            adUrl = currentHost + "/ad";
        }
    }
}
