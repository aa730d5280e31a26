/*
 * Static Context helpers: a null-or-empty string test, a manifest meta-data lookup, the ad device
 * id taken from DeviceInfo, and the app label.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用信息与字符串工具。
 */
public class AppUtils {

    public static boolean isNotEmpty(String s) {
        // Whitespace counts as content: " " is not empty.
        return s != null && s.length() > 0;
    }

    /**
     * 读取 Manifest 中 application 下的 meta-data，没有时返回 null。
     * 数字值（如 android:value="123"）也按字符串返回。
     */
    public static String getMetaDataString(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            // Bundle.get returns the typed value, and String.valueOf turns an integer 123 into
            // "123"; the null check keeps a missing name from becoming the string "null".
            Object value = metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives the same null as missing meta-data, so callers cannot tell
            // the two apart.
            return null;
        }
    }

    /**
     * 广告用设备标识（udid）：与 DeviceInfo.getDeviceId 相同的 ANDROID_ID
     */
    public static String getAdId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    /**
     * 应用名
     */
    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
