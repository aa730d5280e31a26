/*
 * Read-only view over the init response's data object. Each getter reads its key on demand with
 * the opt methods, so a missing key yields 0, an empty string or null instead of throwing.
 */
package com.bridetra.alone.ssp.ad;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化接口返回的配置（响应的 data 部分），字段名与 getter 同名：
 * sdkStatus, initStatus, oneKeyToken, keepTimes（秒）, channels（渠道开关，1 为开）,
 * keys（渠道 key 与统计 id，按名字保存）, timeouts（各渠道超时，毫秒）。
 */
public class DspConfig {

    private final JSONObject json;

    public DspConfig(JSONObject json) {
        this.json = json;
    }

    public int getSdkStatus() {
        return json.optInt("sdkStatus");
    }

    public int getInitStatus() {
        return json.optInt("initStatus");
    }

    public String getOneKeyToken() {
        return json.optString("oneKeyToken");
    }

    /**
     * 播放时长（秒）；没有时为空数组
     */
    public JSONArray getKeepTimes() {
        JSONArray times = json.optJSONArray("keepTimes");
        // Only keepTimes is defaulted, to an empty array, so callers can iterate it directly.
        // channels, keys and timeouts still return null when their key is absent.
        return times == null ? new JSONArray() : times;
    }

    public JSONObject getChannels() {
        return json.optJSONObject("channels");
    }

    public JSONObject getKeys() {
        return json.optJSONObject("keys");
    }

    public JSONObject getTimeouts() {
        return json.optJSONObject("timeouts");
    }
}
