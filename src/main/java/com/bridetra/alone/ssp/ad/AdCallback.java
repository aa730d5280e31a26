package com.bridetra.alone.ssp.ad;

/**
 * 第三方广告商回调：请求失败时让调用方换一个广告商重试。
 */
public interface AdCallback {
    /**
     * @param dsp 失败的广告商
     */
    void onRetry(String dsp);
}
