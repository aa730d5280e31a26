/*
 * Plain get/set bean saved with Java serialization. Two setters accept JSONArray and store
 * String.valueOf of it, so getClkTrack and getImpTrack hand back JSON text that callers parse
 * again. The other tracking fields are set from strings the caller has already prepared. Several
 * fields have only a setter in this class.
 */
package com.bridetra.alone.ssp.data;

import org.json.JSONArray;

import java.io.Serializable;

/**
 * 已缓存激励视频的描述，序列化保存到数据目录。
 * 监测链接以字符串保存，因为 JSONArray 不能序列化。
 */
public class VideoData implements Serializable {
    /**
     * Fixed at 1 so saved objects keep loading after compatible edits. Changing it makes objects
     * saved earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    // 视频地址，也是缓存key
    private String filepath;
    private String bidId;
    // 1 跳转，2 浏览器，3 deeplink
    private int clickThrut;
    // 点击监测
    private String clkTrack;
    private String deepLink;
    /**
     * Unlike clkTrack and impTrack, curls and nurls are taken as ready-made strings and stored
     * unchanged.
     */
    private String curls;
    // 2 横屏
    private int direction;
    // 曝光监测
    private String impTrack;
    // 落地页地址
    private String jumpAction;
    private String nurls;
    private String resUrl;
    private String apk;
    private String des;
    /**
     * Start and finish play tracking also arrive as strings, so the caller chooses their
     * serialized form.
     */
    private String finishPlayTrack;
    private String startPlayTrack;
    private String title;
    private String htmlCode;
    // 1 html 落地页，2 图片落地页
    private int videoPageType;

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public int getClickThrut() {
        return clickThrut;
    }

    public void setClickThrut(int clickThrut) {
        this.clickThrut = clickThrut;
    }

    public String getClkTrack() {
        return clkTrack;
    }

    public void setClkTrack(JSONArray clkTrack) {
        // String.valueOf turns a null array into the four-letter text "null" rather than null, so
        // readers have to treat that text as no urls.
        this.clkTrack = String.valueOf(clkTrack);
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setCurls(String curls) {
        this.curls = curls;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getImpTrack() {
        return impTrack;
    }

    public void setImpTrack(JSONArray impTrack) {
        this.impTrack = String.valueOf(impTrack);
    }

    public String getJumpAction() {
        return jumpAction;
    }

    public void setJumpAction(String jumpAction) {
        this.jumpAction = jumpAction;
    }

    public void setNurls(String nurls) {
        this.nurls = nurls;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getFinishPlayTrack() {
        return finishPlayTrack;
    }

    public void setFinishPlayTrack(String finishPlayTrack) {
        this.finishPlayTrack = finishPlayTrack;
    }

    public String getStartPlayTrack() {
        return startPlayTrack;
    }

    public void setStartPlayTrack(String startPlayTrack) {
        this.startPlayTrack = startPlayTrack;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHtmlCode() {
        return htmlCode;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public int getVideoPageType() {
        return videoPageType;
    }

    public void setVideoPageType(int videoPageType) {
        this.videoPageType = videoPageType;
    }
}
