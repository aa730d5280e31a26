package com.bridetra.alone.ssp.listener;

/**
 * 初始化结果回调。
 */
public interface InitListener {
    /**
     * @param code 0 成功，11001 初始化返回信息异常
     */
    void onBack(int code, String msg);
}
