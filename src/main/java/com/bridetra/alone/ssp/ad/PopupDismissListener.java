/*
 * One no-argument callback, fired when a popup is dismissed.
 */
package com.bridetra.alone.ssp.ad;

/**
 * 视频落地页的回调：落地页弹窗关闭时通知。
 */
public interface PopupDismissListener {

    void onPopupDismissed();
}
