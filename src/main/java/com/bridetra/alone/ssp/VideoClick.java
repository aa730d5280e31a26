/*
 * Each callback only logs its argument under the "VideoClick" tag, so a subclass that overrides
 * none of them reports results to the log and nowhere else.
 */
package com.bridetra.alone.ssp;

import com.bridetra.alone.ssp.ad.Logger;

/**
 * 点击/结果回调的基类。AdSdk 继承它并把自己注册到 ViewEntity 上。
 */
public class VideoClick {

    /**
     * @param type 1 关闭，2 点击
     */
    public void onClick(int type) {
        Logger.logInfo("VideoClick", "onClick " + type);
    }

    public void onFailed(int failType) {
        Logger.logInfo("VideoClick", "onFailed " + failType);
    }

    public void onSuccess(String successMsg) {
        Logger.logInfo("VideoClick", "onSuccess " + successMsg);
    }
}
