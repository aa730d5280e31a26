/*
 * Caches device and app attributes for ad requests across the whole process. Nearly all fields are
 * static and filled by init, which fetches a field only while it is still empty (or 0 or -1 for
 * the numeric ones), so a value once found is kept. The to*Json methods copy these fields into
 * JSONObjects: base app info, the same with a caller-given key, device and request info with a
 * request time id and retry count, and location. init must run first, or the JSON carries the
 * defaults. Since the fields are static, every instance sees the same data.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2 {
    private static DeviceInfo2 instance;
    private static String sdkVersion = "";
    private static String channelId = "";
    private static String appKey = "";
    private static String appName = "";
    private static String appPackage = "";
    private static String appVersionName = "";
    private static String udid = "";
    private static String deviceId = "";
    private static String deviceNo = "";
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static float screenDensity = 0;
    private static float screenDpi = 0;
    private static String deviceManufacturer = "";
    private static String deviceType = "";
    private static int networkType = 0;
    private static String packageName = "";
    private static String osVersion = "";
    private static String imei = "";
    private static String iccid = "";
    private static String imsi = "";
    private static String deviceLanguage = "";
    /**
     * -1 marks the operator as not yet fetched, just as 0 does for networkType and screenWidth, so
     * a real 0 result is fetched again on every init.
     */
    private static int operator = -1;
    private static String osName = "android";
    private static String macAddress = "";
    private static String productKey = "";
    /**
     * Starts at 1 and changes only through setRequestType; being static, the value is shared
     * process-wide.
     */
    private static int requestType = 1;
    private static String longitude = "";
    private static String latitude = "";
    private String locationProvider;
    private LocationManager locationManager;
    private Location lastLocation;

    public static synchronized DeviceInfo2 getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo2();
        }
        return instance;
    }

    /**
     * Among enabled providers, GPS is preferred over network; if neither is enabled,
     * locationProvider keeps its earlier value.
     */
    public void initLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providerList = locationManager.getProviders(true);
        if (providerList.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }
    }

    public void init(Context context) {
        if (!AppUtils.isNotEmpty(sdkVersion)) {
            // The same version literal appears in AdStatReporter.trackSdkInit.
            sdkVersion = "3.2.1";
        }
        if (!AppUtils.isNotEmpty(imei)) {
            imei = DeviceInfo.getImei(context);
            // A null result is stored as "", which still counts as empty, so the next init asks
            // again.
            if (imei == null) {
                imei = "";
            }
        }
        // If either coordinate is missing, both are refreshed. A fresh fix is also saved to
        // AdConfigStore, and without one the saved values are used, so a fix from an earlier run
        // can fill them. If the saved values are empty too, the next init tries again.
        if (!AppUtils.isNotEmpty(longitude) || !AppUtils.isNotEmpty(latitude)) {
            initLocation(context);
            if (lastLocation != null) {
                longitude = String.valueOf(lastLocation.getLongitude());
                latitude = String.valueOf(lastLocation.getLatitude());
                AdConfigStore.saveLongitude(context, longitude);
                AdConfigStore.saveLatitude(context, latitude);
            } else {
                longitude = AdConfigStore.getLongitude(context);
                latitude = AdConfigStore.getLatitude(context);
            }
        }
        if (!AppUtils.isNotEmpty(udid)) {
            udid = AppUtils.getAdId(context);
        }
        if (!AppUtils.isNotEmpty(deviceId)) {
            deviceId = DeviceInfo.getDeviceId(context);
        }
        if (!AppUtils.isNotEmpty(deviceNo)) {
            deviceNo = DeviceInfo.getDeviceNo(context);
        }
        if (!AppUtils.isNotEmpty(iccid)) {
            iccid = DeviceInfo.getIccid(context);
            if (iccid == null) {
                iccid = "";
            }
        }
        if (!AppUtils.isNotEmpty(imsi)) {
            imsi = SmsHelper.getImsi(context);
            if (imsi == null) {
                imsi = "";
            }
        }
        if (!AppUtils.isNotEmpty(channelId)) {
            channelId = resolveChannelId(context);
        }
        if (!AppUtils.isNotEmpty(appKey)) {
            appKey = resolveAppKey(context);
        }
        if (!AppUtils.isNotEmpty(deviceManufacturer)) {
            deviceManufacturer = DeviceInfo.getManufacturer();
        }
        if (!AppUtils.isNotEmpty(deviceType)) {
            deviceType = DeviceInfo.getModel();
        }
        if (networkType == 0) {
            networkType = NetworkUtils.getNetworkType(context);
        }
        if (!AppUtils.isNotEmpty(deviceLanguage)) {
            deviceLanguage = context.getResources().getConfiguration().locale.getLanguage();
        }
        if (operator == -1) {
            operator = DeviceInfo.getOperator(context);
        }
        // Only width is tested, but all four metrics are filled together. They keep the values
        // from the first call even if the orientation changes later.
        if (screenWidth == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            screenDensity = metrics.density;
            screenDpi = metrics.densityDpi;
        }
        if (!AppUtils.isNotEmpty(osVersion)) {
            osVersion = DeviceInfo.getOsVersion();
        }
        if (!AppUtils.isNotEmpty(packageName)) {
            // packageName and appPackage always get the same value; both are set here.
            packageName = context.getPackageName();
            appPackage = context.getPackageName();
        }
        if (!AppUtils.isNotEmpty(appName)) {
            appName = AppUtils.getAppLabel(context);
        }
        if (!AppUtils.isNotEmpty(productKey)) {
            productKey = resolveProductKey(context);
        }
        if (!AppUtils.isNotEmpty(macAddress)) {
            macAddress = NetworkUtils.getMacAddress(context);
        }
    }

    /**
     * Takes the cached appKey first, then the manifest meta-data BRIDETRA_AD_APPKEY; if that is
     * null or "", the result is a second read of the same entry.
     */
    private String resolveAppKey(Context context) {
        String localAppKey = "";
        if (AppUtils.isNotEmpty(appKey)) {
            localAppKey = appKey;
        } else {
            String metaData = AppUtils.getMetaDataString(context, "BRIDETRA_AD_APPKEY");
            if (metaData != null && !metaData.equals("")) {
                localAppKey = metaData;
            } else {
                localAppKey = AppUtils.getMetaDataString(context, "BRIDETRA_AD_APPKEY");
            }
        }
        return localAppKey;
    }

    /**
     * Uses the same lookup as resolveAppKey but does not store the result, so it can be called
     * before init, as AdStatReporter.trackSdkInit does.
     */
    public String getAppKey(Context context) {
        String localAppKey = "";
        if (AppUtils.isNotEmpty(appKey)) {
            localAppKey = appKey;
        } else {
            String metaData = AppUtils.getMetaDataString(context, "BRIDETRA_AD_APPKEY");
            if (metaData != null && !metaData.equals("")) {
                localAppKey = metaData;
            } else {
                localAppKey = AppUtils.getMetaDataString(context, "BRIDETRA_AD_APPKEY");
            }
        }
        return localAppKey;
    }

    /**
     * The order is the cached value, then AdHostConfig.channelIdOverride, then the
     * BRIDETRA_AD_CHANNELID meta-data; a meta-data value of "0" counts as unset. For example, an
     * override of "abc" wins over any manifest value.
     */
    private String resolveChannelId(Context context) {
        String localChannelId = "";
        if (AppUtils.isNotEmpty(channelId)) {
            localChannelId = channelId;
        } else if (AppUtils.isNotEmpty(AdHostConfig.channelIdOverride)) {
            localChannelId = AdHostConfig.channelIdOverride;
        } else {
            String metaData = AppUtils.getMetaDataString(context, "BRIDETRA_AD_CHANNELID");
            if (metaData != null && !metaData.equals("0")) {
                localChannelId = metaData;
            } else {
                localChannelId = AppUtils.getMetaDataString(context, "BRIDETRA_AD_CHANNELID");
            }
        }
        return localChannelId;
    }

    /**
     * Follows the channel id pattern without an override step: the cached value, then the
     * BRIDETRA_AD_PRODUCT_KEY meta-data, where "0" counts as unset.
     */
    private String resolveProductKey(Context context) {
        String localProductKey = "";
        if (AppUtils.isNotEmpty(productKey)) {
            localProductKey = productKey;
        } else {
            String metaData = AppUtils.getMetaDataString(context, "BRIDETRA_AD_PRODUCT_KEY");
            if (metaData != null && !metaData.equals("0")) {
                localProductKey = metaData;
            } else {
                localProductKey = AppUtils.getMetaDataString(context, "BRIDETRA_AD_PRODUCT_KEY");
            }
        }
        return localProductKey;
    }

    /**
     * 转化为用于拉取广告的基础信息
     */
    public JSONObject toBaseJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ourVersion", sdkVersion);
            json.put("channelId", channelId);
            json.put("appName", appName);
            json.put("appPackage", appPackage);
            json.put("key", appKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The same fields as toBaseJson, except that "key" holds the caller's key instead of the
     * cached appKey.
     */
    public JSONObject toJsonWithKey(String key) {
        JSONObject json = new JSONObject();
        try {
            json.put("ourVersion", sdkVersion);
            json.put("channelId", channelId);
            json.put("appName", appName);
            json.put("appPackage", appPackage);
            json.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Combines the cached device fields with the caller's request time id and retry count; screen
     * density and dpi go in as floats.
     */
    public JSONObject toRequestJson(long requestTimeId, int retryCount) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceID", deviceId);
            json.put("deviceNo", deviceNo);
            json.put("screenWidth", screenWidth);
            json.put("screenHeight", screenHeight);
            json.put("screenDensity", screenDensity);
            json.put("screenDpi", screenDpi);
            json.put("deviceManufacturer", deviceManufacturer);
            json.put("deviceType", deviceType);
            json.put("network", networkType);
            json.put("packageName", packageName);
            json.put("osVersion", osVersion);
            json.put("imei", imei);
            json.put("iccid", iccid);
            json.put("imsi", imsi);
            json.put("deviceLanguage", deviceLanguage);
            json.put("operator", operator);
            json.put("os", osName);
            json.put("mac", macAddress);
            json.put("udid", udid);
            json.put("request_time_id", requestTimeId);
            json.put("retry", retryCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Both coordinates are strings, and either may be "" when no fix or saved value was found.
     */
    public JSONObject toLocationJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("lon", longitude);
            json.put("lat", latitude);
            Logger.log(DeviceInfo2.class, "location  lon:" + longitude + " lat:" + latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setReserved(int reservedId) {

    }

    public int getAdType() {
        return 0;
    }

    public String getProductKey(){
        return productKey;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int type) {
        requestType = type;
    }
}
