/*
 * Reads the SIM's subscriber id through TelephonyManager and returns null when the phone-state
 * permission is missing.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息。
 */
public class SmsHelper {

    /**
     * 返回 IMSI，没有权限或读不到时返回 null
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
