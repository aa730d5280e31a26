package com.bridetra.alone.ssp.ad;

import org.json.JSONArray;

/**
 * 曝光上报信息。
 */
public class AdTrackInfo {
    // 曝光监测链接（ViewData.getImpTrack），CallbackTask 逐个请求
    public JSONArray callbackUrls;
    // 竞价成功通知链接
    public JSONArray nurls;
    // 广告id（ViewData.getBidId）
    public String adId;
}
