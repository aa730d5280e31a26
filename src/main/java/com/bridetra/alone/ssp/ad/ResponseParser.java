/*
 * Turns response text into an AdResponse that holds the code and either a DspConfig or a ViewData,
 * reads the msg field, and wraps an apk object. The two parsers differ only in which slot of
 * AdResponse receives the data object. Both return null for text that is not a JSON object.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;

import com.bridetra.alone.ssp.data.ViewData;

import org.json.JSONObject;

/**
 * 解析接口返回（已由 ApiRequester.postJson 解密）：{"code":0,"msg":"...","data":{...}}
 */
public class ResponseParser {

    /**
     * init 响应，data 为 DspConfig；不是 JSON 时返回 null
     */
    public static AdResponse parseResponse(Context context, String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONObject data = json.optJSONObject("data");
            // A missing code becomes -1, so an absent code never equals 0. A missing data object
            // leaves the config slot null.
            return new AdResponse(json.optInt("code", -1), data == null ? null : new DspConfig(data), null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 广告响应，data 为 ViewData；不是 JSON 时返回 null
     */
    public static AdResponse parseResponseData(String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONObject data = json.optJSONObject("data");
            // The same shape as parseResponse, but data fills the ViewData slot and the config
            // slot stays null.
            return new AdResponse(json.optInt("code", -1), null, data == null ? null : new ViewData(data));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 响应中的 msg；不是 JSON 时返回原文
     */
    public static String parseMessage(String text) {
        try {
            return new JSONObject(text).optString("msg");
        } catch (Exception e) {
            // On failure the raw text is returned, so a plain-text error body still reaches the
            // caller. A JSON body without msg gives an empty string.
            return text;
        }
    }

    public static AdApkEntity parseGameInfo(JSONObject apk) {
        return apk == null ? null : new AdApkEntity();
    }
}
