/*
 * Plain mutable bean holding one ad slot's request settings: position, kind, orientation, seat id,
 * request time, optional data and click filters, a VideoClick callback and a display mode. Every
 * int starts at 0 until set, and the field notes give 0 the meaning "no preference" for the two
 * filters.
 */
package com.bridetra.alone.ssp.entity;

import com.bridetra.alone.ssp.VideoClick;

/**
 * 广告位请求信息，由接入方填写。
 */
public class ViewEntity {
    // 广告位置：2 开屏/顶部 banner，4 底部，6 视频
    private int postion;
    // 广告类型：0 banner，1 插屏，2 开屏，4 视频
    private int type;
    // 屏幕方向：2 横屏
    private int direction;
    // 广告站点id
    private int seatId;
    // 请求时间戳
    private long requestTime;
    // 高级接口：指定数据类型，0 不指定
    private int adDataType;
    // 高级接口：指定点击类型，0 不指定
    private int adDataClick;
    // 点击/结果回调
    private VideoClick videoClick;
    // 展示方式：0 banner 弹窗，1 插屏，2 全屏倒计时
    private int state;

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    /**
     * No unit or clock is enforced; the caller's value is stored as given.
     */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getAdDataType() {
        return adDataType;
    }

    public void setAdDataType(int adDataType) {
        this.adDataType = adDataType;
    }

    public int getAdDataClick() {
        return adDataClick;
    }

    public void setAdDataClick(int adDataClick) {
        this.adDataClick = adDataClick;
    }

    public void setVideoClick(VideoClick videoClick) {
        this.videoClick = videoClick;
    }

    public int getState() {
        return state;
    }

    /**
     * No range check is made, so values outside the noted 0 to 2 are stored unchanged.
     */
    public void setState(int state) {
        this.state = state;
    }
}
