/*
 * Immutable snapshot of one ad's data object. The constructor copies every known key once with opt
 * methods, so absent scalars become 0 or an empty string and absent objects or arrays become null.
 * Getters return the held values as they are. Editing a returned JSONArray or apk object therefore
 * changes what every holder of this ViewData sees.
 */
package com.bridetra.alone.ssp.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告数据（广告响应的 data 部分），JSON 字段名与 getter 同名（去掉 get，首字母小写）。
 */
public class ViewData {

    /**
     * All fields are final and set only in the constructor, so a new response needs a new
     * ViewData.
     */
    private final int btype;
    private final String bidId;
    private final String dsp;
    private final String dspId;
    private final String dspKey;
    private final String resUrl;
    private final String incentiveVideoUrl;
    private final int clickThrut;
    private final String jumpAction;
    private final String title;
    private final String subTitle;
    private final String des;
    private final String deepLink;
    private final JSONObject apk;
    private final String htmlCode;
    private final int showTime;
    private final int close;
    private final int close_postion;
    private final JSONArray impTrack;
    private final JSONArray nurls;
    private final JSONArray clkTrack;
    private final JSONArray curls;
    private final JSONArray finishPlayTrack;
    private final JSONArray startPlayTrack;
    private final int videoPageType;

    public ViewData(JSONObject json) {
        // optInt gives 0 for a missing btype, which getBtype lists as no ad. A data object without
        // the key therefore reads as empty.
        btype = json.optInt("btype");
        // optString returns "" for a missing key, so callers should test for emptiness rather than
        // for null.
        bidId = json.optString("bidId");
        dsp = json.optString("dsp");
        dspId = json.optString("dspId");
        dspKey = json.optString("dspKey");
        resUrl = json.optString("resUrl");
        incentiveVideoUrl = json.optString("incentiveVideoUrl");
        clickThrut = json.optInt("clickThrut");
        jumpAction = json.optString("jumpAction");
        title = json.optString("title");
        subTitle = json.optString("subTitle");
        des = json.optString("des");
        deepLink = json.optString("deepLink");
        // This is null when the key is absent or its value is not an object. parseGameInfo maps
        // that case to null.
        apk = json.optJSONObject("apk");
        htmlCode = json.optString("htmlCode");
        showTime = json.optInt("showTime");
        close = json.optInt("close");
        // The key keeps the response's spelling close_postion. Correcting it here would stop it
        // matching the server's field.
        close_postion = json.optInt("close_postion");
        // optJSONArray also returns null when the value is present but is not an array, for
        // example a single url string.
        impTrack = json.optJSONArray("impTrack");
        nurls = json.optJSONArray("nurls");
        clkTrack = json.optJSONArray("clkTrack");
        curls = json.optJSONArray("curls");
        finishPlayTrack = json.optJSONArray("finishPlayTrack");
        startPlayTrack = json.optJSONArray("startPlayTrack");
        videoPageType = json.optInt("videoPageType");
    }

    /** 素材类型：0 无广告，1 图片，2 gif，3 图文卡片，4 网页地址，5 html */
    public int getBtype() {
        return btype;
    }

    public String getBidId() {
        return bidId;
    }

    /** 广告商：bridetra, guangd, tt, hemedia ... */
    public String getDsp() {
        return dsp;
    }

    /** 广告商的广告位 id */
    public String getDspId() {
        return dspId;
    }

    /** 广告商的应用 id */
    public String getDspKey() {
        return dspKey;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getIncentiveVideoUrl() {
        return incentiveVideoUrl;
    }

    /** 点击方式：1 跳转，2 浏览器，3 deeplink */
    public int getClickThrut() {
        return clickThrut;
    }

    public String getJumpAction() {
        return jumpAction;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getDes() {
        return des;
    }

    public String getDeepLink() {
        return deepLink;
    }

    /** 下载信息，没有时为 null */
    public JSONObject getApk() {
        return apk;
    }

    public String getHtmlCode() {
        return htmlCode;
    }

    /** 倒计时秒数 */
    public int getShowTime() {
        return showTime;
    }

    /** 1 不显示关闭，2 "跳过" */
    public int getClose() {
        return close;
    }

    /** 关闭按钮位置：2 右上，3 左下，4 右下，其它左上 */
    public int getClose_postion() {
        return close_postion;
    }

    /** 曝光监测地址，没有时为 null（下同） */
    public JSONArray getImpTrack() {
        return impTrack;
    }

    public JSONArray getNurls() {
        return nurls;
    }

    public JSONArray getClkTrack() {
        return clkTrack;
    }

    public JSONArray getCurls() {
        return curls;
    }

    public JSONArray getFinishPlayTrack() {
        return finishPlayTrack;
    }

    public JSONArray getStartPlayTrack() {
        return startPlayTrack;
    }

    /** 视频落地页：1 html，2 图片 */
    public int getVideoPageType() {
        return videoPageType;
    }
}
