/*
 * Stores a list of integers as one comma-joined string under a single key in AdConfigStore's
 * preferences, and parses it back. Each save replaces the whole list.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 播放时长（毫秒）列表，存在 AdConfigStore 的文件里，以逗号分隔。
 */
public class KeepTimeConfig {

    private static final String KEY = "keep_times";

    public static void saveKeepTimes(Context context, ArrayList<Integer> millis) {
        // apply writes asynchronously. An empty list is stored as an empty string, which
        // getKeepTimes reads back as an empty list.
        AdConfigStore.prefs(context).edit().putString(KEY, TextUtils.join(",", millis)).apply();
    }

    /** 保存的播放时长（毫秒）；没有时为空列表 */
    public static ArrayList<Integer> getKeepTimes(Context context) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        String value = AdConfigStore.prefs(context).getString(KEY, "");
        if (!TextUtils.isEmpty(value)) {
            for (String s : value.split(",")) {
                // parseInt throws on any non-numeric piece, so the stored value has to come from
                // saveKeepTimes.
                list.add(Integer.parseInt(s));
            }
        }
        return list;
    }
}
