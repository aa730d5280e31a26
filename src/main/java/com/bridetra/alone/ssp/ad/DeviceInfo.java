/*
 * Reads device and SIM identifiers through TelephonyManager, Settings.Secure and Build, and maps
 * the SIM's operator code to a small carrier number. The IMEI and SIM serial readers catch a
 * missing phone-state permission and return null. The other methods return whatever their platform
 * call gives.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 手机信息（PhoneUtil）。读电话状态的方法在没有权限时返回 null。
 */
public class DeviceInfo {

    /**
     * IMEI，没有权限或读不到时返回 null
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * 设备id：Settings.Secure.ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 设备序列号：Build.SERIAL（Android 8 起为 "unknown"）
     */
    public static String getDeviceNo(Context context) {
        return Build.SERIAL;
    }

    /**
     * SIM 卡序列号，没有权限或读不到时返回 null
     */
    public static String getIccid(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 运营商：1 移动，2 联通，3 电信，0 其他，-1 无 SIM 卡信息
     */
    public static int getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC+MNC digits. An empty string means the SIM is not
        // ready or absent, and that maps to -1.
        String op = tm.getSimOperator();
        if (op == null || op.length() == 0) {
            return -1;
        }
        // The match is on the whole code string, so any code not listed falls through to 0. A
        // foreign SIM's code is one such case.
        switch (op) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }
}
