/*
 * Answers connectivity questions from the active NetworkInfo: whether any connection is up,
 * whether it is WiFi, and a coarse generation number for mobile links. It also reads the WiFi MAC
 * address. All three connectivity methods go through activeNetwork, so no network yields false or
 * 0 in each of them.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具。
 */
public class NetworkUtils {

    /**
     * 当前有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // must come before isConnected.
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的是 WiFi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 网络类型：0 未知/无网络，1 WiFi，2 2G，3 3G，4 4G，5 5G
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Ethernet, Bluetooth, VPN and other non-mobile types report 0, the same value as no
        // network at all.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        // Subtypes are grouped by radio generation: HSPAP (HSPA+) and EHRPD count as 3G, LTE as 4G
        // and NR as 5G. Any unlisted subtype, NETWORK_TYPE_UNKNOWN included, returns 0.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * WiFi 网卡的 MAC 地址（Android 6 起系统固定返回 02:00:00:00:00:00）
     */
    public static String getMacAddress(Context context) {
        // The WiFi service is looked up on the application context, not on the caller's context.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        // With no connection info the result is null rather than an empty string.
        return info == null ? null : info.getMacAddress();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
