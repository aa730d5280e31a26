package com.bridetra.alone.ssp.listener;

import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * banner、插屏、开屏、原生广告的结果回调，由接入方实现。
 */
public abstract class TimeOutListener {
    // 已经回调过结果，防止重复回调
    public boolean hadReturned;
    // 已经切换到其他广告商重试
    public boolean hadRetry;

    /**
     * @param code 失败码，如 11004 超时
     */
    public abstract void onFailed(int code);

    /**
     * @param id 广告id、广告位id或 ""
     */
    public abstract void onSuccess(String id);

    /**
     * @param type 1 关闭/跳过/超时，2 点击
     */
    public abstract void onClick(int type);

    /**
     * 自渲染广告数据，只有自渲染接入方需要重写。
     */
    public void onCustomAdLoaded(NativeADDataRef ref) {
    }
}
