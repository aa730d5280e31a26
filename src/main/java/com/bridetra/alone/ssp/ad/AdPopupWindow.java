package com.bridetra.alone.ssp.ad;

import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 广告弹窗：内容为 AdView2 的 PopupWindow。
 */
public class AdPopupWindow extends PopupWindow {

    /**
     * 宽高随内容（WRAP_CONTENT）。
     */
    public AdPopupWindow() {
        this(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public AdPopupWindow(int width, int height) {
        // Takes pixels or the LayoutParams constants MATCH_PARENT and WRAP_CONTENT, as PopupWindow
        // does.
        super(width, height);
    }

    /**
     * The ad view becomes the content of this window.
     */
    public void setAdView(AdView2 adView) {
        // Replaces any earlier content of this window.
        setContentView(adView);
    }
}
