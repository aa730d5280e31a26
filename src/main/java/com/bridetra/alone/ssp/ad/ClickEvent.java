package com.bridetra.alone.ssp.ad;

import org.json.JSONArray;

/**
 * 点击上报信息。
 */
public class ClickEvent {
    // 广告id
    public String adId;
    // 点击监测链接，CallbackTask 逐个请求
    public JSONArray callbackUrls;
}
