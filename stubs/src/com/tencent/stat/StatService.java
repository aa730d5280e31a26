/*
 * Stand-in for Tencent's analytics (MTA) SDK: trackCustomKVEvent only records the event as a log line
 * with its name and properties; nothing is sent anywhere.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    private static final String TAG = "StatService";

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i(TAG, "event " + eventId + " " + properties);
    }
}
