package com.bridetra.alone.ssp.ad;

/**
 * 全屏广告弹窗：内容为 BaseAdView。
 */
public class AdPopupWindow2 extends AdPopupWindow {

    /**
     * The size follows the content unless the two-argument constructor is used.
     */
    public AdPopupWindow2() {
        super();
    }

    public AdPopupWindow2(int width, int height) {
        super(width, height);
    }

    /**
     * The view becomes the content of this window.
     */
    public void attachView(BaseAdView view) {
        setContentView(view);
    }
}
