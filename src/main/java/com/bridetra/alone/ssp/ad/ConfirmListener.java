/*
 * Two button callbacks for a confirm dialog; only the positive one receives the activity and a
 * flag.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;

/**
 * 确认对话框的按钮回调。
 */
public interface ConfirmListener {
    void doPositiveClick(Activity activity, boolean confirm);

    void doNegativeClick();
}
