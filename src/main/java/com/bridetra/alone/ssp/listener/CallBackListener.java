package com.bridetra.alone.ssp.listener;

/**
 * 视频/激励视频回调，由接入方实现。
 */
public abstract class CallBackListener {
    // 已经回调过结果，防止重复回调
    public boolean hadReturned;
    // 已经切换到其他广告商重试
    public boolean hadRetry;

    /**
     * 视频已缓存，可以播放
     */
    public abstract void onReady();

    /**
     * Failure carrying a text message, alongside onFailed, which carries a code.
     */
    public abstract void onFailMsg(String msg);

    /**
     * 播放完成（发放奖励）
     */
    public abstract void onComplete();

    /**
     * @param type 1 关闭，2 点击
     */
    public abstract void onClick(int type);

    /**
     * @param code 失败码，如 11004 超时，10100 视图异常
     */
    public abstract void onFailed(int code);
}
