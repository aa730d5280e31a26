/*
 * Keeps the SDK's persistent settings in one private SharedPreferences file, written by two save
 * overloads and read back by getters that fall back to defaults. The DspConfig overload flattens
 * the init response's channel, key and timeout objects into entries; the ViewData overload records
 * the app and slot keys carried by a served ad for its dsp. Getters read those names back: string
 * lookups give "" when absent, channels default to off and timeouts to DEFAULT_TIMEOUT_MS. Writes
 * use apply(), so later reads in the same process see them at once while the disk write happens in
 * the background.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.alone.ssp.data.ViewData;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 保存初始化配置与广告商 key（SharedPreferences，一个文件）。
 * 渠道开关存为 "channel_<dsp>"，超时存为 "timeout_<tag>"，key 与统计 id 按原名保存。
 */
public class AdConfigStore {

    /**
     * Package-private so other classes in this package can open the same file through prefs().
     */
    static final String PREFS_NAME = "bridetra_ad_config";

    /** 没有配置超时时使用的默认值（毫秒） */
    public static final long DEFAULT_TIMEOUT_MS = 5000;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存 init 配置：渠道开关、各渠道 key、统计 id、各渠道超时
     */
    public static void save(Context context, DspConfig config) {
        // One editor covers all three groups and a single apply; entries absent from this config
        // keep their old values, since nothing is removed.
        SharedPreferences.Editor editor = prefs(context).edit();
        JSONObject channels = config.getChannels();
        if (channels != null) {
            for (Iterator<String> it = channels.keys(); it.hasNext(); ) {
                String dsp = it.next();
                // Only the value 1 enables a channel: {"tt":1,"guangd":0} stores channel_tt true
                // and channel_guangd false, and 2 or a non-numeric value also stores false.
                editor.putBoolean("channel_" + dsp, channels.optInt(dsp) == 1);
            }
        }
        JSONObject keys = config.getKeys();
        if (keys != null) {
            for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
                String key = it.next();
                // Keys are stored under their own names, sharing the namespace with fixed entries
                // such as "host"; the fixed-name getters below, e.g. getYumiBannerId, read what
                // this loop writes.
                editor.putString(key, keys.optString(key));
            }
        }
        JSONObject timeouts = config.getTimeouts();
        if (timeouts != null) {
            for (Iterator<String> it = timeouts.keys(); it.hasNext(); ) {
                String tag = it.next();
                // {"GDblock":3000} stores timeout_GDblock = 3000; a non-numeric value stores 0,
                // not DEFAULT_TIMEOUT_MS.
                editor.putLong("timeout_" + tag, timeouts.optLong(tag));
            }
        }
        editor.apply();
    }

    /**
     * 保存广告返回的广告商 key：dspKey 为应用 id，dspId 为该广告类型的广告位 id（原样保存，空值也保存）。
     * adType：0 banner，1 插屏(block)，2 开屏(splash)，3 原生(native)，4 视频(video)，5 视频插屏(fullscreen_block_video)
     */
    public static void save(Context context, ViewData data, int adType) {
        String prefix;
        // Example: dsp "tt" with adType 4 writes tt_app_key = dspKey and tt_video_key = dspId; any
        // dsp other than the three named writes nothing.
        if ("guangd".equals(data.getDsp())) {
            prefix = "gd_";
        } else if ("tt".equals(data.getDsp())) {
            prefix = "tt_";
        } else if ("hemedia".equals(data.getDsp())) {
            // For hemedia only the app key is saved and adType is ignored, so no slot key is
            // written.
            prefs(context).edit().putString("hm_app_key", data.getDspKey()).apply();
            return;
        } else {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putString(prefix + "app_key", data.getDspKey());
        // An adType outside 0 to 5 still writes the app key but no slot key.
        String slot = slotName(adType);
        if (slot != null) {
            editor.putString(prefix + slot + "_key", data.getDspId());
        }
        editor.apply();
    }

    private static String slotName(int adType) {
        switch (adType) {
            case 0: return "banner";
            case 1: return "block";
            case 2: return "splash";
            case 3: return "native";
            case 4: return "video";
            case 5: return "fullscreen_block_video";
            default: return null;
        }
    }

    /** 渠道是否开启（guangd, tt, hemedia）；没有配置时为关 */
    public static boolean isChannelEnabled(Context context, String dsp) {
        return prefs(context).getBoolean("channel_" + dsp, false);
    }

    /** 按名字取 key；没有时为 "" */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** 渠道超时（毫秒），tag 如 GDblock, TTvideo, HC；没有配置时为 DEFAULT_TIMEOUT_MS */
    public static long getTimeoutMs(Context context, String tag) {
        return prefs(context).getLong("timeout_" + tag, DEFAULT_TIMEOUT_MS);
    }

    /** 合媒的应用 key */
    public static String getAppKey(Context context) {
        return getString(context, "hm_app_key");
    }

    /**
     * In this class, each fixed-name getter reads an entry that only the keys loop of the
     * DspConfig save writes, so it returns "" until an init config has carried that key.
     */
    public static String getWanzhuanStartId(Context context) {
        return getString(context, "wanzhuan_start_id");
    }

    public static String getWanzhuanResultId(Context context) {
        return getString(context, "wanzhuan_result_id");
    }

    public static String getWanzhuanInitId(Context context) {
        return getString(context, "wanzhuan_init_id");
    }

    public static String getWanzhuanVideoId(Context context) {
        return getString(context, "wanzhuan_video_id");
    }

    public static String getYumiBannerId(Context context) {
        return getString(context, "yumi_banner_id");
    }

    public static String getYumiStartId(Context context) {
        return getString(context, "yumi_start_id");
    }

    public static String getYumiResultId(Context context) {
        return getString(context, "yumi_result_id");
    }

    public static String getYumiBlockId(Context context) {
        return getString(context, "yumi_block_id");
    }

    public static String getYumiInitId(Context context) {
        return getString(context, "yumi_init_id");
    }

    public static String getYumiVideoId(Context context) {
        return getString(context, "yumi_video_id");
    }

    public static String getLanmeiId(Context context) {
        return getString(context, "lanmei_id");
    }

    public static String getHemediaId(Context context) {
        return getString(context, "hemedia_id");
    }

    /** 保存 host（AdHostConfig.reportHost） */
    public static void saveHostValue(Context context, String value) {
        prefs(context).edit().putString("host", value).apply();
    }

    /** 保存的 host；没有时为 "" */
    public static String loadHostValue(Context context) {
        return prefs(context).getString("host", "");
    }

    /**
     * Coordinates are kept as the caller's strings, unparsed, and read back as "" when never
     * saved.
     */
    public static void saveLongitude(Context context, String longitude) {
        prefs(context).edit().putString("longitude", longitude).apply();
    }

    public static String getLongitude(Context context) {
        return prefs(context).getString("longitude", "");
    }

    public static void saveLatitude(Context context, String latitude) {
        prefs(context).edit().putString("latitude", latitude).apply();
    }

    public static String getLatitude(Context context) {
        return prefs(context).getString("latitude", "");
    }
}
